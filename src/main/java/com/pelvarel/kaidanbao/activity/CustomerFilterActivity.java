/*
 * Collects the filter fields and the chosen use state and hands them back as RESULT_OK extras. The
 * back button closes without setting a result, so the caller sees RESULT_CANCELED and gets no
 * filter.
 */
package com.pelvarel.kaidanbao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.base.BaseActivity;

/** Filter of the customer list: name, contact, mobile, remark and in use ("0"), disabled ("1") or all ("2"). */
public class CustomerFilterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_filter);
        ((TextView) findViewById(R.id.tv_common_title_other)).setText("客户筛选");
        findViewById(R.id.img_common_back_other).setOnClickListener(this);
        findViewById(R.id.btn_cust_query).setOnClickListener(this);
    }

    /**
     * Reads an EditText by id, trimmed, so a field holding only spaces returns "".
     */
    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_common_back_other:
                finish();
                break;
            case R.id.btn_cust_query:
                // The disabled button wins over all; when neither button is checked, the filter
                // falls back to "0", in use.
                String nousedfilter = ((RadioButton) findViewById(R.id.rb_cust_noused)).isChecked() ? "1"
                        : ((RadioButton) findViewById(R.id.rb_cust_all)).isChecked() ? "2" : "0";
                // All five extras are always set, empty strings included.
                setResult(RESULT_OK, new Intent().putExtra("custname", text(R.id.et_cust_name))
                        .putExtra("linkman", text(R.id.et_cust_linkman)).putExtra("mobile", text(R.id.et_cust_mobile))
                        .putExtra("remark", text(R.id.et_cust_remark)).putExtra("nousedfilter", nousedfilter));
                finish();
                break;
        }
    }
}
