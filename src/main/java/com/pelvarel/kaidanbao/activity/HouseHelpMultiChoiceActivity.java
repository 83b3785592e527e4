/*
 * A store picker that loads warehouse rows page by page from the "warehousehelplist" service,
 * shows each with a checkbox, and returns the checked ids and names when the user goes back.
 * initView reads the preselected ids from the "houseidlist" extra, adds the footer and wires the
 * listeners, and onCreate then starts the first MyTask. Scrolling to the idle bottom calls onLoad,
 * which starts another MyTask until loadedRows holds total rows. Typing resets page and tag and
 * reloads with a findbox filter. loadedRows is shared by the task and the adapter, and each
 * WareHouse tag records its checked state (1 checked, 0 unchecked).
 */
package com.pelvarel.kaidanbao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.base.BaseActivity;
import com.pelvarel.kaidanbao.base.Constants;
import com.pelvarel.kaidanbao.bean.WareHouse;
import com.pelvarel.kaidanbao.util.ShowDialog;
import com.pelvarel.kaidanbao.util.httpUtil.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HouseHelpMultiChoiceActivity extends BaseActivity {

    private TextView title;
    private EditText et_search;
    private ImageButton backBtn;
    private ImageButton addBtn;
    private TextView showRecord;
    private TextView totalRecord;
    private ListView houseList;
    /**
     * Next page number to request; starts at 1, advanced by onPostExecute after each non-null
     * result and reset to 1 by search.
     */
    private int page = 1;
    /**
     * Row count from the last server reply; onLoad compares it with loadedRows.size() to stop
     * paging.
     */
    private int total;
    private int listSize;//ListView的集合大小
    /**
     * True while a task runs; onScrollStateChanged starts a new load only while it is false.
     */
    private boolean isLoading;
    private String key, accid, epid;
    /**
     * Ids preselected by the caller, e.g. "A^B" gives two ids; null when the extra is empty.
     * doInBackground sets tag 1 on each loaded row whose houseid matches one.
     */
    private String[] choiceData;//选中的数据
    /**
     * Search sets it to 2 and nothing here sets it back, so after the first keystroke every
     * request, scroll loads included, carries findbox.
     */
    private int tag = 1;// 1表示没有带参数的加载请求，2表示带有参数的加载请求
    private LayoutInflater inflater;// 获取listfooter中视图
    private View footer;// 下拉加载的布局
    /**
     * lastVisibleItem and totalItemCount come from onScroll; they are equal when the last item,
     * the footer included, is on screen.
     */
    private int lastVisibleItem;
    private int totalItemCount;
    /**
     * Every row loaded so far, in request order; the adapter wraps this same object.
     */
    ArrayList<WareHouse> loadedRows =new ArrayList<WareHouse>();
    /**
     * Latest started task; onPreExecute cancels the previous one so its onPostExecute no longer
     * runs if it had not finished.
     */
    private MyTask task;
    private MultiChoiceAdapter adapter;
    private boolean isVisible;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // initView must come first, because onPostExecute touches footer, houseList and the record
        // labels.
        initView();
        new MyTask().execute();
    }
    private void initView() {
        accid = Constants.accid;
        epid = Constants.epid;
        Intent intent=getIntent();
        isVisible=intent.getBooleanExtra("isVisible",false);
        String houseidlist=intent.getStringExtra("houseidlist");
        if(!TextUtils.isEmpty(houseidlist)){
            choiceData=houseidlist.split("\\^");
        }
        title = (TextView) findViewById(R.id.tv_common_title_help);
        title.setText("选择店铺");
        et_search = (EditText) findViewById(R.id.et_quick_search);
        backBtn = (ImageButton) findViewById(R.id.img_common_back_help);
        findViewById(R.id.img_common_filter2).setVisibility(View.GONE);//隐藏筛选按钮
        addBtn=(ImageButton)findViewById(R.id.img_common_add_help);
        houseList = (ListView) findViewById(R.id.helpLV);
        showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
        totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
        inflater = LayoutInflater.from(getApplicationContext());
        // Inflated without a parent and added before onPostExecute sets any adapter; load_layout
        // stays hidden until a scroll load begins.
        footer = inflater.inflate(R.layout.listview_footer_item, null);
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        houseList.addFooterView(footer);
        if(isVisible){
            addBtn.setVisibility(View.VISIBLE);
        }else{
            addBtn.setVisibility(View.GONE);
        }
        // The activity's own overrides below handle clicks, text changes, item taps and scrolling.
        backBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        et_search.addTextChangedListener(this);
        houseList.setOnItemClickListener(this);
        houseList.setOnScrollListener(this);
    }
    @Override
    public void onClick(View v) {
        // The back button goes through onBackPressed so the selection is returned.
        if(v.getId()==backBtn.getId()){
            onBackPressed();
        }
    }
    /**
     * 根据关键字搜索
     */
    private void search() {
        page = 1;
        tag=2;
        if (adapter!=null) {
            // The adapter holds loadedRows itself, so clearing it here also empties loadedRows.
            // The search then refills from page 1 instead of appending to the old rows.
            adapter.clear();
        }
        new MyTask().execute();
    }
    @Override
    public void onBackPressed() {
        // Collects the checked rows. For example, checked rows A (name X) and B (name Y) give
        // store "^A^B^" and store2 "X,Y,". setResult(36) runs only if at least one row is checked,
        // so otherwise the caller gets the default result.
        if(adapter!=null){
            List<WareHouse> lists=adapter.getData();
            StringBuilder housebuilder=new StringBuilder();
            StringBuilder housename=new StringBuilder();
            for (int i=0;i<lists.size();i++){
                WareHouse house=lists.get(i);
                if (house.getTag()==1) {
                    housebuilder.append("^"+house.getHouseid());
                    housename.append(house.getHousename()+",");
                }
            }
            if(housebuilder.length()!=0){
                Intent it=new Intent();
                it.putExtra("store", housebuilder.toString()+"^");
                it.putExtra("store2",housename.toString());
                setResult(36,it);
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads only when the bottom is reached and scrolling has stopped; the footer spinner is
        // shown before onLoad.
        if (totalItemCount == lastVisibleItem
                && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (!isLoading) {
                isLoading = true;
                footer.findViewById(R.id.load_layout).setVisibility(
                        View.VISIBLE);
                onLoad();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // For example, first 10 and 5 visible give 15, matching a totalItemCount of 15 at the
        // bottom.
        this.lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child returning result 31 has its data passed up unchanged, and this picker closes
        // too.
        switch (resultCode) {
            case 31:
                setResult(31, data);
                finish();
                break;
            default:
                break;
        }
    }
    @Override
    public void afterTextChanged(Editable s) {
        // Each edit reruns the search, and each new task cancels the one before it.
        search();
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        CheckBox checkbox = (CheckBox) view.findViewById(R.id.colorCheck_ch_i);
        WareHouse house =  (WareHouse)houseList.getItemAtPosition(position);
        // A tap on the footer yields a null item because the footer was added without data, so the
        // method returns before touching a checkbox the footer lacks.
        if (house == null) {
            return;
        }
        // 此处的选择是为了实现同步
        // 当选择了checkbox之后,这时候改checkbox的状态就发生了变化,但是这时候Adapter无法感应这种变化就没有保存值
        // 这时候索性自己改变状态记录之 ，然后和checkbox的状态同步
        checkbox.toggle();
        // The new state is stored in the WareHouse so getView and onBackPressed see it; position
        // equals the adapter index since no header is added.
        if (checkbox.isChecked()) {
            adapter.updateTag(position, 1);
        } else
            adapter.updateTag(position, 0);
    }
    /**
     * 异步加载数据
     */
    private void onLoad() {
        // For example, with total 45 and Constants.ROWS of 20, three pages bring loadedRows to 45
        // and the toast shows. Otherwise isLoading is cleared later by onPostExecute.
        if (loadedRows.size() ==total) {
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            isLoading = false;
            Toast.makeText(getApplicationContext(), "已加载完全部数据",
                    Toast.LENGTH_SHORT).show();
        } else {
            new MyTask().execute();
        }
    }
    /**
     * Shows the rows with checkboxes and keeps the list passed in by reference, so changes to
     * loadedRows and changes made here are the same.
     */
    public class MultiChoiceAdapter extends BaseAdapter {

        private List<WareHouse> list;
        private LayoutInflater inflater;

        public MultiChoiceAdapter(Context context, List<WareHouse> list) {
            this.list = list;
            inflater = LayoutInflater.from(context);
        }

        /**
         * 清空集合
         */
        public void clear() {
            // Clears the shared loadedRows object, not a copy.
            list.clear();
            notifyDataSetChanged();
        }

        /**
         * 数据更新的时候调用该方法
         */
        public void onDataChange(List<WareHouse> list) {
            // When given loadedRows again, the reference stays the same and the call mainly
            // redraws.
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * Sets the tag on the row object; list.set puts the same object back at pos.
         */
        public void updateTag(int pos, int tag) {
            WareHouse house = list.get(pos);
            house.setTag(tag);
            list.set(pos, house);
            notifyDataSetChanged();
        }

        /**
         * 获得数据
         */
        public List<WareHouse> getData(){

            return list;
        }
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // 每次都重新创建Item视图
            if (holder == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.activity_help_multi_choice_item, null);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.colorNametv_ch_i);
                holder.choiceBox = (CheckBox) convertView
                        .findViewById(R.id.colorCheck_ch_i);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            WareHouse house = list.get(position);
            holder.nameView.setText(house.getHousename());
            // 根据Item的状态设置CheckBox的状态
            if (house.getTag() == 1) {
                holder.choiceBox.setChecked(true);
            } else if (house.getTag() == 0) {
                holder.choiceBox.setChecked(false);
            }

            return convertView;
        }

        class ViewHolder {
            TextView nameView;
            CheckBox choiceBox;
        }
    }
    /**
     * Takes no parameters; reads page, tag and the search text from the activity and yields one
     * page of rows or null.
     */
    class MyTask extends AsyncTask<String, List<String>, ArrayList<WareHouse>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            if (task != null) {
                task.cancel(false);
            }
            task = this;
        }


        @Override
        protected void onPostExecute(ArrayList<WareHouse> wareHouseList) {
            super.onPostExecute(wareHouseList);
            // The footer is hidden and the counters refresh even on a null result (error or zero
            // total).
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            if (wareHouseList != null) {
                // Page advances only when rows arrived, so a failed request repeats the same page.
                page++;
                loadedRows.addAll(wareHouseList);
                if (adapter == null) {
                    // The adapter is built over loadedRows, so later pages reach it through
                    // onDataChange with the same list.
                    adapter = new MultiChoiceAdapter(HouseHelpMultiChoiceActivity.this, loadedRows);
                    houseList.setAdapter(adapter);
                } else {
                    adapter.onDataChange(loadedRows);
                }
            }
            listSize=loadedRows.size();
            // The labels show the server total and the loaded count, e.g. "45" and "20".
            totalRecord.setText(""+total);
            showRecord.setText(""+listSize);
            isLoading=false;
        }

        @Override
        protected ArrayList<WareHouse> doInBackground(String... params) {
            ArrayList<WareHouse> list = null;
            try {
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("pelvarel", "20150107");
                // Asks for Constants.ROWS rows of the current page, sorted by houseid ascending,
                // with three fields.
                jsonObject.put("page", page);
                jsonObject.put("rows", Constants.ROWS);
                jsonObject.put("sort", "houseid");
                jsonObject.put("order", "asc");
                jsonObject.put("fieldlist", "houseid,housename,pricetype1");
                if (tag == 2) {
                    String key = et_search.getText().toString().trim();
                    //去除字符串中所有的空格
                    key = key.replace(" ", "");
                    jsonObject.put("findbox", key);
                }
                // The reply is parsed as JSON; a network or parse failure goes to the catch below.
                final String searchJson = HttpUtils.doPost("warehousehelplist", jsonObject, 0);
                final JSONObject obj=new JSONObject(searchJson);
                // A syserror reply is shown in a dialog on the UI thread, and list stays null.
                if(obj.has("syserror")){
                    final String error=obj.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(HouseHelpMultiChoiceActivity.this, "", "", error);
                        }
                    });
                }else{
                    // The server's total count is read from the reply. onLoad compares it with
                    // the size of loadedRows to decide whether another page is needed.
                    total = Integer.parseInt(obj.getString("total"));
                    JSONArray array = obj.getJSONArray("rows");

                    // The page's rows are returned; onPostExecute appends them to loadedRows, which
                    // is also the adapter's list, and advances page. A zero total returns null, so
                    // the next request stays on the same page.
                    if (total >= 1) {
                        list = new ArrayList<WareHouse>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject ob = array.getJSONObject(i);
                            // Reply columns are read in upper case; a missing one throws, which
                            // ends parsing of this page.
                            String houseid = ob.getString("HOUSEID");
                            String housename = ob.getString("HOUSENAME");
                            String pricetype1 = ob.getString("PRICETYPE1");
                            WareHouse wareHouse = new WareHouse();
                            wareHouse.setHouseid(houseid);
                            wareHouse.setHousename(housename);
                            wareHouse.setPricetype1(pricetype1);
                            if(choiceData!=null){
                                for (String choiceId:choiceData){
                                    if (houseid.equals(choiceId)) {
                                        // The first match is enough, so the loop stops there.
                                        wareHouse.setTag(1);
                                        break;
                                    }
                                }
                            }
                            list.add(wareHouse);
                        }
                    }
                }
            } catch (Exception e) {
                // Prints the stack trace and shows a network toast on the UI thread. The method
                // then returns list: null if the failure came before row parsing, or the rows
                // parsed so far if it came mid-loop.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return list;
        }
    }
}
