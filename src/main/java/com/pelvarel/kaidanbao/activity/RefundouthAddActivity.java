package com.pelvarel.kaidanbao.activity;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批发退库: adds a return note. With "fromloading" it starts from a dealer's return note
 * ("noteno", "buyaccid"; its customer comes with its lines), which saving marks loaded,
 * counting the list's badge down once.
 */
public class RefundouthAddActivity extends NoteFormActivity {

    private boolean fromloading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromloading = getIntent().getBooleanExtra("fromloading", false);
        if (fromloading) {
            load("buyerwareretinmlist", getIntent().getStringExtra("noteno"));
        }
    }

    @Override
    String family() {
        return "refundouth";
    }

    @Override
    int progid() {
        return 1303;
    }

    @Override
    String title() {
        return "批发退库";
    }

    @Override
    JSONObject header(JSONObject json) throws JSONException {
        return fromloading ? super.header(json).put("buynoteno", getIntent().getStringExtra("noteno"))
                .put("buyaccid", getIntent().getStringExtra("buyaccid")) : super.header(json);
    }

    @Override
    void created() {
        if (fromloading) {
            sendBroadcast(new Intent("action.refundoutadd.unreadmsg"));
        }
    }
}
