/*
 * Lists the charge items of one document and lets the user enter an amount for each, keeping a
 * running total and saving the non-zero amounts back to the server. The document number, state tag
 * and program id come from the launching Intent; the program id decides the title and whether the
 * incost or outcost actions are called. MyTask loads the rows in the background, appends them to
 * the shared list and, on the UI thread, rebuilds the position-to-amount map that the adapter's
 * text watchers edit and that save() reads. Saving or tapping a row finishes with result code 14
 * and the displayed total under "chargeMoney".
 */
package com.pelvarel.kaidanbao.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.base.BaseActivity;
import com.pelvarel.kaidanbao.base.Constants;
import com.pelvarel.kaidanbao.bean.Charges;
import com.pelvarel.kaidanbao.util.ArithUtils;
import com.pelvarel.kaidanbao.util.LoadingDialog;
import com.pelvarel.kaidanbao.util.ShowDialog;
import com.pelvarel.kaidanbao.util.httpUtil.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoteCharge2Activity extends BaseActivity {

    /**
     * Result code the caller receives with the "chargeMoney" extra, both on a successful save and
     * on a row tap.
     */
    private static final int NOTECHARGE_RESULT_OK = 14;

    private NoteChargeAdapter adapter;
    private ListView lv_charge;

    private Button btn_save; // 保存
    private ImageButton ibtn_back;//返回
    private Dialog dialog;  //LoadingDialog

    private String noteno;  //单据编号
    private String cgid;  //采购费用id
    private boolean isLoading;
    private int lastVisibleItem;
    private int totalItemCount;
    /**
     * surePosition and tempPosition are not read anywhere in this class.
     */
    private int surePosition = -1;
    private int tempPosition;
    /**
     * Number of rows currently held after the last load; onLoad compares it with total to stop
     * paging.
     */
    private int showNumber;
    private int page = 1;
    /**
     * Row count reported by the server in the last list reply.
     */
    private int total;
    /**
     * Server-side total from the last list reply; it replaces the locally summed total after every
     * load.
     */
    private String totalMoney = "0.00";
    private String epname;
    private String statetag;
    private int progid;
    private TextView tv_totalMoney;
    private List<Charges> listCharges;
    private List<Charges> list;
    /**
     * Shared iterator reused by every row's text watcher when re-summing the map.
     */
    private Iterator iterator;
    /**
     * Maps a row position in list to the amount string for that row; "0" stands for an empty field
     * and such entries are left out when saving.
     */
    private HashMap<Integer, String> hashMap;
    /**
     * Sent as "all" with every list request; it is 1 unless the state tag marks the document as
     * read-only, in which case it becomes 0.
     */
    private int all = 1;

    private static final int ROWS = 20;

    /**
     * The collections are created here, before onCreate, so the watchers and the load task never
     * see them as null.
     */
    public NoteCharge2Activity() {
        listCharges = new ArrayList<>();
        list = new ArrayList<Charges>();
        hashMap = new HashMap<Integer, String>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_charge2);
        initView();
        setListener();
        // First load of the rows; later loads only come from reaching the bottom of the list.
        new MyTask().execute();

    }

    private void initView() {
        //获取上一个页面传递过来的statetag
        Intent it = getIntent();
        noteno = it.getStringExtra("noteno");
        statetag = it.getStringExtra("statetag");
        progid = it.getIntExtra("progid", 0);
        // A missing state tag is treated as "0", which keeps the save button visible.
        if (TextUtils.isEmpty(statetag)) {
            statetag = "0";
        }
        epname = Constants.epname;

        TextView tv_title = (TextView) findViewById(R.id.tv_common_title_other);
        // Program id 1102 gets the first title; every other id, 1103 included, gets the second.
        if (progid == 1102) {
            tv_title.setText("采购费用");
        } else {
            tv_title.setText("销售费用");
        }
        ibtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
        lv_charge = (ListView) findViewById(R.id.lv_note_charge);
        tv_totalMoney = (TextView) findViewById(R.id.tv_totalMoney);
        btn_save = (Button) findViewById(R.id.btn_charge_save);

        // States "1" and "3" hide the save button and ask the server with all = 0 instead of 1.
        if (statetag.equals("1") || statetag.equals("3")) {
            btn_save.setVisibility(View.INVISIBLE);
            all = 0;
        }
    }

    private void setListener() {
        ibtn_back.setOnClickListener(this);
        btn_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_common_back_other:
                onBackPressed();
                break;
            case R.id.btn_charge_save:
                save();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Tapping any row returns the currently displayed total without saving anything.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("chargeMoney", tv_totalMoney.getText().toString());
        setResult(NOTECHARGE_RESULT_OK, intent);
        finish();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // Index just past the last visible row; when it equals the item count the list is scrolled
        // to its end.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // 判断滚动到底部
        if (lastVisibleItem == totalItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (isLoading == false) {
                isLoading = true;
                onLoad();
            }
        }
    }

    //加载下一页数据
    private void onLoad() {
        // Paging stops when the rows held equal the server total, for example 20 of 20.
        if (showNumber == total) {
            Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
            return;
        }
        new MyTask().execute();
    }

    private void save() {
        String money = tv_totalMoney.getText().toString();
        // An empty total or exactly "0.00" counts as nothing entered; any other text, such as "0",
        // passes.
        if (TextUtils.isEmpty(money) || "0.00".equals(money)) {
            Toast.makeText(this, "请输入费用金额！", Toast.LENGTH_SHORT).show();
        } else {
            // The worker reads a copy, as the rows' watchers keep writing the map on the UI thread.
            final HashMap<Integer, String> amounts = new HashMap<Integer, String>(hashMap);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    showProgressBar();
                    try {
                        String action;
                        // 1102 and 1103 save as incoming-goods costs and every other program id as
                        // outgoing-goods costs.
                        if(progid == 1102 || progid == 1103){
                            action = "savewareincost";
                        } else {
                            action = "savewareoutcost";
                        }
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("pelvarel", "20150107");
                        jsonObject.put("noteno", noteno);
                        JSONArray jsonArray = new JSONArray();
                        // Each map key is a row position, so the charge id is looked up in list at
                        // that position.
                        Iterator iterator = amounts.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry entry = (Map.Entry) iterator.next();
                            int position = (Integer) entry.getKey();
                            String value = entry.getValue().toString();
                            // Rows holding "0" are skipped, so cleared fields send no entry rather
                            // than a zero amount.
                            if (!value.equals("0")) {
                                JSONObject obj = new JSONObject();
                                obj.put("cgid", list.get(position).getChargesId());
                                obj.put("curr", value);
                                jsonArray.put(obj);
                            }
                        }
                        jsonObject.put("costlist", jsonArray);

                        // Blocking network call, which is why save() runs this body on its own
                        // thread.
                        String data = HttpUtils.doPost(action, jsonObject, 0);
                        JSONObject json = new JSONObject(data);
                        // A "syserror" field takes precedence over "result" and is shown in a
                        // prompt dialog.
                        if (json.has("syserror")) {
                            final String syserror = json.getString("syserror");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    ShowDialog.showPromptDialog(NoteCharge2Activity.this, "", "", syserror);
                                }
                            });
                        } else {
                            // Only a result of 1 counts as saved; it returns the displayed total
                            // to the caller and closes the screen.
                            int result = json.getInt("result");
                            if (result == 1) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingDialog.setLoadingDialogDismiss(dialog);
                                        Toast.makeText(NoteCharge2Activity.this, "增加成功", Toast.LENGTH_SHORT).show();

                                        Intent intent = new Intent();
                                        intent.putExtra("chargeMoney", tv_totalMoney.getText().toString());
                                        setResult(NOTECHARGE_RESULT_OK, intent);
                                        finish();
                                    }

                                });
                            } else {
                                final String msg = json.getString("msg");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingDialog.setLoadingDialogDismiss(dialog);
                                        Toast.makeText(NoteCharge2Activity.this, msg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }

                    } catch (Exception e) {
                        // Any parse or network exception lands here and is reported to the user as
                        // a connection problem.
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Shows one charge name and one numeric amount field per row, with the amounts held in the
     * activity's hashMap rather than in the Charges objects.
     */
    private class NoteChargeAdapter extends BaseAdapter {
        private List<Charges> list;
        private ViewHolder viewHolder = null;
        private LayoutInflater inflater;

        public NoteChargeAdapter(List<Charges> list) {
            this.list = list;
            inflater = LayoutInflater.from(NoteCharge2Activity.this);
        }

        //刷新数据
        public int onDataChange(List<Charges> list) {
            this.list = list;
            this.notifyDataSetChanged();
            return getCount();
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, matching the keys of hashMap.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call and convertView is ignored, so each view
            // carries exactly one watcher bound to its own position.
            viewHolder = new ViewHolder();
            final View view = inflater.inflate(R.layout.activity_note_charge_item2, null);
            viewHolder.tv_cgname = (TextView) view.findViewById(R.id.tv_item_chargename);
            viewHolder.et_curr = (EditText) view.findViewById(R.id.et_item_chargecurr);
            Charges charges = list.get(position);
            viewHolder.tv_cgname.setText(charges.getChargesName());
            viewHolder.et_curr.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            viewHolder.et_curr.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The total is cleared first and then rebuilt from the whole map, not adjusted
                    // by the edited amount alone.
                    tv_totalMoney.setText("0.00");
                    Log.v("info", "afterTextChanged()....." + position);
                    Log.v("info", "changeText....." + s.toString());
                    String amount = s.toString();
                    String sum = "0.00";
                    // An emptied field stores "0" for its position, so the total still sums every
                    // row.
                    if (TextUtils.isEmpty(s.toString())) {
                        hashMap.put(position, "0");
                        iterator = hashMap.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry entry = (Map.Entry) iterator.next();
                            String value = entry.getValue().toString();
                            Log.v("info1", "position1:" + position + "-->>amount1:" + value);
                            value = ArithUtils.format(0, value);
                            // Example: rows 0, 1 and 2 hold "10", "0" and "5"; editing row 2 to
                            // "7" stores "7" and sums all three entries through ArithUtils,
                            // starting from "0.00".
                            sum = ArithUtils.add(sum, value);
                            Log.v("info1", "sum1--->>>>" + sum);
                        }
                        tv_totalMoney.setText(sum);
                    } else {
                        hashMap.put(position, amount);
                        if (hashMap.size() != 0) {
                            iterator = hashMap.entrySet().iterator();
                            while (iterator.hasNext()) {
                                Map.Entry entry = (Map.Entry) iterator.next();
                                String value = entry.getValue().toString();
                                Log.v("info2", "position2:" + position + "-->>amount2:" + value);
                                value = ArithUtils.format(0, value);
                                sum = ArithUtils.add(sum, value);
                                Log.v("info2", "sum2--->>>>" + sum);

                            }
                        }
                        tv_totalMoney.setText(sum);
                    }
                }
            });
            // The watcher is already attached here, so this setText fires afterTextChanged, which
            // stores the same value again and recomputes the total; "0" and empty values are left
            // blank.
            if (!TextUtils.isEmpty(hashMap.get(position)) && !hashMap.get(position).equals("0")) {
                viewHolder.et_curr.setText(hashMap.get(position));
            }
            return view;
        }

        class ViewHolder {
            TextView tv_cgname;
            EditText et_curr;
        }

    }

    /**
     * 执行分页加载异步线程
     */
    private class MyTask extends AsyncTask<String, Void, List<Charges>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Also set when the load starts from onCreate, so scrolling cannot start a second load
            // while it runs.
            isLoading = true;
        }

        @Override
        protected void onPostExecute(List<Charges> result) {
            super.onPostExecute(result);
            // A null result means an error or no rows, and leaves the list, map and total
            // unchanged.
            LoadingDialog.setLoadingDialogDismiss(dialog);
            if (result != null) {
                // The map is rebuilt from each row's server amount, so amounts typed before a new
                // page loads are replaced by the server values.
                list = result;
                hashMap.clear();
                for (int i = 0; i < list.size(); i++) {
                    hashMap.put(i, list.get(i).getCurr());
                }
                showNumber = result.size();
                if (adapter == null) {
                    adapter = new NoteChargeAdapter(result);
                    lv_charge.setAdapter(adapter);
                } else {
                    adapter.onDataChange(result);
                }
                // isLoading is cleared only when rows arrive; after a null result it stays true.
                isLoading = false;
                // The total shown after a load is the server's "totalcurr", not the sum of the
                // map.
                showTotalMoney();
                tv_totalMoney.setText(totalMoney);
            }
        }

        @Override
        protected List<Charges> doInBackground(String... params) {
            // Called from the worker thread; the dialog itself is shown on the UI thread.
            showProgressBar();
            try {
                String action;
                if(progid == 1102 || progid == 1103){
                    action = "listwareincost";
                } else {
                    action = "listwareoutcost";
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("pelvarel", "20150107");
                jsonObject.put("noteno", noteno);
                // Sent as 0 when the state tag is "1" or "3"; otherwise 1.
                jsonObject.put("all", all);
                String data = HttpUtils.doPost(action, jsonObject, 0);
                JSONObject json = new JSONObject(data);
                // An error reply falls through to return null after scheduling the prompt dialog.
                if (json.has("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(NoteCharge2Activity.this, "", "", syserror);
                        }
                    });
                } else {
                    // total and totalMoney are written on the worker thread and read later in
                    // onPostExecute.
                    total = json.getInt("total");
                    totalMoney = json.getString("totalcurr");
                    // With a total of 0 nothing is appended and null is returned, so an empty
                    // document leaves the screen as it was.
                    if (total >= 1) {
                        page += 1;
                        JSONArray jsonArray = json.getJSONArray("rows");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);

                            String cgId = obj.getString("CGID");
                            String cgName = obj.getString("CGNAME");
                            String cgCurr = obj.getString("CURR");

                            // Rows are appended to the shared list field, and that same instance
                            // is returned and handed to the adapter.
                            Charges charges = new Charges(cgId, cgName, 0);
                            charges.setCurr(cgCurr);
                            list.add(charges);
                        }
                        return list;
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });

            }

            // Reached on a syserror reply, a zero total or an exception.
            return null;
        }

    }

    /**
     * Reuses the dialog if it exists and is hidden, and leaves it alone if it is showing. Otherwise
     * it creates a new one.
     */
    private void showProgressBar() {
        // Posted to the UI thread because both MyTask and save() call it from background threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                } else if (dialog == null) {
                    dialog = LoadingDialog.getLoadingDialog(NoteCharge2Activity.this);
                    dialog.show();
                }
            }
        });

    }

    /**
     * Overwrites any locally summed total with the last value reported by the server.
     */
    public void showTotalMoney() {
        tv_totalMoney.setText(totalMoney);
    }


}
