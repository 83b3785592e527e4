/*
 * Lists one print-settings row per SettingPrinterActivity.NAMES entry, followed by a final
 * Bluetooth-printer row. A tapped row whose position is below PROGIDS.length opens
 * SettingPrinterActivity with that progid and the account's shop. Any other row opens
 * MinScanBluetoothActivity.
 */
package com.pelvarel.kaidanbao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.base.BaseActivity;
import com.pelvarel.kaidanbao.base.Constants;

/** 打印 (MineFragment's print row): each note type's print settings, then the Bluetooth printer to pair and connect. */
public class PrintActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print);
        ((TextView) findViewById(R.id.tv_common_title_other)).setText("打印");
        findViewById(R.id.img_common_back_other).setOnClickListener(this);
        // One slot more than NAMES holds the Bluetooth row: 3 names give 4 rows, the last at index
        // 3.
        String[] rows = new String[SettingPrinterActivity.NAMES.length + 1];
        for (int i = 0; i < SettingPrinterActivity.NAMES.length; i++) {
            rows[i] = SettingPrinterActivity.NAMES[i] + "打印设置";
        }
        rows[rows.length - 1] = "蓝牙打印机";
        ListView lv = (ListView) findViewById(R.id.lv_print);
        lv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        lv.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered for clicks, so every click here means back.
        onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position is used directly as the index into PROGIDS, so the PROGIDS order must
        // follow the NAMES order.
        if (position < SettingPrinterActivity.PROGIDS.length) {
            startActivity(new Intent(this, SettingPrinterActivity.class).putExtra("PROGID", SettingPrinterActivity.PROGIDS[position])
                    .putExtra("HOUSEID", Constants.houseid));
        } else {
            startActivity(new Intent(this, MinScanBluetoothActivity.class));
        }
    }
}
