/*
 * Restores the last name, mobile and type from the "VIP_TYPE" preferences, and the birthday window
 * from the srdays extra. OK stores the name, mobile, type id and type label, then returns them
 * with srdays as result 7. Clear empties the form and the stored choices but leaves the screen
 * open. The days value is never stored, so it returns only through the caller's extra.
 */
package com.pelvarel.kaidanbao.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pelvarel.kaidanbao.R;

import java.util.ArrayList;

/**
 * Filters the member list by name, mobile, type and birthday within N days (extra srdays, -1 for
 * none): result 7 with the "listFilter" pairs and "srdays"; remembers its choices in "VIP_TYPE".
 */
public class GuestvipFilterActivity extends GuestvipBaseActivity {

    private EditText et_name, et_mobile, et_days;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setup(R.layout.activity_guestvip_filter, "会员筛选");
        et_name = (EditText) findViewById(R.id.et_filter_name);
        et_mobile = (EditText) findViewById(R.id.et_filter_mobile);
        et_days = (EditText) findViewById(R.id.et_filter_days);
        findViewById(R.id.btn_filter_clear).setOnClickListener(this);
        findViewById(R.id.btn_filter_ok).setOnClickListener(this);
        sp = getSharedPreferences("VIP_TYPE", MODE_PRIVATE);
        et_name.setText(sp.getString("guestname", ""));
        et_mobile.setText(sp.getString("mobile", ""));
        // The hidden type id is restored next to its label, so OK returns the same type without a
        // new pick.
        vtid = sp.getString("vtid", "");
        tv_type.setText(sp.getString("vtname", ""));
        int srdays = getIntent().getIntExtra("srdays", -1);
        // A negative value such as the default -1 shows an empty box, which OK turns back into -1.
        et_days.setText(srdays < 0 ? "" : String.valueOf(srdays));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_filter_clear:
                et_name.setText("");
                et_mobile.setText("");
                et_days.setText("");
                tv_type.setText("");
                vtid = "";
                // The screen stays open, so a following OK returns empty filters and -1 days.
                sp.edit().clear().commit();
                break;
            case R.id.btn_filter_ok:
                // An empty box gives -1, and "7" gives 7.
                int srdays = text(et_days).isEmpty() ? -1 : Integer.parseInt(text(et_days));
                ArrayList<String[]> listFilter = new ArrayList<>();
                // The type label is stored only to refill tv_type next time; it is not a filter
                // pair.
                SharedPreferences.Editor editor = sp.edit().putString("vtname", text(tv_type));
                // Each pair goes both into the request filter and into the preferences under the
                // same key, which is the key onCreate reads back.
                for (String[] pair : new String[][]{{"guestname", text(et_name)}, {"mobile", text(et_mobile)}, {"vtid", vtid}}) {
                    listFilter.add(pair);
                    editor.putString(pair[0], pair[1]);
                }
                editor.commit();
                // Added after the commit, so srdays is sent as a filter pair but never stored.
                listFilter.add(new String[]{"srdays", String.valueOf(srdays)});
                // srdays goes twice: as a string in the pair list and as an int extra.
                setResult(7, new Intent().putExtra("listFilter", listFilter).putExtra("srdays", srdays));
                finish();
                break;
            default:
                super.onClick(v);
        }
    }
}
