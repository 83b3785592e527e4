/*
 * Shows a paged, searchable list of Guestvip records fetched from the server and keeps it in step
 * with the add, edit and filter screens. onCreate builds the views, sets listeners, registers a
 * broadcast receiver and starts MyTask. MyTask posts a query to guestviplist in the background and
 * hands the parsed rows to onPostExecute, which merges them into the adapter. Reaching the list
 * end, editing the search box and a filter result each start another MyTask, with mode and page
 * choosing what is requested. The fields mode, page, total, list and listSize are shared between
 * the task, the callbacks and the header counts.
 */
package com.pelvarel.kaidanbao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.adapter.GuestvipAdapter;
import com.pelvarel.kaidanbao.base.BaseActivity;
import com.pelvarel.kaidanbao.base.Constants;
import com.pelvarel.kaidanbao.bean.Guestvip;
import com.pelvarel.kaidanbao.util.ShowDialog;
import com.pelvarel.kaidanbao.util.httpUtil.HttpUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuestvipActivity extends BaseActivity {
    private ListView guestvipList;
    private EditText searchTxt;
    /**
     * Rows the adapter was last given; onLoad compares its size with total to decide whether
     * another page exists.
     */
    private List<Guestvip> list = new ArrayList<Guestvip>();
    private TextView tv_title;
    private ImageButton backBtn,addBtn,clearBtn,filterBtn,balanceBtn,findBtn,moneyBtn;
    private TextView filterBtn2;
    private TextView showRecord;
    private TextView totalRecord;
    private View footer;
    private LayoutInflater inflater;
    /**
     * Row count shown in showRecord, taken from list.size() or from the count the adapter returns
     * after adding or deleting.
     */
    private int listSize;
    private GuestvipAdapter adapter;
    private IntentFilter filter;
    private Intent intent;
    /**
     * mode selects the query built in doInBackground; page is the next page to request, starting
     * at 1 and advanced after each successful load; total is the server's full match count.
     */
    private int mode = 1,page=1,total;
    private String id, name, phone,vtname,vipno;
    private int srdays,newsvipnum;
    private List<String[]> listFilter;
    private int lastVisibleItem;
    private int totalItemCount;
    private boolean isLoading;
    private MyTask task;
    /**
     * Accumulates the rows of every successful load; it is never cleared here, so later pages
     * append to earlier ones before the id dedupe runs.
     */
    ArrayList<Guestvip> loadedRows = new ArrayList<Guestvip>();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guestvip);
        // Keeps the keyboard closed on entry even though the search box is present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        SharedPreferences sp = getSharedPreferences("VIP_TYPE", MODE_PRIVATE);
        // Stored VIP_TYPE entries are wiped on every creation of this screen.
        sp.edit().clear().commit();
        initView();
        setListener();
        mRegisterReceiver();
        // First load uses the defaults mode 1 and page 1, so it requests page 1 filtered by
        // srdays.
        new MyTask().execute();
    }

    private void setListener() {
        guestvipList.setOnScrollListener(this);
        guestvipList.setOnItemClickListener(this);
        searchTxt.addTextChangedListener(this);
        backBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        filterBtn2.setOnClickListener(this);
    }

    public void initView(){
        /**
         * 无内容时的设置
         */
        ImageView iv_empty = (ImageView) findViewById(R.id.iv_empty);
        TextView tv_empty = (TextView) findViewById(R.id.tv_empty);
        iv_empty.setImageResource(R.drawable.icon_wuhuiyuan);
        tv_empty.setText("暂无零售会员");

        //新增会员数量
        Intent it = getIntent();
        // srdays defaults to -1 when absent and is sent as is in mode 1; a positive newsvipnum
        // adds vtid 0 to that query.
        newsvipnum = it.getIntExtra("newsvipnum", 0);
        srdays = it.getIntExtra("srdays",-1);
        tv_title = (TextView) findViewById(R.id.tv_common_title);
        String progname = getIntent().getStringExtra("progname");
        if (!TextUtils.isEmpty(progname)){
            tv_title.setText(progname);
        }else{
            tv_title.setText("会员档案");
        }
        backBtn = (ImageButton) findViewById(R.id.img_common_back);
        addBtn = (ImageButton)findViewById(R.id.img_common_add);
        filterBtn = (ImageButton)findViewById(R.id.img_common_filter);
        filterBtn2 = (TextView)findViewById(R.id.img_common_filter2);
        showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
        totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
        searchTxt = (EditText) findViewById(R.id.et_quick_search);
        guestvipList = (ListView) findViewById(R.id.lv_guestvip);
        inflater = LayoutInflater.from(getApplicationContext());
        footer = inflater.inflate(R.layout.listview_footer_item, null);
        // The loading footer stays attached but hidden until a scroll-triggered load starts.
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        guestvipList.addFooterView(footer);
        // Caps the search box at 11 characters; every accepted edit runs a new search through
        // afterTextChanged.
        searchTxt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
    }


   @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Index just past the last visible item. With 20 rows plus the footer (21 items), first 12
        // and 9 visible give 21, which equals totalItemCount and marks the end as reached.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A load starts only when the end is visible, scrolling has stopped and no task is
        // running, so one fling cannot queue several page requests.
        if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE && !isLoading) {
            isLoading = true;
            footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
            onLoad();
        }
    }



    public void mRegisterReceiver() {
        filter = new IntentFilter();
        filter.addAction("action_addVIP");
        // Only action_addVIP is in the filter, so this receiver gets only add broadcasts.
        registerReceiver(mReceiver, filter);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("action_addVIP")){
                Guestvip vip = (Guestvip) intent.getSerializableExtra("guestvip");
                // With no adapter yet (nothing loaded), the new record becomes the whole list, so
                // both counts are set to 1.
                if(adapter == null){
                    list.add(vip);
                    adapter = new GuestvipAdapter(GuestvipActivity.this, list);
                    guestvipList.setAdapter(adapter);
                    listSize = 1;
                    total = 1;
                    shownumber();
                }else{
                    // The adapter reports its new size, which becomes the shown count, while total
                    // grows by one to match the server side.
                    listSize = adapter.addItem(vip);
                    total++;
                    shownumber();
                }
            }else if(action.equals("action_ModiVIP")){
                Guestvip vip = (Guestvip)intent.getSerializableExtra("guestvip");
                int position = intent.getIntExtra("position",1);
                adapter.updateItem(position,vip);
                shownumber();
            }else if(action.equals("action_deleteVIP")){
                int position = intent.getIntExtra("position",1);
                listSize = adapter.deleteItem(position);
                total--;
                shownumber();
            }
        }
    };

    void shownumber(){
        // A total of 0 hides the list, so the empty-state views remain in sight.
        if(total == 0){
            guestvipList.setVisibility(View.GONE);
        }else{
            guestvipList.setVisibility(View.VISIBLE);
        }
        showRecord.setText(listSize + "");
        totalRecord.setText(total + "");
    }

    class MyTask extends AsyncTask<String, List<String>, ArrayList<Guestvip>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // cancel(false) does not interrupt the old request, but a cancelled AsyncTask skips
            // onPostExecute, so a stale search cannot overwrite the rows of the newer one.
            if (task != null) {
                task.cancel(false);
            }
            task = this;
            isLoading = true;
        }

        @Override
        protected void onPostExecute(ArrayList<Guestvip> result) {
            super.onPostExecute(result);
            isLoading = false;
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            if(result == null){
                // A failed load keeps the rows already shown; an empty search shows its total 0.
                listSize = list.size();
                shownumber();
            }else{
                // page advances only on success, so a failed request retries the same page on the
                // next scroll.
                page++;
                loadedRows.addAll(result);
                result = loadedRows;
                // 按ID去重
                for(int i = 0; i < result.size(); i++) {
                    for(int j = result.size() - 1; j > i; j--) {
                        if (result.get(i).getId().equals(result.get(j).getId())) {
                            result.remove(j);
                        }
                    }
                }
                // list now points at the accumulated collection, so onLoad's size check counts
                // every row merged so far.
                list = result;
                listSize = list.size();
                if (adapter == null){
                    adapter = new GuestvipAdapter(GuestvipActivity.this, result);
                    guestvipList.setAdapter(adapter);
                }else {
                    adapter.onDataChange(result);
                }
                shownumber();
            }
        }

        @Override
        protected ArrayList<Guestvip> doInBackground(String... params) {
            ArrayList<Guestvip> rows = null;
            try {
                JSONObject jsonObject = new JSONObject();

                // Fixed key and value included in every request, alongside the paging and sort
                // fields.
                jsonObject.put("pelvarel", "20150107");
                jsonObject.put("page", page);
                // Sorting by guestid ascending gives pages a stable order, so consecutive page
                // numbers continue one sequence.
                jsonObject.put("rows", Constants.ROWS);
                jsonObject.put("sort", "guestid");
                jsonObject.put("order", "asc");
                jsonObject.put("fieldlist", "a.guestid,a.vipno,a.guestname,a.vtid,b.vtname,a.mobile,a.balcurr");

                // mode picks the query: 1 is the default list using srdays, 2 applies the
                // filter pairs, and 3 is a findbox search.
                if (mode == 1) {
                    if(newsvipnum > 0){
                        jsonObject.put("vtid", 0);
                    }
                    jsonObject.put("srdays", srdays);
                } else if (mode == 2) {
                    if(listFilter != null){
                        for (String[] s : listFilter) {
                            jsonObject.put(s[0], s[1]);
                        }
                    }
                } else if (mode == 3) {
                    String findbox = searchTxt.getText().toString();
                    jsonObject.put("findbox", findbox);
                }

                String response = HttpUtils.doPostBuy("guestviplist", jsonObject, 0);
                JSONObject json = new JSONObject(response);

                // A syserror key anywhere in the response text is treated as a failure. The dialog
                // must be posted to the UI thread because this runs in the background. The
                // returned rows stay null.
                if (json.toString().contains("syserror")){
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(GuestvipActivity.this, "", "", syserror);
                        }
                    });
                }else{
                    // total is written from the background thread and read by onPostExecute and
                    // shownumber on the UI thread afterwards.
                    total = json.getInt("total");
                    JSONArray array = json.getJSONArray("rows");

                    // When total is 0, rows stays null, so onPostExecute takes the same branch as
                    // a failure and shows a count of 0.
                    if (total >= 1) {
                        rows = new ArrayList<Guestvip>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            // Keys are read in upper case; a missing key makes getString throw,
                            // and the catch then returns null for the whole page.
                            id = obj.getString("GUESTID");
                            name = obj.getString("GUESTNAME");
                            phone = obj.getString("MOBILE");
                            vtname = obj.getString("VTNAME");
                            vipno = obj.getString("VIPNO");
                            String vtid = obj.getString("VTID");
                            Guestvip vip = new Guestvip(id, name, phone,vtname,vipno);
                            vip.setVtid(vtid);
                            rows.add(vip);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return rows;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
        // getItemAtPosition goes through the ListView, so the footer position is not mapped to a
        // row here.
        Guestvip vip = (Guestvip) guestvipList.getItemAtPosition(position);
        String guestid = vip.getId();

        intent = new Intent();
        intent.setClass(this, GuestvipModiActivity.class);
        // The position is sent to the edit screen so a result 5 or 6 carrying it can address the
        // same row in onActivityResult.
        intent.putExtra("position", position);
        intent.putExtra("guestid",guestid);
        // A vtid of "0" marks the record as new, matching the vtid 0 that mode 1 requests when
        // newsvipnum is positive.
        if(!TextUtils.isEmpty(vip.getVtid()) && vip.getVtid().equals("0")){
            intent.putExtra("isnewvip", true);
        }
        startActivityForResult(intent, 1);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        shownumber();
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


    }

    @Override
    public void afterTextChanged(Editable editable) {
        super.afterTextChanged(editable);
        // Each edit restarts the search at page 1; the previous task is cancelled in
        // MyTask.onPreExecute, so only the latest text's results are shown.
        search();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == backBtn.getId()){
            onBackPressed();
        }else if(v.getId() == addBtn.getId()){
            intent = new Intent();
            intent.setClass(this, GuestvipAddActivity.class);
            startActivity(intent);
        }else if(v.getId() == filterBtn2.getId()){
            intent = new Intent();
            intent.setClass(this, GuestvipFilterActivity.class);
            intent.putExtra("srdays",srdays);
            startActivityForResult(intent, 1);
        }else if(v.getId()==clearBtn.getId()){
            searchTxt.setText("");
            // Clearing only reloads when a search is active, returning to the default mode 1 list
            // from page 1.
            if(mode ==3){
                if(adapter!=null){
                    adapter.clear();
                }
                page=1;
                mode=1;
                new MyTask().execute();
            }
        }else if(v.getId()==findBtn.getId()){
            search();
        }
    }

    private  void search(){
        if(adapter!=null){
            adapter.clear();
        }
        // Resetting page to 1 and mode to 3 makes doInBackground send the current box text as
        // findbox.
        page=1;
        mode=3;
        new MyTask().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (resultCode) {
            // Result 5 replaces the edited row at the returned position (default 0).
            case 5:
                Guestvip vip = (Guestvip) intent.getSerializableExtra("guestvip");
                int p = intent.getIntExtra("position", 0);
                adapter.updateItem(p,vip);
                    break;
            case 6:
                int p2 = intent.getIntExtra("position",0);
                listSize = adapter.deleteItem(p2);
                total--;
                // After a delete, the next scroll load asks for the previous page again, never
                // going below 1; for example, page 3 becomes 2. Rows fetched a second time are
                // dropped by the id dedupe in onPostExecute.
                if((page - 1) == 0){
                    page = 1;
                }else if((page - 1) > 0)
                {
                    page = page - 1;
                }

                shownumber();
                break;

            case 7:
                // Result 7 carries key/value pairs that mode 2 copies into the request, plus a new
                // srdays that defaults to 0 when absent.
                listFilter = (List<String[]>) intent.getSerializableExtra("listFilter");
                srdays = intent.getIntExtra("srdays",0);
                if(adapter!=null){
                    adapter.clear();
                }
                page = 1;
                mode = 2;
                new MyTask().execute();
                break;
        }
    }

    private void onLoad() {
        // When every server row is already in the list, the loading state is reset and an
        // all-data-loaded toast is shown instead of a request.
        if(list.size() == total){
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            isLoading = false;
            Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
        }else {
            new MyTask().execute();
        }
    }

    public void doPositiveClick(String itemId,String name,String carname,String integral,int i) {

        // i of 1 opens GuestcentActivity and anything else opens GuestcurrActivity; both get the
        // same extras, and the key intergral is used as it stands.
        if(i==1){
            Intent intent = new Intent(this,GuestcentActivity.class);
            intent.putExtra("guestid",itemId);
            intent.putExtra("name",name);
            intent.putExtra("carname",carname);
            intent.putExtra("intergral",integral);
            startActivity(intent);
        }else{
            Intent intent = new Intent(this,GuestcurrActivity.class);
            intent.putExtra("guestid",itemId);
            intent.putExtra("name",name);
            intent.putExtra("carname",carname);
            intent.putExtra("intergral",integral);
            startActivity(intent);
        }
        // This list screen closes once the chosen screen is started.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in mRegisterReceiver so the receiver does not outlive the
        // activity.
        unregisterReceiver(mReceiver);
    }
    /**
     * Keeps the first of each group that Guestvip's equals and hashCode treat as equal, preserving
     * order, then refills the given list in place and returns that same list.
     */
    private List<Guestvip> removeRepetition(List<Guestvip> list){
        List<Guestvip> newList=new ArrayList<Guestvip>();
        HashSet<Guestvip> set=new HashSet<Guestvip>();
        Iterator<Guestvip> ite=list.iterator();
        while(ite.hasNext()){
            Guestvip vip=ite.next();
            if(set.add(vip))newList.add(vip);
        }
        list.clear();list.addAll(newList);
        return list;
    }


}
