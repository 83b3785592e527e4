/*
 * Supplies SimpleAddActivity's title, three field labels and the "addguesttype" action with its
 * three request fields, and turns the saved values into a GuestType.
 */
package com.pelvarel.kaidanbao.activity;

import android.content.Intent;

import com.pelvarel.kaidanbao.bean.GuestType;

/**
 * Adds a member type; answers result 34 with "guestType" and broadcasts it ("action.addGuestType").
 */
public class GuestTypeAddActivity extends SimpleAddActivity {

    @Override
    String[] texts() {
        return new String[]{"新增会员类型", "类型名称", "折扣", "积分比例"};
    }

    @Override
    String[] request() {
        return new String[]{"addguesttype", "vtname", "discount", "centrate"};
    }

    @Override
    boolean buy() {
        return true;
    }

    @Override
    void saved(String id, String[] v) {
        // v holds the typed values in label order: name, discount, points rate. The same intent is
        // both broadcast and set as the result.
        Intent it = new Intent("action.addGuestType").putExtra("guestType", new GuestType(id, v[0], v[1], v[2], "0"));
        sendBroadcast(it);
        setResult(34, it);
        finish();
    }
}
