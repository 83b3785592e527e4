/*
 * Lets the user pick a shop from a paged, searchable server list (warehousehelplist) and returns
 * it to the caller with result code 4 or 8, depending on the shopflag extra. onCreate registers a
 * receiver for newly added shops and then starts the first MyTask. Each text change runs search(),
 * and scrolling to the end while idle calls onLoad for the next page. MyTask reads the shared
 * page, tag, shopflag and qxfs fields while building its request, and onPostExecute appends the
 * rows to loadedRows, advances page and updates the shown and total counters. Starting a task
 * cancels the previous one, so only the latest response is applied.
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
import com.pelvarel.kaidanbao.adapter.ShopHelpAdapter;
import com.pelvarel.kaidanbao.base.BaseActivity;
import com.pelvarel.kaidanbao.base.Constants;
import com.pelvarel.kaidanbao.bean.WareHouse;
import com.pelvarel.kaidanbao.util.ShowDialog;
import com.pelvarel.kaidanbao.util.httpUtil.HttpUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: HouseHelpActivity
 * @Description: 选择仓库
 * 
 */
public class HouseHelpActivity extends BaseActivity {

    private ImageButton imgBtn_back;

    private ImageButton imgBtn_find;

    private ImageButton imgBtn_clear;

    private ImageButton addBtn;

    private EditText et_search;

    private TextView tv_title;

    private ListView lv_shopHelp;

    private ShopHelpAdapter adapter;

    /**
     * Becomes the same object as loadedRows once a page loads. The receiver appends to it directly
     * when no adapter exists yet. onLoad compares its size with total.
     */
    private ArrayList<WareHouse> list = new ArrayList<WareHouse>();

    /**
     * Next page to request. search() resets it to 1, and onPostExecute increments it only when
     * rows arrive.
     */
    private int page = 1;

    /**
     * Copied from Constants in initView. accid and accname are passed to the server-error dialog.
     */
    private String epid, accname, accid;

    private boolean isLoading;

    private int total;

    private LayoutInflater inflater;

    private View footer;

    /**
     * 1 sends no name filter. 2 makes doInBackground send the search box text as housename.
     */
    private int tag = 1;

    private TextView tv_showRecord;

    private TextView tv_totalRecord;

    private int lastVisibleItem;

    private int totalItemCount;

    /**
     * Rows the adapter holds, shown in tv_showRecord. It is set both by onPostExecute and by the
     * receiver.
     */
    private int listSize;

    /**
     * From the extra, defaulting to 1. It picks the result code (1 gives 4, anything else gives
     * 8), and the value 2 adds cxdr to the request.
     */
    private int shopflag;

    /**
     * From the extra, defaulting to 1, and sent unchanged with every request.
     */
    private int qxfs;

    /**
     * Collects rows across pages. onPostExecute appends each page to it and stores it in list,
     * so list.size() counts every row loaded.
     */
    ArrayList<WareHouse> loadedRows = new ArrayList<WareHouse>();

    private MyTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_help);
        // onDestroy unregisters this receiver. unregisterReceiver throws if the receiver was never
        // registered, so the two calls must stay paired.
        registerBroadcast();
        initView();
        setListener();
        new MyTask().execute();

    }

    private void initView() {
        epid = Constants.epid;
        accname = Constants.accname;
        accid = Constants.accid;
        Intent it = getIntent();
        // Missing extras fall back to 1 for both shopflag and qxfs.
        shopflag = it.getIntExtra("shopflag", 1);
        qxfs = it.getIntExtra("qxfs", 1);
        boolean isVisible = it.getBooleanExtra("isVisible", true);
        imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_help);
        findViewById(R.id.img_common_filter2).setVisibility(View.GONE);
        addBtn = (ImageButton) findViewById(R.id.img_common_add_help);
        et_search = (EditText) findViewById(R.id.et_quick_search);
        tv_title = (TextView) findViewById(R.id.tv_common_title_help);
        lv_shopHelp = (ListView) findViewById(R.id.lv_shop_help);
        tv_title.setText("选择店铺");
        tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
        tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
        if (isVisible) {
            addBtn.setVisibility(View.GONE);
        } else {
            addBtn.setVisibility(View.GONE);
        }

        inflater = LayoutInflater.from(this);
        footer = inflater.inflate(R.layout.listview_footer_item, null);
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        // The footer adds one to totalItemCount and has no data item, which matters for both the
        // scroll check and onItemClick.
        lv_shopHelp.addFooterView(footer);
    }

    private void setListener() {
        imgBtn_back.setOnClickListener(this);
        et_search.addTextChangedListener(this);
        lv_shopHelp.setOnItemClickListener(this);
        lv_shopHelp.setOnScrollListener(this);
        addBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_common_back_help:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    /**
     * Unlike the member picker, the query text is not stored here. doInBackground reads it from
     * et_search when the request is built.
     */
    private void search() {
        page = 1;
        tag = 2;
        if (adapter != null) {
            adapter.clear();
        }
        new MyTask().execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        WareHouse store = (WareHouse) lv_shopHelp.getItemAtPosition(position);
        // Tapping the footer yields null, so the activity stays open.
        if (store == null) {
            return;
        }
        Intent it = new Intent();
        // Both branches use the "store" extra key. Only the result code tells the caller which
        // shopflag was used.
        if (shopflag == 1) {
            it.putExtra("store", store);
            setResult(4, it);
        } else {
            it.putExtra("store", store);
            setResult(8, it);
        }
        finish();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit, including one that clears the box, starts a new filtered request from page
        // 1.
        search();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // lastVisibleItem is one past the last visible position. Example: 20 rows plus the footer
        // give 21 items, and first 11 with 10 visible also gives 21.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // The next page is requested only once scrolling stops with the footer in view and no load
        // is running.
        if (lastVisibleItem == totalItemCount && scrollState == SCROLL_STATE_IDLE) {
            if (!isLoading) {
                isLoading = true;
                footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
                onLoad();
            }
        }
    }

    private void onLoad() {

        // Example: total 30 with 30 rows in list ends loading with a toast. With 20 rows the next
        // page is fetched, since page was already advanced.
        if (list.size() == total) {
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            isLoading = false;
            Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
        } else {
            new MyTask().execute();
        }
    }

    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        // Only this action is received, and it must match the string the shop-adding screen
        // broadcasts.
        filter.addAction("action.shopadd.save");
        registerReceiver(mReceiver, filter);

    }

    // 新增店铺保存后加入列表
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.shopadd.save")) {

                WareHouse wareHouse = (WareHouse) intent.getSerializableExtra("warehouse");
                // No adapter yet means no page has returned rows. The new shop becomes the only
                // row, and both counters are set to 1.
                if (adapter == null) {
                    list.add(wareHouse);
                    adapter = new ShopHelpAdapter(HouseHelpActivity.this, list);
                    lv_shopHelp.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    tv_showRecord.setText("1");
                    tv_totalRecord.setText("1");
                } else {
                    // The count that addItem returns becomes the shown number, and total is raised
                    // by one to include the new shop.
                    listSize = adapter.addItem(wareHouse);
                    total = total + 1;
                    tv_showRecord.setText("" + listSize);
                    tv_totalRecord.setText("" + total);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    class MyTask extends AsyncTask<String, Void, ArrayList<WareHouse>> {

        /**
         * Blocks scroll-triggered loads while this task runs. onPostExecute clears it when the task
         * ends. A task started before this one is cancelled, so its result is dropped.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            if (task != null) {
                // cancel(false) lets the old request finish, but AsyncTask then calls onCancelled
                // instead of onPostExecute, so its rows are never appended.
                task.cancel(false);
            }
            task = this;
        }

        /**
         * A null result leaves the list and the page as they were. list takes the accumulated
         * loadedRows, so listSize covers every page loaded.
         */
        @Override
        protected void onPostExecute(ArrayList<WareHouse> result) {
            super.onPostExecute(result);
            isLoading = false;
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            if (result != null) {
                // page advances only on success, so a failed page is fetched again on the next
                // scroll to the bottom.
                page++;
                loadedRows.addAll(result);
                // From here on list and loadedRows are the same object, so later appends through
                // either one show in both.
                list = loadedRows;
                if (adapter == null) {
                    adapter = new ShopHelpAdapter(HouseHelpActivity.this, loadedRows);
                    lv_shopHelp.setAdapter(adapter);
                } else {
                    adapter.onDataChange(loadedRows);
                }
            }
            // The counters refresh even for a null result, showing the rows kept and the latest
            // total.
            listSize = list.size();
            tv_showRecord.setText("" + listSize);
            tv_totalRecord.setText("" + total);
        }

        @Override
        protected ArrayList<WareHouse> doInBackground(String... params) {

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("pelvarel", "20150107");
                jsonObject.put("page", page);
                jsonObject.put("rows", Constants.ROWS);
                // Rows are sorted ascending by houseid. fieldlist names the four columns whose
                // upper-case keys are read below.
                jsonObject.put("sort", "houseid");
                jsonObject.put("order", "asc");
                jsonObject.put("fieldlist", "houseid,housename,pricetype1,twobarimage");
                jsonObject.put("qxfs", qxfs);

                // shopflag 2 always sends cxdr 1, adding housename when searching. Other shopflag
                // values send housename only when tag is 2.
                if (shopflag == 2) {
                    if (tag == 1) {
                        jsonObject.put("cxdr", 1);
                    } else if (tag == 2) {
                        // All spaces are removed, not only the outer ones: " ab c " becomes "abc".
                        String housename = et_search.getText().toString().trim().replace(" ", "");
                        jsonObject.put("housename", housename);
                        jsonObject.put("cxdr", 1);
                    }
                } else {
                    if (tag == 2) {
                        String housename = et_search.getText().toString().trim().replace(" ", "");
                        jsonObject.put("housename", housename);
                    }
                }

                String response = HttpUtils.doPost("warehousehelplist", jsonObject, 0);
                JSONObject json = new JSONObject(response);
                if (json.has("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(HouseHelpActivity.this, accid, accname, syserror);
                        }
                    });
                } else {
                    // "rows" is read before total is checked, so a response without that key fails
                    // into the catch even when total is 0.
                    total = json.getInt("total");
                    JSONArray array = json.getJSONArray("rows");

                    // A total below 1 returns null, and onPostExecute leaves the list as it was.
                    if (total >= 1) {
                        ArrayList<WareHouse> rows = new ArrayList<WareHouse>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            // A missing key throws, and the catch discards the whole page.
                            String houseid = obj.getString("HOUSEID");
                            String housename = obj.getString("HOUSENAME");
                            String pricetype1 = obj.getString("PRICETYPE1");
                            String twobarimage = obj.getString("TWOBARIMAGE");

                            WareHouse store = new WareHouse();
                            store.setHouseid(houseid);
                            store.setHousename(housename);
                            store.setPricetype1(pricetype1);
                            store.setTwobarimage(twobarimage);
                            rows.add(store);
                        }
                        return rows;
                    } else {
                        return null;
                    }
                }

            } catch (Exception e) {
                // Any exception, whether from the network, the parsing or a missing key, shows the
                // same network toast and returns null.
                e.printStackTrace();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }
    }

}
