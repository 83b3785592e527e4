/*
 * Paged, searchable list of sizes, optionally limited to one ware. Each MyTask requests the page
 * in the page field, and onPostExecute appends the rows to loadedRows, which backs the adapter.
 * Scrolling to the bottom calls onLoad, which compares the loaded count with total and starts the
 * next MyTask. Typing resets page to 1 and switches tag to 2, so requests carry the search text.
 * Tapping a row returns it with result code 3, and sizes added elsewhere arrive through the
 * "AddSize" broadcast.
 */
package com.pelvarel.kaidanbao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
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
import com.pelvarel.kaidanbao.adapter.SizeHelpAdapter;
import com.pelvarel.kaidanbao.base.BaseActivity;
import com.pelvarel.kaidanbao.base.Constants;
import com.pelvarel.kaidanbao.bean.Size;
import com.pelvarel.kaidanbao.util.ShowDialog;
import com.pelvarel.kaidanbao.util.httpUtil.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SizeHelpActivity extends BaseActivity {
    private ImageButton backBtn, addBtn;
    private TextView title, showRecord, totalRecord;
    private EditText searchTxt;

    private ListView sizeList;
    private LayoutInflater inflater;
    private View footer;
    /**
     * null until the first onPostExecute or broadcast; every onPostExecute points it at
     * loadedRows.
     */
    private ArrayList<Size> list;
    private SizeHelpAdapter adapter;
    /**
     * isLoading blocks a second scroll-triggered load while one is in flight; the two scroll
     * fields are cached by onScroll for onScrollStateChanged.
     */
    private boolean isLoading;
    private int listSize, lastVisibleItem, totalItemCount;

    private String accid, accname;
    private String sizename, sizeid, wareid;
    /**
     * page is the next page to request; tag 1 means plain listing and 2 means filtered by the
     * search text, and once set to 2 it is never set back to 1.
     */
    private int total, page = 1, tag = 1;
    /**
     * The most recently started MyTask, kept so a newer one can cancel it.
     */
    private MyTask task;
    // 分页加载数据的临时集合
    ArrayList<Size> loadedRows = new ArrayList<Size>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initView();
        setListener();
        registerReceiver();
        // The first page, requested with tag 1, so no findbox is sent.
        new MyTask().execute();
    }

    /**
     * 初始化视图控件
     */
    private void initView() {
        accid = Constants.accid;
        accname = Constants.accname;

        Intent it = getIntent();
        wareid = it.getStringExtra("wareid");// 接收商品货号
        // Defaults to true, so the add button shows unless the caller passes false.
        boolean isVisible = it.getBooleanExtra("isVisible", true);

        findViewById(R.id.img_common_filter2).setVisibility(View.GONE);
        title = (TextView) findViewById(R.id.tv_common_title_help);
        title.setText("尺码类型帮助");
        searchTxt = (EditText) findViewById(R.id.et_quick_search);
        searchTxt.addTextChangedListener(this);

        backBtn = (ImageButton) findViewById(R.id.img_common_back_help);
        addBtn = (ImageButton) findViewById(R.id.img_common_add_help);
        sizeList = (ListView) findViewById(R.id.helpLV);
        showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
        totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);

        inflater = LayoutInflater.from(getApplicationContext());
        // The footer is added once and counts as one extra list item; its load_layout is visible
        // only while a page is loading.
        footer = inflater.inflate(R.layout.listview_footer_item, null);
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        sizeList.addFooterView(footer);

        if (isVisible) {
            addBtn.setVisibility(View.VISIBLE);
        } else {
            addBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 设置Listener监听
     */
    private void setListener() {
        backBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        sizeList.setOnItemClickListener(this);
        sizeList.setOnScrollListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backBtn.getId()) {// 返回上一级
            onBackPressed();
        } else if (v.getId() == addBtn.getId()) {// 添加
            Intent intent = new Intent();
            intent.setClass(this, SizeAddActivity.class);
            // The new size reaches this list through the "AddSize" broadcast handled by mReceiver.
            startActivityForResult(intent, 1);
        }
    }

    /**
     * 模糊查询
     */
    private void search() {
        // From now on every request, including later scroll loads, carries findbox.
        page = 1;
        tag = 2;
        if (adapter != null) {
            adapter.clear();
        }
        new MyTask().execute();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        // Each text change runs search(), so every keystroke starts a new MyTask and cancels the
        // previous one.
        search();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Size size = (Size) sizeList.getItemAtPosition(position);
        // The footer row has no size.
        if (size == null) {
            return;
        }
        Intent it = new Intent();
        it.putExtra("size", size);
        // Result code 3 with the chosen Size as the "size" extra.
        setResult(3, it);
        onBackPressed();
    }


    /**上拉加载监听处理*/
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Example: 20 rows plus the footer make 21 items; with first visible 11 and 10 visible,
        // lastVisibleItem is 21, so a load starts once scrolling stops.
        if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {
            if (!isLoading) {
                isLoading = true;
                footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
                onLoad();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    /**
     * 加载更多数据
     */
    private void onLoad() {
        // Example: with 45 rows loaded and a total of 45, no request is made and the all-loaded
        // toast appears instead.
        if (list.size() == total) {
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            isLoading = false;
            Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
        } else {
            new MyTask().execute();
        }
    }


    class MyTask extends AsyncTask<String, List<String>, ArrayList<Size>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new search or load supersedes the one started before it.
            if (task != null) {
                // cancel(false) does not interrupt a request already running, but a cancelled
                // AsyncTask gets onCancelled instead of onPostExecute, so its rows are never
                // appended.
                task.cancel(false);
            }
            task = this;
            isLoading = true;
        }

        @Override
        protected void onPostExecute(ArrayList<Size> result) {
            super.onPostExecute(result);
            isLoading = false;
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            // list is loadedRows, which holds every page loaded so far, so listSize is the
            // running count shown next to the total.
            list = loadedRows;
            if (result != null) {
                // page advances only when rows came back, so after a null result the next scroll
                // asks for the same page again.
                page++;
                loadedRows.addAll(result);

                if (adapter == null) {
                    adapter = new SizeHelpAdapter(SizeHelpActivity.this, list);
                    sizeList.setAdapter(adapter);
                } else {
                    adapter.onDataChange(list);
                }
            }
            listSize = list.size();
            // 设置显示的记录数/总记录数
            showRecord.setText(listSize + "");
            totalRecord.setText(total + "");
        }

        @Override
        protected ArrayList<Size> doInBackground(String... params) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("pelvarel", "20150107");
                // Paging uses the page number and Constants.ROWS rows per page.
                jsonObject.put("page", page);
                jsonObject.put("rows", Constants.ROWS);

                String flag;
                // With a ware id, the ware's own sizes are requested through waresizecodelist;
                // otherwise all sizes come from sizecodelist, sorted ascending by sizeid, with
                // noused set to "0" and a field list.
                if (!TextUtils.isEmpty(wareid)) {
                    flag = "waresizecodelist";
                    jsonObject.put("wareid", wareid);
                    if (tag == 2) {
                        // The search text is sent as typed, untrimmed.
                        String findbox = searchTxt.getText().toString();
                        jsonObject.put("findbox", findbox);
                    }
                } else {
                    flag = "sizecodelist";
                    jsonObject.put("sort", "sizeid");
                    jsonObject.put("noused", "0");
                    jsonObject.put("order", "asc");
                    jsonObject.put("fieldlist", "sizeid,sizename,groupno,sizeno");
                    if (tag == 2) {
                        String findbox = searchTxt.getText().toString();
                        jsonObject.put("findbox", findbox);
                    }
                }

                String response = HttpUtils.doPost(flag, jsonObject, 0);
                JSONObject json = new JSONObject(response);
                // Unlike the add screen, this checks for the key itself, not for the text anywhere
                // in the response.
                if (json.has("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(SizeHelpActivity.this, accid, accname,
                                    syserror);
                        }
                    });
                    return null;
                }
                // total is overwritten by every response, including search responses, and it is
                // the figure onLoad compares against.
                total = json.getInt("total");// 获取记录数
                JSONArray array = json.getJSONArray("rows");
                JSONObject obj;
                String sizeno;
                Size s;

                // A total of 0 returns null, so onPostExecute keeps the current list and shows its
                // count against the total.
                if (total >= 1) {
                    ArrayList<Size> rows = new ArrayList<Size>();
                    for (int i = 0; i < array.length(); i++) {
                        obj = array.getJSONObject(i);
                        sizename = obj.getString("SIZENAME");
                        sizeid = obj.getString("SIZEID");
                        sizeno = obj.getString("SIZENO");

                        // The group is left empty because the rows' group is not read here.
                        s = new Size(sizeid, sizename, sizeno, "");
                        rows.add(s);
                    }
                    return rows;
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
            // Reached only after an exception; onPostExecute then handles it like an empty result.
            return null;
        }

    }


    /**
     * 注册广播
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("AddSize");
        registerReceiver(mReceiver, filter);
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("AddSize")) {
                Size size = (Size) intent.getSerializableExtra("size");
                // Before any page has loaded, the new size starts the list and both counts are set
                // to 1.
                if (adapter == null) {
                    // 列表尚未加载过数据时先创建集合
                    if (list == null) {
                        list = new ArrayList<Size>();
                    }
                    list.add(size);
                    adapter = new SizeHelpAdapter(SizeHelpActivity.this, list);
                    sizeList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    showRecord.setText(1 + "");
                    totalRecord.setText(1 + "");
                } else {
                    // addItem returns the new row count; total is raised locally so the shown
                    // counts stay in step without a new request.
                    listSize = adapter.addItem(size);
                    total += 1;
                    // 设置显示的记录数/总记录数
                    showRecord.setText(listSize + "");
                    totalRecord.setText(total + "");
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(mReceiver);
    }

}
