/*
 * Reads four trimmed fields and posts them as "addcustomer". In the reply callback it broadcasts a
 * Customer built from the fields, with the id taken from the reply's "msg", then toasts and
 * closes. save, typed and saved are package-visible, so CustomerModiActivity can replace save and
 * reuse the rest.
 */
package com.pelvarel.kaidanbao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.base.BaseActivity;
import com.pelvarel.kaidanbao.bean.Customer;
import com.pelvarel.kaidanbao.util.httpUtil.ActionTask;

import org.json.JSONObject;

/** Adds a customer: name, contact, mobile, remark; the list adds the new row from the broadcast. */
public class CustomerAddActivity extends BaseActivity {

    EditText et_name, et_linkman, et_mobile, et_remark;
    /**
     * The account id from the intent, copied into every Customer that typed() builds.
     */
    String accid;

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
        if (v.getId() == R.id.img_common_back_other) {
            finish();
        } else if (v.getId() == R.id.btn_cust_save) {
            save();
        }
    }

    static String text(EditText v) {
        return v.getText().toString().trim();
    }

    /** The customer as typed. */
    Customer typed(String custid, String noused) {
        // The remark is not part of the Customer; it only goes to the server in the post.
        return new Customer(custid, accid, text(et_name), text(et_linkman), text(et_mobile), noused);
    }

    void save() {
        new ActionTask(this, "addcustomer", new JSONObject(), false, reply -> {
            // The reply's "msg" is taken as the new customer's id, and a new customer is always
            // sent as in use ("0").
            sendBroadcast(new Intent("action.custadd.save").putExtra("customer", typed(reply.optString("msg"), "0")));
            saved("保存成功");
        }, "custname", text(et_name),
                "linkman", text(et_linkman), "mobile", text(et_mobile), "remark", text(et_remark)).execute();
    }

    /**
     * Shared end of a save or delete: show the message, then close.
     */
    void saved(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        finish();
    }
}
