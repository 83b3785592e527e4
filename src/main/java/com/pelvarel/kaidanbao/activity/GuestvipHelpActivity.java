/*
 * Shows a paged, searchable list of members from the server's guestviplist endpoint and returns
 * the chosen one to the calling activity. onCreate starts the first MyTask. Each edit of the
 * search box runs search(), which resets to page 1 and starts a filtered MyTask. Scrolling to the
 * end while idle calls onLoad for the next page. Every MyTask builds its request in the background
 * from the shared page, tag and vipname fields, and onPostExecute appends the rows to loadedRows,
 * advances page and refreshes the loaded and total counters. Tapping a row, or getting a member
 * back from GuestvipAddActivity, finishes with result code 35 and a GuestvipHelp extra.
 */
package com.pelvarel.kaidanbao.activity;

import android.content.Intent;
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
import com.pelvarel.kaidanbao.adapter.GuestvipHelpAdapter;
import com.pelvarel.kaidanbao.base.BaseActivity;
import com.pelvarel.kaidanbao.base.Constants;
import com.pelvarel.kaidanbao.bean.Guestvip;
import com.pelvarel.kaidanbao.bean.GuestvipHelp;
import com.pelvarel.kaidanbao.util.ShowDialog;
import com.pelvarel.kaidanbao.util.httpUtil.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: GuestvipHelpActivity
 * @Description: 选择会员页面
 * 
 */
public class GuestvipHelpActivity extends BaseActivity {

    private ImageButton imgBtn_back;

    private EditText et_search;

    private ListView lv_guestvip;

    private TextView tv_title;

    private ImageButton addBtn;// 添加会员

    private GuestvipHelpAdapter adapter;

    private LayoutInflater inflater;

    private View footer;

    /**
     * Search text passed in through the "guest" extra. When it is non-empty, the very first
     * request is already filtered.
     */
    private String findbox;

    /**
     * 1 sends an unfiltered request. 2 makes doInBackground add vipname as the findbox filter.
     */
    private int tag = 1;

    /**
     * Guards scroll-triggered loads. It is set in onScrollStateChanged and onPreExecute, and
     * cleared in onPostExecute or when onLoad finds nothing left to fetch.
     */
    private boolean isLoading;

    /**
     * Next page to request. It starts at 1, is reset by search and delete, and is incremented only
     * when a task returns rows.
     */
    private int page = 1;

    /**
     * Rows loaded so far. onLoad compares it with total to decide whether another page exists.
     */
    private int showNumber;

    /**
     * Match count reported by the server. doInBackground writes it on the background thread before
     * the UI reads it.
     */
    private int total;

    private String vipname;

    /**
     * Set by onScroll. It counts the footer as an item, so it is one more than the data rows.
     */
    private int totalItemCount;

    private TextView tv_showRecord;

    private TextView tv_totalRecord;

    /**
     * One past the last visible position. It equals totalItemCount exactly when the footer is on
     * screen.
     */
    private int lastVisibleItem;

    /**
     * Collects every page fetched since the last search or delete. onPostExecute appends each
     * page to it, so the adapter holds all rows loaded so far.
     */
    ArrayList<GuestvipHelp> loadedRows = new ArrayList<GuestvipHelp>();

    /**
     * Most recently started MyTask, kept so the next task can cancel it.
     */
    private MyTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guestvip_help);
        initView();
        setListener();
        // The first fetch uses the tag and vipname that initView may have set from the "guest"
        // extra.
        new MyTask().execute();
    }

    public void initView() {
        // 接收传递的参数
        Intent it = getIntent();
        findbox = it.getStringExtra("guest");
        findViewById(R.id.img_common_filter2).setVisibility(View.GONE);
        // 获取控件
        tv_title = (TextView) findViewById(R.id.tv_common_title_help);
        tv_title.setText("会员帮助");
        imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_help);
        addBtn = (ImageButton) findViewById(R.id.img_common_add_help);
        et_search = (EditText) findViewById(R.id.et_quick_search);
        lv_guestvip = (ListView) findViewById(R.id.lv_guestvip_help);
        tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
        tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);

        inflater = LayoutInflater.from(this);
        footer = inflater.inflate(R.layout.listview_footer_item, null);
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        // The footer counts in totalItemCount, and getItemAtPosition returns null for it, which
        // onItemClick checks.
        lv_guestvip.addFooterView(footer);

        // This setText runs before setListener registers the text watcher, so it starts no search.
        // The term takes effect through the MyTask that onCreate starts.
        if (!TextUtils.isEmpty(findbox)) {
            tag = 2;
            vipname = findbox;
            et_search.setText(vipname);
        }
        // The add button shows unless the caller passes false.
        boolean isVisible = it.getBooleanExtra("isVisible", true);
        if (isVisible) {
            addBtn.setVisibility(View.VISIBLE);
        } else {
            addBtn.setVisibility(View.GONE);
        }
    }

    private void setListener() {
        imgBtn_back.setOnClickListener(this);
        lv_guestvip.setOnScrollListener(this);
        lv_guestvip.setOnItemClickListener(this);
        et_search.addTextChangedListener(this);
        addBtn.setOnClickListener(this);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        search();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: 20 rows plus the footer give 21 items. With first visible 12 and 9 visible,
        // lastVisibleItem is 21, which matches totalItemCount.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads only when the scroll has come to rest at the bottom, and only if no load is
        // running.
        if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {
            if (!isLoading) {
                isLoading = true;
                footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
                onLoad();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GuestvipHelp vip = (GuestvipHelp) lv_guestvip.getItemAtPosition(position);
        // The footer row carries no data, so tapping it returns nothing to the caller.
        if (vip == null) {
            return;
        }
        Intent it = new Intent();
        it.putExtra("guestviphelp", vip);
        it.putExtra("flag", 1);
        // The caller reads result code 35 with flag 1. onActivityResult returns a newly added
        // member the same way.
        setResult(35, it);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_common_back_help:
                onBackPressed();
                break;
            case R.id.img_common_add_help:
                Intent intent = new Intent();
                intent.setClass(this, GuestvipAddActivity.class);
                intent.putExtra("isFromHelp", true);
                // Request code 0. onActivityResult looks only at the result code.
                startActivityForResult(intent, 0);
                break;
            case R.id.img_common_find:
                search();
                break;
            case R.id.img_common_delete:
                // Clearing the text fires afterTextChanged, which runs search() first. page and
                // tag are reset after that, so the request started here is unfiltered and
                // cancels the search's.
                et_search.setText("");
                page = 1;
                tag = 1;
                if (adapter != null) {
                    loadedRows.clear();
                    adapter.clear();
                }
                new MyTask().execute();
                break;

            default:
                break;
        }
    }

    /**
     * Every text change restarts from page 1 with an empty loadedRows, so results from different
     * queries are never mixed.
     */
    private void search() {
        vipname = et_search.getText().toString();
        page = 1;
        tag = 2;
        if (adapter != null) {
            adapter.clear();
        }
        new MyTask().execute();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A member saved in GuestvipAddActivity comes back with code 35. It is converted into a
        // GuestvipHelp, using empty strings for the fields Guestvip doesn't supply, and passed on
        // through the same intent, so this picker closes with the new member as its choice.
        if (resultCode == 35) {
            Guestvip guest = (Guestvip) data.getSerializableExtra("guestvip");
            GuestvipHelp guestvipHelp = new GuestvipHelp(guest.getId(), guest.getName(), guest.getCardnumber(), "",
                    guest.getType(), "", "", guest.getDiscount(), "");
            guestvipHelp.setMobile(guest.getPhonenumber());
            data.putExtra("guestviphelp", guestvipHelp);
            data.putExtra("flag", 1);
            setResult(35, data);
            finish();
        }
    }

    private void onLoad() {
        // Example: total 45 and showNumber 45 means everything is loaded. Otherwise page already
        // points at the next page, because onPostExecute incremented it.
        if (showNumber == total) {
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            isLoading = false;
            Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
        } else {
            new MyTask().execute();
        }
    }

    /**
     * 显示已加载条数和总条数
     */
    public void showNumber() {
        // The concatenation passes a String, because setText(int) would treat the number as a
        // resource id.
        tv_showRecord.setText("" + showNumber);
        tv_totalRecord.setText("" + total);
    }

    class MyTask extends AsyncTask<String, List<String>, ArrayList<GuestvipHelp>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            // With cancel(false) the old request runs to its end. AsyncTask then calls onCancelled
            // instead of onPostExecute, so a superseded response never touches loadedRows or page.
            if (task != null) {
                task.cancel(false);
            }
            task = this;
        }

        /**
         * A null result means no matches, a server error or a failure. The count then shows the
         * rows the adapter keeps, none after a search without matches.
         */
        @Override
        protected void onPostExecute(ArrayList<GuestvipHelp> result) {
            super.onPostExecute(result);
            isLoading = false;
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            if (result != null) {
                // page advances only on success, so a failed page is requested again on the next
                // scroll to the bottom.
                page++;
                loadedRows.addAll(result);
                if (adapter == null) {
                    adapter = new GuestvipHelpAdapter(GuestvipHelpActivity.this, loadedRows);
                    lv_guestvip.setAdapter(adapter);
                } else {
                    adapter.onDataChange(loadedRows);
                }
            }
            showNumber = loadedRows.size();
            showNumber();
        }

        @Override
        protected ArrayList<GuestvipHelp> doInBackground(String... params) {
            try {
                // page and Constants.ROWS select the window of rows, sorted ascending by guestid.
                // fieldlist names the columns whose upper-case keys are read below.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("pelvarel", "20150107");
                jsonObject.put("page", page);
                jsonObject.put("rows", Constants.ROWS);
                jsonObject.put("sort", "guestid");
                jsonObject.put("order", "asc");
                jsonObject.put("fieldlist", "a.guestid,a.guestname,a.mobile,a.vipno,a.balcent,a.balcurr,a.vtid,b.vtname,b.discount");
                // tag and vipname are read when the background thread runs, so they reflect the
                // latest search at that moment.
                if (tag == 2) {
                    jsonObject.put("findbox", vipname);
                }
                String response = HttpUtils.doPostBuy("guestviplist", jsonObject, 0);

                JSONObject json = new JSONObject(response);
                if (!json.has("syserror")) {
                    total = json.getInt("total");
                    // No matches gives a null result, which onPostExecute treats like a failure.
                    if (total >= 1) {
                        ArrayList<GuestvipHelp> rows = new ArrayList<GuestvipHelp>();
                        JSONArray array = json.getJSONArray("rows");

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            // getString throws if a key is missing. The catch then handles it, and
                            // the whole page is dropped.
                            String guestid = obj.getString("GUESTID");
                            String guestname = obj.getString("GUESTNAME");
                            String vipno = obj.getString("VIPNO");
                            String balcent = obj.getString("BALCENT");
                            String balcurr = obj.getString("BALCURR");
                            String vtid = obj.getString("VTID");
                            String vtname = obj.getString("VTNAME");
                            String discount = obj.getString("DISCOUNT");

                            String mobile = obj.getString("MOBILE");
                            GuestvipHelp vip = new GuestvipHelp(guestid, guestname, vipno, vtid, vtname, balcent, balcurr, discount, "");
                            vip.setMobile(mobile);
                            rows.add(vip);
                        }
                        return rows;
                    } else {
                        return null;
                    }
                } else {
                    // A server-reported error is shown in a dialog on the UI thread, and the
                    // method then falls through to return null.
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(GuestvipHelpActivity.this, "", "", syserror);
                        }
                    });
                }
            } catch (Exception e) {
                // Any failure here is reported with the same network toast, including malformed
                // JSON and missing keys.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(GuestvipHelpActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }

                });
            }
            return null;
        }
    }

}
