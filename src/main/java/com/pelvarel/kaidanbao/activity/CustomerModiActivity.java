package com.pelvarel.kaidanbao.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.base.BaseActivity;
import com.pelvarel.kaidanbao.base.Constants;
import com.pelvarel.kaidanbao.bean.Customer;
import com.pelvarel.kaidanbao.util.LoadingDialog;
import com.pelvarel.kaidanbao.util.ShowDialog;
import com.pelvarel.kaidanbao.util.httpUtil.HttpUtils;

import org.json.JSONObject;

/** Edits or deletes the customer tapped in the list; the list updates the row from the broadcast. */
public class CustomerModiActivity extends BaseActivity {

    private EditText et_name, et_linkman, et_mobile, et_remark;
    private CheckBox cb_noused;
    private Customer customer;
    private int position;
    private String accid, nousedfilter;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_edit);
        ((TextView) findViewById(R.id.tv_common_title_other)).setText("修改客户");
        Intent it = getIntent();
        position = it.getIntExtra("position", -1);
        customer = (Customer) it.getSerializableExtra("customer");
        accid = it.getStringExtra("accid");
        nousedfilter = it.getStringExtra("nousedfilter");
        et_name = (EditText) findViewById(R.id.et_cust_name);
        et_linkman = (EditText) findViewById(R.id.et_cust_linkman);
        et_mobile = (EditText) findViewById(R.id.et_cust_mobile);
        et_remark = (EditText) findViewById(R.id.et_cust_remark);
        cb_noused = (CheckBox) findViewById(R.id.cb_cust_noused);
        cb_noused.setVisibility(View.VISIBLE);
        findViewById(R.id.btn_cust_delete).setVisibility(View.VISIBLE);
        findViewById(R.id.img_common_back_other).setOnClickListener(this);
        findViewById(R.id.btn_cust_save).setOnClickListener(this);
        findViewById(R.id.btn_cust_delete).setOnClickListener(this);
        // the list row lacks the remark: the whole customer is loaded
        post("getcustomer");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_common_back_other:
                finish();
                break;
            case R.id.btn_cust_save:
                post("savecustomer");
                break;
            case R.id.btn_cust_delete:
                new AlertDialog.Builder(this).setMessage("确定删除该客户吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                post("delcustomer");
                            }
                        }).setNegativeButton("取消", null).show();
                break;
        }
    }

    private void post(String action) {
        dialog = LoadingDialog.getLoadingDialog(this);
        dialog.show();
        new PostTask(action).execute();
    }

    class PostTask extends AsyncTask<Void, Void, JSONObject> {
        private final String action;
        private final Customer saved = new Customer(customer.getCustid(), customer.getAccid(), et_name.getText().toString().trim(),
                et_linkman.getText().toString().trim(), et_mobile.getText().toString().trim(), cb_noused.isChecked() ? "1" : "0");
        private final String remark = et_remark.getText().toString().trim();

        PostTask(String action) {
            this.action = action;
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("pelvarel", "20150107");
                jsonObject.put("custid", customer.getCustid());
                if (action.equals("savecustomer")) {
                    jsonObject.put("custname", saved.getCustname());
                    jsonObject.put("linkman", saved.getLinkman());
                    jsonObject.put("mobile", saved.getMobile());
                    jsonObject.put("remark", remark);
                    jsonObject.put("noused", saved.getNoused());
                }
                return new JSONObject(HttpUtils.doPost(action, jsonObject, 0));
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            LoadingDialog.setLoadingDialogDismiss(dialog);
            if (json != null && json.has("syserror")) {
                ShowDialog.showPromptDialog(CustomerModiActivity.this, accid, Constants.accname, json.optString("syserror"));
            } else if (json == null || json.optInt("result", 1) != 1) {
                Toast.makeText(CustomerModiActivity.this, json == null ? "您的网络不佳，请检查连接是否正常" : json.optString("msg"),
                        Toast.LENGTH_SHORT).show();
            } else if (action.equals("getcustomer")) {
                et_name.setText(json.optString("CUSTNAME"));
                et_linkman.setText(json.optString("LINKMAN"));
                et_mobile.setText(json.optString("MOBILE"));
                et_remark.setText(json.optString("REMARK"));
                cb_noused.setChecked("1".equals(json.optString("NOUSED")));
            } else if (action.equals("savecustomer")) {
                sendBroadcast(new Intent("action.custmodi.save").putExtra("customer", saved).putExtra("position", position)
                        .putExtra("oldnoused", customer.getNoused()).putExtra("nousedfilter", nousedfilter));
                Toast.makeText(CustomerModiActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                sendBroadcast(new Intent("action.custmodi.delete").putExtra("position", position));
                Toast.makeText(CustomerModiActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
