/*
 * Collects a shop's name, address and phone and posts them as addwarehouse. On an accepted reply
 * it builds a WareHouse from the name and the new id, broadcasts it and closes the screen.
 * ShopModiActivity reuses this layout, the three fields, the click handling and the save and saved
 * steps.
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
import com.pelvarel.kaidanbao.bean.WareHouse;
import com.pelvarel.kaidanbao.util.httpUtil.ActionTask;

import org.json.JSONObject;

/** Adds a shop: name, address, phone; the list adds the new row from the broadcast. */
public class ShopAddActivity extends BaseActivity {

    /**
     * These fields are package-visible so ShopModiActivity can fill them from the loaded shop and
     * read them back when saving.
     */
    EditText et_name, et_address, et_tel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_edit);
        ((TextView) findViewById(R.id.tv_common_title_other)).setText("新增店铺");
        et_name = (EditText) findViewById(R.id.et_shop_name);
        et_address = (EditText) findViewById(R.id.et_shop_address);
        et_tel = (EditText) findViewById(R.id.et_shop_tel);
        findViewById(R.id.img_common_back_other).setOnClickListener(this);
        findViewById(R.id.btn_shop_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_common_back_other) {
            finish();
        } else if (v.getId() == R.id.btn_shop_save) {
            save();
        }
    }

    /**
     * The name is read once into housename, so the reply callback builds the row from the same
     * text that was sent with the request.
     */
    void save() {
        final String housename = CustomerAddActivity.text(et_name);
        new ActionTask(this, "addwarehouse", new JSONObject(), false, reply -> {
            // The reply's "msg" carries the new shop's id. A new shop is always created in use,
            // with noused set to "0".
            WareHouse warehouse = new WareHouse(housename, reply.optString("msg"), 1);
            warehouse.setNoused("0");
            sendBroadcast(new Intent("action.shopadd.save").putExtra("warehouse", warehouse));
            saved("保存成功");
        }, "housename", housename,
                "address", CustomerAddActivity.text(et_address), "tel", CustomerAddActivity.text(et_tel)).execute();
    }

    /**
     * Both the save path and ShopModiActivity's delete path end here: a toast, then finish.
     */
    void saved(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        finish();
    }
}
