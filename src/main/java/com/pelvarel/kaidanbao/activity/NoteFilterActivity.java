package com.pelvarel.kaidanbao.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.base.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * A note list's filter: a date range (kept in the list's SharedPreferences "&lt;family&gt;Filter" as
 * startdate/enddate), the state, a customer name and a note number. Answers 3 with "listFilter"
 * (request field, value pairs) and "statetag" (2 all, 0 not submitted, 1 submitted); a reset
 * answers resetResult().
 */
public abstract class NoteFilterActivity extends BaseActivity {

    /** The list's family, e.g. "wareouth". */
    abstract String family();

    private SharedPreferences sp;

    /** The answer to a reset, on which the list reloads all its notes. */
    int resetResult() {
        return 6;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_filter);
        ((TextView) findViewById(R.id.tv_common_title_other)).setText("筛选");
        sp = getSharedPreferences(family() + "Filter", MODE_PRIVATE);
        text(R.id.tv_filter_start).setText(sp.getString("startdate", ""));
        text(R.id.tv_filter_end).setText(sp.getString("enddate", ""));
        for (int id : new int[]{R.id.img_common_back_other, R.id.tv_filter_start, R.id.tv_filter_end,
                R.id.btn_filter_reset, R.id.btn_filter_ok}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    private TextView text(int id) {
        return (TextView) findViewById(id);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_filter_start || id == R.id.tv_filter_end) {
            final TextView tv = (TextView) v;
            Calendar c = Calendar.getInstance();
            new DatePickerDialog(this, (view, y, m, d) -> tv.setText(String.format(Locale.CHINA, "%d-%02d-%02d", y, m + 1, d)),
                    c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
        } else if (id == R.id.btn_filter_reset) {
            sp.edit().clear().commit();
            setResult(resetResult());
            finish();
        } else if (id == R.id.btn_filter_ok) {
            String start = text(R.id.tv_filter_start).getText().toString();
            String end = text(R.id.tv_filter_end).getText().toString();
            sp.edit().putString("startdate", start).putString("enddate", end).commit();
            // the dates go as pairs too: the list's own dates are those of its last search
            ArrayList<String[]> listFilter = new ArrayList<>(Arrays.asList(new String[][]{{"mindate", start},
                    {"maxdate", end}, {"custname", text(R.id.et_filter_custname).getText().toString().trim()},
                    {"noteno", text(R.id.et_filter_noteno).getText().toString().trim()}}));
            int checked = ((RadioGroup) findViewById(R.id.rg_filter_state)).getCheckedRadioButtonId();
            int statetag = checked == R.id.rb_filter_open ? 0 : checked == R.id.rb_filter_commit ? 1 : 2;
            setResult(3, new Intent().putExtra("listFilter", listFilter).putExtra("statetag", statetag));
            finish();
        } else {
            finish();
        }
    }
}
