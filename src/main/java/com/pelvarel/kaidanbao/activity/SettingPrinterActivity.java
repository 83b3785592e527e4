package com.pelvarel.kaidanbao.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.base.BaseActivity;
import com.pelvarel.kaidanbao.base.Constants;

import com.pelvarel.kaidanbao.util.httpUtil.ActionTask;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * A note type's print settings (extra PROGID, else chosen here) for a shop (HOUSEID, else the
 * login's): grouping of the lines, quote, print class, header and footer. Loaded with getprintcs;
 * saved with saveprintcs and in the SharedPreferences file named by the note type, which
 * MinScanBluetoothActivity reads. The settings string XXX holds grouping (hzfs), quote and print
 * class in its first three digits; the rest is kept as loaded.
 */
public class SettingPrinterActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    static final String[] PROGIDS = {"1302", "1303", "1301", "1201"};
    static final String[] NAMES = {"批发开票", "批发退库", "客户订单", "零售开单"};

    private Spinner type, hzfs, quote, fangshi;
    private EditText header, footer;
    private String progid, houseid, xxx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_printer);
        ((TextView) findViewById(R.id.tv_common_title_other)).setText("打印设置");
        findViewById(R.id.img_common_back_other).setOnClickListener(this);
        findViewById(R.id.btn_print_save).setOnClickListener(this);
        type = spinner(R.id.sp_print_type, NAMES);
        hzfs = spinner(R.id.sp_print_hzfs, "尺码明细", "颜色汇总", "款号汇总");
        quote = spinner(R.id.sp_print_quote, "打印单价", "打印原价和折扣");
        fangshi = spinner(R.id.sp_print_class, "58mm小票", "80mm小票");
        header = (EditText) findViewById(R.id.et_print_header);
        footer = (EditText) findViewById(R.id.et_print_footer);
        houseid = getIntent().getStringExtra("HOUSEID");
        if (TextUtils.isEmpty(houseid)) {
            houseid = Constants.houseid;
        }
        type.setSelection(Math.max(0, Arrays.asList(PROGIDS).indexOf(getIntent().getStringExtra("PROGID"))));
        type.setOnItemSelectedListener(this);
        load();
    }

    private Spinner spinner(int id, String... items) {
        Spinner s = (Spinner) findViewById(id);
        s.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items));
        return s;
    }

    /** Shows the chosen note type's settings. */
    private void load() {
        progid = PROGIDS[type.getSelectedItemPosition()];
        post("getprintcs", new String[]{"progid", progid, "houseid", houseid}, json -> {
            xxx = json.getString("XXX");
            if (xxx.length() <= 2) {
                xxx = "00000000000000000";
            }
            hzfs.setSelection(Math.min(2, xxx.charAt(0) - '0'));
            quote.setSelection(xxx.charAt(1) == '2' ? 1 : 0);
            fangshi.setSelection(xxx.charAt(2) == '1' ? 1 : 0);
            header.setText(json.optString("PRTHEADER"));
            footer.setText(json.optString("PRTFOOTER"));
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (!PROGIDS[position].equals(progid)) {
            load();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_common_back_other) {
            onBackPressed();
        } else if (xxx != null) {
            final String x = "" + hzfs.getSelectedItemPosition() + (quote.getSelectedItemPosition() + 1)
                    + fangshi.getSelectedItemPosition() + xxx.substring(3);
            final String h = header.getText().toString().trim(), f = footer.getText().toString().trim();
            post("saveprintcs", new String[]{"progid", progid, "houseid", houseid, "xxx", x, "prtheader", h, "prtfooter", f}, json -> {
                xxx = x;
                getSharedPreferences(progid, MODE_PRIVATE).edit().putInt("HZFS", hzfs.getSelectedItemPosition())
                        .putInt("PrintClass", fangshi.getSelectedItemPosition())
                        .putString("QUOTE", String.valueOf(quote.getSelectedItemPosition() + 1))
                        .putString("HEADER", h).putString("FOOTER", f).commit();
                Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
            });
        }
    }

    /** Posts the action with the given field pairs off the main thread; done gets an accepted reply. */
    private void post(String action, String[] fields, ActionTask.Done done) {
        new ActionTask(this, action, new JSONObject(), false, done, fields).execute();
    }
}
