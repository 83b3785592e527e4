/*
 * Loads the stock list from "warestocklist" page by page as the list is scrolled to its end. Each
 * request carries the page, the page size, the quick-search text and the brand and shop id lists.
 * An accepted answer appends its rows, advances page and refreshes the counts. Typing or a new
 * filter calls search(), which counts up searches, clears the list and restarts at page 1. Each
 * MyTask remembers the count it was made under, and isLoading keeps scrolling from starting a
 * second page load while one runs.
 */
package com.pelvarel.kaidanbao.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.adapter.CxkczyAdapter;
import com.pelvarel.kaidanbao.base.BaseActivity;
import com.pelvarel.kaidanbao.base.Constants;
import com.pelvarel.kaidanbao.bean.Cxkczy;
import com.pelvarel.kaidanbao.util.ShowDialog;
import com.pelvarel.kaidanbao.util.httpUtil.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 库存资源明细: the stock of each ware, colour and size per shop, paged, with a quick search by
 * ware and a filter by brands and shops.
 */
public class CxkczyActivity extends BaseActivity {

    private TextView tv_showRecord, tv_totalRecord, tv_totalSum;
    private EditText et_quick_search;
    private ListView lv_kczy;
    private View footer;
    private CxkczyAdapter adapter;
    private List<Cxkczy> list = new ArrayList<Cxkczy>();
    /**
     * page is the next page to ask for. total and totalAmount come from the last accepted answer.
     * The last two values are set by onScroll for onScrollStateChanged.
     */
    private int page = 1, total, totalAmount, lastVisibleItem, totalItemCount;
    /** Counts the searches, so that the answer of an earlier one is dropped. */
    private int searches;
    private boolean isLoading;
    /** The filter: "^id^id^" of the brands and of the shops chosen, "" for all. */
    private String brandidlist = "", houseidlist = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cxkczy);
        String progname = getIntent().getStringExtra("progname");
        ((TextView) findViewById(R.id.tv_common_title)).setText(TextUtils.isEmpty(progname) ? "库存资源明细" : progname);
        findViewById(R.id.img_common_add).setVisibility(View.GONE);
        tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
        tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
        tv_totalSum = (TextView) findViewById(R.id.tv_totalSum);
        et_quick_search = (EditText) findViewById(R.id.et_quick_search);
        // Caps the quick search at 20 characters.
        et_quick_search.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        lv_kczy = (ListView) findViewById(R.id.lv_kczy);
        footer = LayoutInflater.from(this).inflate(R.layout.listview_footer_item, null);
        // The footer stays in the list, but its loading row is shown only while a further page
        // loads.
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        lv_kczy.addFooterView(footer);
        adapter = new CxkczyAdapter(this, list);
        lv_kczy.setAdapter(adapter);
        findViewById(R.id.img_common_back).setOnClickListener(this);
        findViewById(R.id.img_common_filter2).setOnClickListener(this);
        lv_kczy.setOnScrollListener(this);
        et_quick_search.addTextChangedListener(this);
        new MyTask().execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_common_back:
                finish();
                break;
            case R.id.img_common_filter2:
                new AlertDialog.Builder(this).setItems(new String[]{"选择品牌", "选择店铺"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent it = new Intent(CxkczyActivity.this, which == 0
                                ? BrandHelpMultiChoiceActivity.class : HouseHelpMultiChoiceActivity.class);
                        it.putExtra("brandidlist", brandidlist);
                        it.putExtra("houseidlist", houseidlist);
                        startActivityForResult(it, 0);
                    }
                }).show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 37 comes from the brand picker and 36 from the shop picker. Any other result, such as a
        // cancel, keeps the filter and skips the reload.
        if (resultCode == 37) {
            brandidlist = data.getStringExtra("brand");
        } else if (resultCode == 36) {
            houseidlist = data.getStringExtra("store");
        } else {
            return;
        }
        search();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every edit, so each keystroke starts a fresh search.
        search();
    }

    private void search() {
        searches++;
        // Clearing the rows before the request keeps old results from mixing with the first page
        // of the new search.
        page = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        new MyTask().execute();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Index just past the last visible item; the footer is counted in both this value and
        // totalItemCount.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Example: 20 rows plus the footer make 21 items. With item 12 first and 9 visible, 12 + 9
        // = 21, so stopping there loads page 2, unless all total rows are already in.
        if (lastVisibleItem == totalItemCount && scrollState == SCROLL_STATE_IDLE && !isLoading) {
            // When total is 0 and the list is empty, this also only toasts.
            if (list.size() == total) {
                Toast.makeText(this, "已加载完全部数据", Toast.LENGTH_SHORT).show();
            } else {
                isLoading = true;
                footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
                new MyTask().execute();
            }
        }
    }

    class MyTask extends AsyncTask<String, Void, JSONObject> {
        /**
         * Field initialisers run when the task is created on the main thread, so the search text
         * and the search number are fixed at that moment, not when the request is sent.
         */
        private final String findbox = et_quick_search.getText().toString().trim();
        private final int search = searches;

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("pelvarel", "20150107");
                jsonObject.put("page", page);
                jsonObject.put("rows", Constants.ROWS);
                jsonObject.put("findbox", findbox);
                jsonObject.put("brandidlist", brandidlist);
                jsonObject.put("houseidlist", houseidlist);
                // Any exception, from the post or from parsing the reply, turns into null, which
                // onPostExecute reports as a network problem.
                return new JSONObject(HttpUtils.doPost("warestocklist", jsonObject, 0));
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Reset before any check, so a failed or outdated answer still frees the next scroll
            // load.
            isLoading = false;
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            if (json == null) {
                Toast.makeText(CxkczyActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                return;
            }
            if (json.has("syserror")) {
                ShowDialog.showPromptDialog(CxkczyActivity.this, Constants.accid, Constants.accname, json.optString("syserror"));
                return;
            }
            // An answer from an earlier search is dropped here, after the error checks, so page
            // and list change only for the current search.
            if (search != searches) {
                return;
            }
            // page advances only on an accepted answer, so a failed load asks for the same page on
            // the next scroll.
            page++;
            total = json.optInt("total");
            totalAmount = json.optInt("totalamount");
            JSONArray rows = json.optJSONArray("rows");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject o = rows.optJSONObject(i);
                list.add(new Cxkczy(o.optString("WARENO"), o.optString("WARENAME"), o.optString("COLORNAME"),
                        o.optString("SIZENAME"), o.optString("HOUSENAME"), o.optString("AMOUNT")));
            }
            adapter.notifyDataSetChanged();
            tv_showRecord.setText("" + list.size());
            tv_totalRecord.setText("" + total);
            tv_totalSum.setText("" + totalAmount);
        }
    }
}
