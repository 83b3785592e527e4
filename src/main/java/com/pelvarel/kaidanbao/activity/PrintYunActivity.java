/*
 * Lets the user send one note to background printing. The spinner offers the four note types in
 * SettingPrinterActivity.NAMES. The print button reads the note number and the printer-id field,
 * then hands them to BgPrintUtil together with the chosen type's program id and the login's shop.
 */
package com.pelvarel.kaidanbao.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.base.BaseActivity;
import com.pelvarel.kaidanbao.base.Constants;
import com.pelvarel.kaidanbao.util.BgPrintUtil;

/** 后台打印 (ResUtil's 1022): sends a note, by type and number, to the background print service at Constants.prtserip. */
public class PrintYunActivity extends BaseActivity {

    /**
     * Its positions line up with SettingPrinterActivity.PROGIDS because NAMES and PROGIDS share
     * one order, so onClick maps the selected position straight back to a program id.
     */
    private Spinner type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_yun);
        // A caller may name the screen through the "progname" extra; when the extra is absent or
        // empty, the title falls back to 后台打印.
        String title = getIntent().getStringExtra("progname");
        ((TextView) findViewById(R.id.tv_common_title_other)).setText(TextUtils.isEmpty(title) ? "后台打印" : title);
        findViewById(R.id.img_common_back_other).setOnClickListener(this);
        findViewById(R.id.btn_yun_print).setOnClickListener(this);
        type = (Spinner) findViewById(R.id.sp_yun_type);
        type.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, SettingPrinterActivity.NAMES));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_common_back_other) {
            onBackPressed();
            return;
        }
        // The note number is trimmed and upper-cased, so " ab12 " is sent as "AB12". Only an empty
        // result is refused.
        String noteno = ((EditText) findViewById(R.id.et_yun_noteno)).getText().toString().trim().toUpperCase();
        if (noteno.isEmpty()) {
            Toast.makeText(this, "请输入单据号", Toast.LENGTH_SHORT).show();
            return;
        }
        // Every PROGIDS entry is made of digits, so parseInt gets a number. For example, the
        // second item, 批发退库, sends 1303. The printer id is passed only trimmed.
        new BgPrintUtil(this, Integer.parseInt(SettingPrinterActivity.PROGIDS[type.getSelectedItemPosition()]), noteno,
                ((EditText) findViewById(R.id.et_yun_prtid)).getText().toString().trim(), Constants.houseid).sendDataToBgPrinter();
    }
}
