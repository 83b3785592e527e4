/*
 * Reuses the add form through CustomerAddActivity's onCreate, then shows the disable checkbox and
 * the delete button. It loads the full customer with "getcustomer" to fill the fields. Delete asks
 * for confirmation before posting "delcustomer", and save replaces the add post with
 * "savecustomer". Each reply callback broadcasts the list position that was passed in, then goes
 * through saved() to toast and close.
 */
package com.pelvarel.kaidanbao.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.bean.Customer;
import com.pelvarel.kaidanbao.util.httpUtil.ActionTask;

import org.json.JSONObject;

/** Edits or deletes the customer tapped in the list; the list updates the row from the broadcast. */
public class CustomerModiActivity extends CustomerAddActivity {

    private CheckBox cb_noused;
    private Customer customer;
    private int position;
    private String nousedfilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent sets the layout, the fields, the add title and the back and save listeners;
        // the title is then replaced here.
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_common_title_other)).setText("修改客户");
        Intent it = getIntent();
        // -1 when the list passed no position; it is sent back unchanged in both broadcasts.
        position = it.getIntExtra("position", -1);
        customer = (Customer) it.getSerializableExtra("customer");
        nousedfilter = it.getStringExtra("nousedfilter");
        cb_noused = (CheckBox) findViewById(R.id.cb_cust_noused);
        cb_noused.setVisibility(View.VISIBLE);
        findViewById(R.id.btn_cust_delete).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_cust_delete).setOnClickListener(this);
        // the list row lacks the remark: the whole customer is loaded
        new ActionTask(this, "getcustomer", new JSONObject(), false, reply -> {
            et_name.setText(reply.optString("CUSTNAME"));
            et_linkman.setText(reply.optString("LINKMAN"));
            et_mobile.setText(reply.optString("MOBILE"));
            et_remark.setText(reply.optString("REMARK"));
            // Only "1" ticks the checkbox; any other NOUSED value, a missing one included, leaves
            // the customer in use.
            cb_noused.setChecked("1".equals(reply.optString("NOUSED")));
        }, "custid", customer.getCustid()).execute();
    }

    @Override
    public void onClick(View v) {
        // Back and save fall through to the parent, whose save call reaches the override below.
        if (v.getId() != R.id.btn_cust_delete) {
            super.onClick(v);
            return;
        }
        new AlertDialog.Builder(this).setMessage("确定删除该客户吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        new ActionTask(CustomerModiActivity.this, "delcustomer", new JSONObject(), false, reply -> {
                            sendBroadcast(new Intent("action.custmodi.delete").putExtra("position", position));
                            saved("删除成功");
                        }, "custid", customer.getCustid()).execute();
                    }
                }).setNegativeButton("取消", null).show();
    }

    @Override
    void save() {
        // typed() takes accid from this screen's intent, so it is replaced at once by the
        // customer's own accid. The local named saved does not hide the method saved(): Java keeps
        // variables and methods apart, so the call in the callback still toasts and closes.
        final Customer saved = typed(customer.getCustid(), cb_noused.isChecked() ? "1" : "0");
        saved.setAccid(customer.getAccid());
        new ActionTask(this, "savecustomer", new JSONObject(), false, reply -> {
            sendBroadcast(new Intent("action.custmodi.save").putExtra("customer", saved).putExtra("position", position)
                    .putExtra("oldnoused", customer.getNoused()).putExtra("nousedfilter", nousedfilter));
            saved("保存成功");
        }, "custid", customer.getCustid(),
                "custname", saved.getCustname(), "linkman", saved.getLinkman(), "mobile", saved.getMobile(),
                "remark", text(et_remark), "noused", saved.getNoused()).execute();
    }
}
