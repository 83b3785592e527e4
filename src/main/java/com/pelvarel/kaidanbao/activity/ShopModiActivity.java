/*
 * Opens ShopAddActivity's form on an existing shop and shows the in-use checkbox and the delete
 * button. It first loads the full shop with getwarehouse. Saving sends savewarehouse and
 * broadcasts the edited WareHouse with the list position, the in-use flag it was loaded with and
 * the list's in-use filter. Deleting asks for confirmation, sends delwarehouse and broadcasts only
 * the position. The "warehouse" extra must be present, because its houseid drives every request.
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
import com.pelvarel.kaidanbao.bean.WareHouse;
import com.pelvarel.kaidanbao.util.httpUtil.ActionTask;

import org.json.JSONObject;

/** Edits or deletes the shop tapped in the list; the list updates the row from the broadcast. */
public class ShopModiActivity extends ShopAddActivity {

    private CheckBox cb_noused;
    private WareHouse warehouse;
    /**
     * This is the row's index in the caller's list, or -1 when the extra is absent. It is sent
     * back unchanged in both the save and the delete broadcasts.
     */
    private int position;
    /**
     * nousedfilter is passed through untouched. oldnoused stays null until an accepted
     * getwarehouse reply sets it, so it also signals whether the load succeeded.
     */
    private String nousedfilter, oldnoused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super builds the add form and wires the back and save clicks; the title is then
        // overwritten for editing.
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_common_title_other)).setText("修改店铺");
        Intent it = getIntent();
        position = it.getIntExtra("position", -1);
        warehouse = (WareHouse) it.getSerializableExtra("warehouse");
        nousedfilter = it.getStringExtra("nousedfilter");
        cb_noused = (CheckBox) findViewById(R.id.cb_shop_noused);
        cb_noused.setVisibility(View.VISIBLE);
        findViewById(R.id.btn_shop_delete).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_shop_delete).setOnClickListener(this);
        // the list row carries no address, phone or in-use flag: the whole shop is loaded; without
        // the in-use flag the list could not place a saved row, so a failed load closes the screen
        new ActionTask(this, "getwarehouse", new JSONObject(), false, reply -> {
            et_name.setText(reply.optString("HOUSENAME"));
            et_address.setText(reply.optString("ADDRESS"));
            et_tel.setText(reply.optString("TEL"));
            oldnoused = reply.optString("NOUSED");
            cb_noused.setChecked("1".equals(oldnoused));
        }, "houseid", warehouse.getHouseid()) {
            // oldnoused is checked only after super.onPostExecute has run, which is where an
            // accepted reply reaches the callback above. A null value at this point therefore
            // means the load did not succeed.
            @Override
            protected void onPostExecute(JSONObject reply) {
                super.onPostExecute(reply);
                if (oldnoused == null) {
                    finish();
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        // Every click other than delete, including back and save, goes to ShopAddActivity's
        // handler. Its save() call lands in the override below.
        if (v.getId() != R.id.btn_shop_delete) {
            super.onClick(v);
            return;
        }
        new AlertDialog.Builder(this).setMessage("确定删除该店铺吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        new ActionTask(ShopModiActivity.this, "delwarehouse", new JSONObject(), false, reply -> {
                            // The list removes the row by position alone, so no WareHouse travels
                            // with the delete broadcast.
                            sendBroadcast(new Intent("action.shopmodi.delete").putExtra("position", position));
                            saved("删除成功");
                        }, "houseid", warehouse.getHouseid()).execute();
                    }
                }).setNegativeButton("取消", null).show();
    }

    @Override
    void save() {
        // The id and the selbj value come from the shop that was passed in. Only the name and the
        // checkbox are taken from the form, and a checked box means noused "1".
        final WareHouse saved = new WareHouse(CustomerAddActivity.text(et_name), warehouse.getHouseid(), warehouse.getSelbj());
        saved.setNoused(cb_noused.isChecked() ? "1" : "0");
        new ActionTask(this, "savewarehouse", new JSONObject(), false, reply -> {
            // oldnoused and nousedfilter travel with the edited row so the list has what it needs
            // to place the row after a change of the in-use state.
            sendBroadcast(new Intent("action.shopmodi.save").putExtra("warehouse", saved).putExtra("position", position)
                    .putExtra("oldnoused", oldnoused).putExtra("nousedfilter", nousedfilter));
            saved("保存成功");
        }, "houseid", warehouse.getHouseid(),
                "housename", saved.getHousename(), "address", CustomerAddActivity.text(et_address),
                "tel", CustomerAddActivity.text(et_tel), "noused", saved.getNoused()).execute();
    }
}
