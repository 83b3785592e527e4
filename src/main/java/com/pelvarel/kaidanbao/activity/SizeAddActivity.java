/*
 * Activity with a form that adds one size. When it starts, GetGroupTask fetches the size group
 * numbers in the background and appends them to groupList. The picker button shows that list in a
 * single-choice dialog and writes the chosen group into the group field. save() reads the three
 * fields into the string fields, posts them from a worker thread, and on success broadcasts
 * "AddSize" with the new Size. The fetch and the save share one loading dialog, created by
 * showProgressBar and dismissed on each finishing path.
 */
package com.pelvarel.kaidanbao.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.base.BaseActivity;
import com.pelvarel.kaidanbao.base.Constants;
import com.pelvarel.kaidanbao.bean.Size;
import com.pelvarel.kaidanbao.util.LoadingDialog;
import com.pelvarel.kaidanbao.util.NumberUtil;
import com.pelvarel.kaidanbao.util.ShowDialog;
import com.pelvarel.kaidanbao.util.httpUtil.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SizeAddActivity extends BaseActivity {
    private EditText sizeNameTxt;
    private EditText groupNumTxt;
    private EditText sizeNumTxt;
    private Button saveBtn;
    private ImageButton backBtn, selectBtn;
    /**
     * Single loading dialog shared by the group fetch and the save; showProgressBar creates it on
     * first use and shows it again afterwards.
     */
    private Dialog dialog;
    /**
     * Snapshots of the form taken by save(); the worker thread and its UI callbacks read these
     * instead of the views, and groupNum is also written by the picker's item clicks.
     */
    private String sizename, sizenum, groupNum, sizeid;
    private Size size;
    private Intent intent;
    private String accid, accname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_size_add);
        // 设置输入法关闭
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();
        setListener();
        // Started once per activity, so groupList is filled once; until the task finishes, the
        // picker reports that there are no groups.
        new GetGroupTask().execute();
    }

    public void initView() {
        accid = Constants.accid;
        accname = Constants.accname;

        sizeNameTxt = (EditText) findViewById(R.id.sizeName_s_a);// 尺码名称
        groupNumTxt = (EditText) findViewById(R.id.groupnum_s_a);// 分组编号
        sizeNumTxt = (EditText) findViewById(R.id.sizeNum_s_a);// 尺码编号
        saveBtn = (Button) findViewById(R.id.saveBtn_s_a);
        backBtn = (ImageButton) findViewById(R.id.backBtn_s_a);
        selectBtn = (ImageButton) findViewById(R.id.img_groupno_s);//分组选择
    }

    private void setListener() {
        saveBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        selectBtn.setOnClickListener(this);//分组选择
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn_s_a:// 返回
                onBackPressed();
                break;
            case R.id.saveBtn_s_a:// 保存
                save();
                break;
            case R.id.img_groupno_s:
                // groupList is empty both before the fetch completes and when it returned no rows,
                // so in either case a toast is shown and no dialog opens.
                if(groupList==null||groupList.size() == 0){
                     Toast.makeText(getApplicationContext(), "无尺码分组！", Toast.LENGTH_SHORT).show();
                     break;
                }

                // The adapter wraps groupList itself, which the task fills once its fetch is done.
                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.select_dialog_singlechoice, groupList);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // A checked index of -1 leaves nothing preselected; tapping an item only stores
                // groupNum, and the text field changes only when the positive button is pressed. A
                // tapped but cancelled choice never reaches the server, because save() re-reads
                // groupNum from the field.
                builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        groupNum = adapter.getItem(position).toString();
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        groupNumTxt.setText(groupNum);
                    }
                }).setNegativeButton("取消", null);
                builder.create().show();
                break;
            default:
                break;
        }
    }

    /**
     * 保存
     */
    private void save() {
        // trim() then replace(" ", "") removes every space, so " X L " becomes "XL"; the other two
        // fields get the same treatment.
        sizename = sizeNameTxt.getText().toString().trim().replace(" ", "");
        sizenum = sizeNumTxt.getText().toString().trim().replace(" ", "");
        groupNum = groupNumTxt.getText().toString().trim().replace(" ","");

        // The name is checked first, so at most one toast appears per attempt; the size number is
        // optional.
        if (TextUtils.isEmpty(sizename)) {
            Toast.makeText(this, "尺码名称不能为空!", Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(groupNum)){
            Toast.makeText(this, "尺码分组不能为空!", Toast.LENGTH_SHORT).show();
        }else{
            // The request runs on a plain thread, so every view change below goes through
            // runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 显示进度条
                    showProgressBar();
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("pelvarel", "20150107");
                        jsonObject.put("sizename", sizename);
                        jsonObject.put("groupno", groupNum);

                        // With an empty size number the sizeno key is left out of the request
                        // entirely.
                        if (!TextUtils.isEmpty(sizenum)) {
                            jsonObject.put("sizeno", sizenum);
                        }

                        String response = HttpUtils.doPost("addsizecode", jsonObject, 0);
                        JSONObject json = new JSONObject(response);
                        // This tests the serialized response text, so "syserror" matches as a key
                        // or inside any value; on a match the server message is shown and the
                        // thread stops before result is read.
                        if (json.toString().contains("syserror")) {
                            final String syserror = json.getString("syserror");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 隐藏进度条
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    ShowDialog.showPromptDialog(SizeAddActivity.this, accid, accname, syserror);
                                }
                            });
                            return;
                        }
                    
                        // Both keys are read before branching: msg is kept as the new size id on
                        // success and shown as the error text otherwise.
                        final int result = json.getInt("result");
                        sizeid = json.getString("msg");
                    
                        if (result == 1) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // 隐藏进度条
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(SizeAddActivity.this, "添加成功！", Toast.LENGTH_SHORT)
                                            .show();
                                    // The group stays for the next entry and the name is cleared,
                                    // while the number field is rewritten through
                                    // NumberUtil.format(sizenum) instead of being emptied.
                                    sizeNameTxt.setText("");
                                    sizeNumTxt.setText(NumberUtil.format(sizenum) + "");

                                    // 发广播
                                    intent = new Intent();
                                    intent.setAction("AddSize");
                                    size = new Size(sizeid, sizename, sizenum, groupNum);
                                    intent.putExtra("size", size);
                                    sendBroadcast(intent);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // 隐藏进度条
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(SizeAddActivity.this, sizeid, Toast.LENGTH_SHORT)
                                            .show();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 隐藏进度条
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
     * 显示进度条
     */
    private void showProgressBar() {
        // Safe to call from any thread because it posts itself; the first call creates the dialog
        // and later calls only re-show it when it is hidden.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 加载progressDialog
                if (dialog == null) {
                    dialog = LoadingDialog.getLoadingDialog(SizeAddActivity.this);
                    dialog.show();
                } else if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }
    /**
     * Filled only by GetGroupTask.onPostExecute on the UI thread and read by the picker's adapter;
     * it is never cleared.
     */
    List<String> groupList = new ArrayList<String>();
    
    /**
     * Takes no parameters and returns the group numbers, or null when there is nothing to add.
     */
    class GetGroupTask extends AsyncTask<String, List<String>, List<String>>{

        @Override
        protected void onPostExecute(List<String> result) {
            super.onPostExecute(result);
            // 隐藏进度条
            LoadingDialog.setLoadingDialogDismiss(dialog);
            // null covers the syserror branch, exceptions and a total of 0; groupList then stays
            // empty.
            if (result != null) {
                groupList.addAll(result);
            }
         }
        
        @Override
        protected List<String> doInBackground(String... params) {

            List<String> list = null;
            //显示进度条
            showProgressBar();
            
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("pelvarel", "20150107");
                
                String response = HttpUtils.doPost("sizegrouplist", jsonObject, 0);
                JSONObject json = new JSONObject(response);
                if (json.toString().contains("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 隐藏进度条
                            LoadingDialog.setLoadingDialogDismiss(dialog);
                            ShowDialog.showPromptDialog(SizeAddActivity.this, accid, accname, syserror);
                        }
                    });
                    return null;
                }
                
                // Rows are read only when total is positive; otherwise list stays null.
                int total = json.getInt("total");
                
                if(total > 0){
                    JSONArray array = json.getJSONArray("rows");
                    JSONObject obj;
                    list = new ArrayList<String>();
                    for (int i = 0; i < array.length(); i++) {
                        obj = array.getJSONObject(i);
                        String groupName = obj.getString("GROUPNO");
                        // Rows go into a list of this task's own; onPostExecute adds them to
                        // groupList. GROUPNO serves both as the label shown and as the groupno
                        // value sent on save.
                        list.add(groupName);
                    }
                }
            } catch (Exception e) {
                // Only a toast is shown here; dismissing the dialog is left to onPostExecute,
                // which still runs with the null result.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
                    }
                });
            }
            return list;
        }
    }
    
}
