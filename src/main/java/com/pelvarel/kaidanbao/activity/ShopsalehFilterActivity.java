/*
 * Reuses NoteFilterActivity for retail tickets. It hides the customer-name field and relabels the
 * two status buttons as unpaid and paid.
 */
package com.pelvarel.kaidanbao.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvarel.kaidanbao.R;

/** LingShouFragment's filter: dates, paid or not, ticket number. */
public class ShopsalehFilterActivity extends NoteFilterActivity {

    @Override
    String family() {
        return "shopsaleh";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retail tickets are filtered without a customer name, so the field is only hidden and
        // keeps its place in the layout.
        findViewById(R.id.et_filter_custname).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.rb_filter_open)).setText("未付款");
        ((TextView) findViewById(R.id.rb_filter_commit)).setText("已付款");
    }
}
