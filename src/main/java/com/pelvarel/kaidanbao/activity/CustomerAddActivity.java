package com.pelvarel.kaidanbao.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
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

/** Adds a customer: name, contact, mobile, remark; the list adds the new row from the broadcast. */
public class CustomerAddActivity extends BaseActivity {

    private EditText et_name, et_linkman, et_mobile, et_remark;
    private String accid;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_edit);
        ((TextView) findViewById(R.id.tv_common_title_other)).setText("新增客户");
        accid = getIntent().getStringExtra("accid");
        et_name = (EditText) findViewById(R.id.et_cust_name);
        et_linkman = (EditText) findViewById(R.id.et_cust_linkman);
        et_mobile = (EditText) findViewById(R.id.et_cust_mobile);
        et_remark = (EditText) findViewById(R.id.et_cust_remark);
        findViewById(R.id.img_common_back_other).setOnClickListener(this);
        findViewById(R.id.btn_cust_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_common_back_other:
                finish();
                break;
            case R.id.btn_cust_save:
                dialog = LoadingDialog.getLoadingDialog(this);
                dialog.show();
                new SaveTask().execute();
                break;
        }
    }

    class SaveTask extends AsyncTask<Void, Void, JSONObject> {
        private final Customer customer = new Customer(null, accid, et_name.getText().toString().trim(),
                et_linkman.getText().toString().trim(), et_mobile.getText().toString().trim(), "0");
        private final String remark = et_remark.getText().toString().trim();

        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("pelvarel", "20150107");
                jsonObject.put("custname", customer.getCustname());
                jsonObject.put("linkman", customer.getLinkman());
                jsonObject.put("mobile", customer.getMobile());
                jsonObject.put("remark", remark);
                return new JSONObject(HttpUtils.doPost("addcustomer", jsonObject, 0));
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            LoadingDialog.setLoadingDialogDismiss(dialog);
            if (json != null && json.has("syserror")) {
                ShowDialog.showPromptDialog(CustomerAddActivity.this, accid, Constants.accname, json.optString("syserror"));
            } else if (json == null || json.optInt("result") != 1) {
                Toast.makeText(CustomerAddActivity.this, json == null ? "您的网络不佳，请检查连接是否正常" : json.optString("msg"),
                        Toast.LENGTH_SHORT).show();
            } else {
                customer.setCustid(json.optString("msg"));
                sendBroadcast(new Intent("action.custadd.save").putExtra("customer", customer));
                Toast.makeText(CustomerAddActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
