/*
 * Lets the user pick a member type from a paged, searchable list fetched from the server, and
 * hands the chosen type back to the caller. MyTask posts the page number, search text and sort
 * options to "guesttypelist" in the background. Its onPostExecute appends the returned rows to
 * loadedRows, gives them to the adapter and updates the shown and total counters. Scrolling to the
 * end while idle loads the next page through onLoad, and each text change restarts from page 1 as
 * a search. A tapped row, or result code 34 from the add screen, ends this activity with result
 * 34, and an "action.addGuestType" broadcast inserts a newly added type.
 */
package com.pelvarel.kaidanbao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.adapter.GuestTypeHelpAdapter;
import com.pelvarel.kaidanbao.base.BaseActivity;
import com.pelvarel.kaidanbao.base.Constants;
import com.pelvarel.kaidanbao.bean.GuestType;
import com.pelvarel.kaidanbao.util.ArithUtils;
import com.pelvarel.kaidanbao.util.ShowDialog;
import com.pelvarel.kaidanbao.util.httpUtil.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 会员类型帮助
 */
public class GuestTypeHelpActivity extends BaseActivity {
    private TextView title;
    private ImageButton backBtn;
    private ImageButton addBtn;
    private EditText searchTxt;             //用户查询会员类型名称
    /**
     * Starts as the "vtname" intent extra and is replaced by the trimmed search text each time a
     * search request is built.
     */
    private String vtname;
    private ListView guestTypeList;
    private GuestTypeHelpAdapter adapter;
    /**
     * Written by onScroll and compared with totalItemCount in onScrollStateChanged; the two are
     * equal when the end of the list, footer included, is on screen.
     */
    private int lastVisibleItem;
    private int totalItemCount;
    private boolean isLoading;              //这个作为的一个阀值，就是利用他来控制,让这个listview继续出现一个分页
    private ArrayList<GuestType> list = new ArrayList<GuestType>();

    /**
     * Number of rows currently held, shown in showRecord.
     */
    private int listSize;
    /**
     * Next page to request; it is advanced only after a page returns rows, and search resets it to
     * 1.
     */
    private int page = 1;
    private int tag = 1;//等于1时初始化，等于2时为搜索
    private TextView showRecord;//显示记录数字
    private TextView totalRecord;//总记录数
    /**
     * Row count the server reports for the current query, also raised by one for each broadcast
     * insert; onLoad compares the loaded size with it to stop paging.
     */
    private int total;
    private LayoutInflater inflater;
    private View footer;         //底部信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initView();
        setListener();
        registerBroadcast();
        // Runs after initView, so a prefilled name has already set tag to 2 and this first load is
        // filtered by it.
        new MyTask().execute();
    }

    private void initView() {
        vtname = this.getIntent().getStringExtra("vtname");
        title = (TextView) findViewById(R.id.tv_common_title_help);
        title.setText("会员类型帮助");
        findViewById(R.id.img_common_filter2).setVisibility(View.GONE);
        searchTxt=(EditText)findViewById(R.id.et_quick_search);
        backBtn = (ImageButton) findViewById(R.id.img_common_back_help);
        addBtn = (ImageButton) findViewById(R.id.img_common_add_help);
        guestTypeList = (ListView) findViewById(R.id.helpLV);
        showRecord=(TextView)findViewById(R.id.tv_common_showRecord);//显示记录数字
        totalRecord=(TextView)findViewById(R.id.tv_common_totalRecord);
        inflater=LayoutInflater.from(getApplicationContext());
        // The footer carries a loading indicator that stays hidden except while a page is being
        // fetched.
        footer=inflater.inflate(R.layout.listview_footer_item, null);
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        guestTypeList.addFooterView(footer);
        // This runs before setListener adds the text watcher, so setting the text does not start a
        // search by itself.
        searchTxt.setText(vtname);
        if(!"".equals(searchTxt.getText().toString())) {
            tag = 2;
        }

    }

    private void setListener() {
        backBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        searchTxt.addTextChangedListener(this);
        guestTypeList.setOnItemClickListener(this);
        guestTypeList.setOnScrollListener(this);

    }


    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        //加载更多
        if (totalItemCount==lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {
            // isLoading is cleared when a load ends or onLoad finds every row loaded.
            if (!isLoading) {
                isLoading = true;
                footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
                //加载更多
                onLoad();
            }

        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // One past the index of the last visible item, which makes it comparable with the item
        // count.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount=totalItemCount;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == backBtn.getId()) {
            onBackPressed();
        } else if (view.getId() == addBtn.getId()) {
            Intent intent=new Intent();
            intent.setClass(this,GuestTypeAddActivity.class);
            intent.putExtra("isFromHelp",true);
            // The add screen's result comes back in onActivityResult, which checks only the result
            // code, not request code 1.
            startActivityForResult(intent,1);
        }
    }

    /**
     * 搜索
     */
    private void search(){
        // Page 1 makes the query start over, and tag 2 makes doInBackground send the search text
        // as findbox.
        page=1;
        tag=2;

        // The adapter stays null until the first page with rows or the first broadcast arrives.
        if(adapter!=null) {
            adapter.clear();
        }
        new MyTask().execute();

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 34 from the add screen is forwarded with its data to this activity's caller, so
        // the new type counts as chosen without another tap.
        if(resultCode==34){
            setResult(34,data);
            finish();

        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Every edit, such as each typed character, starts a new request; onPreExecute cancels the
        // task that was running before.
        super.afterTextChanged(editable);
       //用户输入查询文字之后就进行搜索
       search();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        //adapterView这个参数是Listview对象===parent
        //position视图在AdapterView中的位置（从0开始）
        //id当前选择项的行ID值
        GuestType guestType = (GuestType) guestTypeList.getItemAtPosition(position);
        // The footer row was added without a data object, so tapping it yields null and is
        // ignored.
        if (guestType == null) {
            return;
        }
        Intent it=new Intent();
        //要传递的参数名、传递的数据
        it.putExtra("guestType",guestType);
        // Result code 34 is the same code onActivityResult forwards, so callers get both paths the
        // same way.
        setResult(34,it);
        finish();
    }

    /**
     * 加载更多
     */
    private void onLoad() {
        // Once every row the server counted is loaded, isLoading is cleared here, because no task
        // will run to clear it.
        if(list.size()==total){
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            isLoading = false;
            Toast.makeText(getApplicationContext(),"已加载完全部数据",Toast.LENGTH_SHORT).show();
        }else{
            new MyTask().execute();
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for the activity's whole
     * lifetime.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.addGuestType")) {
                GuestType guestType = (GuestType) intent.getSerializableExtra("guestType");
                // With no adapter yet, the new type becomes the only row and both counters are set
                // to 1 directly.
                if(adapter == null) {
                    list.add(guestType);
                    adapter = new GuestTypeHelpAdapter(GuestTypeHelpActivity.this, list);
                    guestTypeList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    showRecord.setText("1");
                    totalRecord.setText("1");
                }else{
                    // addItem returns the new row count, and total grows by one so onLoad's end
                    // check still matches.
                    listSize = adapter.addItem(guestType);
                    total++;
                    showRecord.setText(listSize + "");
                    totalRecord.setText(total + "");
                }
            }
        }

    };


    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.addGuestType");
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    class MyTask extends AsyncTask<String, List<String>, ArrayList<GuestType>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set here as well, so a scroll during a search load cannot start a second load.
            isLoading = true;
            if (task != null) {
                // cancel(false) does not interrupt a request in progress, but AsyncTask then calls
                // onCancelled instead of onPostExecute, so only the newest task's rows reach the
                // list.
                task.cancel(false);
            }
            task = this;
        }

        @Override
        protected void onPostExecute(ArrayList<GuestType> guestTypes) {
            super.onPostExecute(guestTypes);
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            // Null comes from a server error, an exception or a total of 0; page then stays the
            // same, but the counters are still refreshed from total.
            if (guestTypes != null) {
                page++;
                loadedRows.addAll(guestTypes);
                // list now refers to the same object as loadedRows, so onLoad's size check counts
                // every page loaded.
                list = loadedRows;
                if(adapter == null) {
                    adapter = new GuestTypeHelpAdapter(GuestTypeHelpActivity.this, loadedRows);
                    guestTypeList.setAdapter(adapter);
                }else{
                    adapter.onDataChange(loadedRows);
                }
            }
            listSize = list.size();
            showRecord.setText(""+listSize);
            totalRecord.setText(""+total);

            isLoading = false;
        }
        @Override
        protected ArrayList<GuestType> doInBackground(String... strings) {
            try {
                //初始化listView默认是根据类型代码进行升序排列，搜索时按根据查询的
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("pelvarel","20150107");
                jsonObject.put("page", page);
                jsonObject.put("rows", Constants.ROWS);
                // Both the first load and searches ask for rows sorted by vtid in ascending order.
                jsonObject.put("sort", "vtid");
                jsonObject.put("order", "asc");
                jsonObject.put("noused", 0);
                jsonObject.put("fieldlist", "vtid,vtname,discount,centrate,noused");
                if (tag == 2) {
                    vtname = searchTxt.getText().toString().trim();
                    jsonObject.put("findbox", vtname);
                }
                // Blocking POST on the background thread; any network or JSON failure from here on
                // lands in the catch block.
                String response = HttpUtils.doPostBuy("guesttypelist", jsonObject, 0);
                JSONObject json = new JSONObject(response);
                // A server-side error is shown in a dialog on the UI thread, and the method then
                // falls through to return null.
                if (json.has("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(GuestTypeHelpActivity.this, "", "", syserror);
                        }
                    });
                } else {
                    // Written on the background thread and read later in onPostExecute, onLoad and
                    // the receiver.
                    total = json.getInt("total");
                    JSONArray array = json.getJSONArray("rows");
                    // With a total of 0, nothing is returned, so the adapter and the page keep their
                    // previous values.
                    if (total >= 1) {
                        ArrayList<GuestType> rows = new ArrayList<GuestType>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            String vtId = obj.getString("VTID");
                            String vtName = obj.getString("VTNAME");
                            // Only the discount goes through ArithUtils.format; the other fields
                            // are kept as the server's strings.
                            String discount = ArithUtils.format(1,obj.getString("DISCOUNT"));
                            String centrate = obj.getString("CENTRATE");
                            String noused = obj.getString("NOUSED");

                            GuestType guestType = new GuestType(vtId, vtName, discount, centrate, noused);
                            rows.add(guestType);
                        }
                        return rows;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Toasts must run on the UI thread, so the network message is posted there and
                // null is returned.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }
    }

    /**
     * onPostExecute appends every fetched page to this list, so the adapter always gets all rows
     * loaded so far. For example, with 20 rows per page, the second page makes it 40.
     */
    ArrayList<GuestType> loadedRows = new ArrayList<GuestType>();

    private MyTask task;
}
