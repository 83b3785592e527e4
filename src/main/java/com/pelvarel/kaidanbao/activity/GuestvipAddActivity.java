/*
 * Collects a new member's name, mobile, card number and the type picked through the base screen,
 * posts them with the action held in saveAction, and turns a successful reply into a Guestvip
 * built from the form. The reply either goes back to the member picker as a result or goes out as
 * a broadcast, and the screen then closes. GuestvipModiActivity reuses this form by changing
 * saveAction and guestid.
 */
package com.pelvarel.kaidanbao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.bean.Guestvip;

import org.json.JSONObject;

/**
 * Adds a member (name, mobile, card number, type) and broadcasts it ("action_addVIP"); opened from
 * the member picker (isFromHelp) it answers result 35 with "guestvip" instead.
 */
public class GuestvipAddActivity extends GuestvipBaseActivity {

    EditText et_name, et_mobile, et_vipno;
    /**
     * Fields rather than constants, so a subclass can send another action and an existing member's
     * id through the same save click.
     */
    String saveAction = "addguestvip", guestid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setup(R.layout.activity_guestvip_add, "新增会员");
        et_name = (EditText) findViewById(R.id.et_guestvip_name);
        et_mobile = (EditText) findViewById(R.id.et_guestvip_mobile);
        et_vipno = (EditText) findViewById(R.id.et_guestvip_vipno);
        findViewById(R.id.btn_guestvip_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_guestvip_save) {
            // The fields go as alternating name/value pairs; vtid stays as the base class set it
            // until a type is picked.
            post(saveAction, "guestid", guestid, "guestname", text(et_name), "mobile", text(et_mobile),
                    "vipno", text(et_vipno), "vtid", vtid);
        } else {
            super.onClick(v);
        }
    }

    /** The member as the form shows it. */
    Guestvip member(String id) {
        // The type's name, id and discount come from the base screen's onActivityResult, so they
        // reflect the last type picked here.
        Guestvip vip = new Guestvip(id, text(et_name), text(et_mobile), text(tv_type), text(et_vipno));
        vip.setVtid(vtid);
        vip.setDiscount(discount);
        return vip;
    }

    @Override
    void done(String action, JSONObject json) {
        // The new member's id is the reply's msg; optString gives "" when msg is absent.
        Intent it = new Intent("action_addVIP").putExtra("guestvip", member(json.optString("msg")));
        // A caller that set isFromHelp gets result 35 with the same intent; every other caller
        // hears of the member only through the broadcast.
        if (getIntent().getBooleanExtra("isFromHelp", false)) {
            setResult(35, it);
        } else {
            sendBroadcast(it);
        }
        finish();
    }
}
