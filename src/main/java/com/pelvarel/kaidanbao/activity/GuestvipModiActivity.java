/*
 * Reuses the add form for an existing member: it switches the save action to saveguestvip, takes
 * guestid from the extras, shows the delete button and asks the server for the member. done()
 * handles three replies. getguestvip fills the form and keeps the screen open. A save returns
 * result 5 with the member and its list position. A delete returns result 6 with the position.
 */
package com.pelvarel.kaidanbao.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvarel.kaidanbao.R;

import org.json.JSONObject;

/**
 * A member of the list (extras position, guestid, isnewvip), loaded from the server: save answers
 * result 5 with "guestvip" and "position", delete (confirmed) result 6 with "position".
 */
public class GuestvipModiActivity extends GuestvipAddActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // a new member (vtid 0) still needs a type
        ((TextView) findViewById(R.id.tv_common_title_other))
                .setText(getIntent().getBooleanExtra("isnewvip", false) ? "新会员资料" : "会员资料");
        // Set after super.onCreate has wired the save button; the click reads saveAction at that
        // moment, so it posts saveguestvip.
        saveAction = "saveguestvip";
        guestid = getIntent().getStringExtra("guestid");
        // The delete button only becomes visible on this screen; the add screen never sets it
        // visible.
        View delete = findViewById(R.id.btn_guestvip_del);
        delete.setVisibility(View.VISIBLE);
        delete.setOnClickListener(this);
        // The reply reaches done() under "getguestvip" and fills the fields the user then edits.
        post("getguestvip", "guestid", guestid);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_guestvip_del) {
            // Nothing is posted until the dialog's confirm button; cancel only closes the dialog.
            new AlertDialog.Builder(this).setMessage("确定删除该会员吗？")
                    .setPositiveButton("确定", (d, which) -> post("delguestvip", "guestid", guestid))
                    .setNegativeButton("取消", null).show();
        } else {
            super.onClick(v);
        }
    }

    @Override
    void done(String action, JSONObject json) {
        // Loading fills the form and returns early, so no result is set and the screen stays open.
        if (action.equals("getguestvip")) {
            et_name.setText(json.optString("GUESTNAME"));
            et_mobile.setText(json.optString("MOBILE"));
            et_vipno.setText(json.optString("VIPNO"));
            vtid = json.optString("VTID");
            tv_type.setText(json.optString("VTNAME"));
            return;
        }
        // The list position comes from the extras and defaults to 0, so the list knows which row
        // to replace or remove.
        Intent it = new Intent().putExtra("position", getIntent().getIntExtra("position", 0));
        if (action.equals("saveguestvip")) {
            // Uses the id from the extras; a save reply's msg is not read here.
            setResult(5, it.putExtra("guestvip", member(guestid)));
        } else {
            // Any other action, which here is only delguestvip, answers 6 with just the position.
            setResult(6, it);
        }
        finish();
    }
}
