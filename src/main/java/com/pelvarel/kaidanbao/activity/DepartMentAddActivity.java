/*
 * Supplies SimpleAddActivity's title and label, the "adddepartment" action with its "dptname"
 * field, and what to do with the new id.
 */
package com.pelvarel.kaidanbao.activity;

import android.content.Intent;

import com.pelvarel.kaidanbao.bean.Salecode;

/**
 * Adds a sales department; answers result 7 with "depart" and broadcasts it ("AddSalecode").
 */
public class DepartMentAddActivity extends SimpleAddActivity {

    @Override
    String[] texts() {
        return new String[]{"新增销售部门", "部门名称"};
    }

    @Override
    String[] request() {
        return new String[]{"adddepartment", "dptname"};
    }

    @Override
    void saved(String id, String[] v) {
        // v[0] is the typed department name; the same Salecode goes into both the broadcast and
        // the result.
        Salecode salecode = new Salecode(id, v[0], 0);
        sendBroadcast(new Intent("AddSalecode").putExtra("salecode", salecode));
        setResult(7, new Intent().putExtra("depart", salecode));
        finish();
    }
}
