package com.pelvarel.kaidanbao.activity;

import android.content.Intent;

import com.pelvarel.kaidanbao.bean.GuestType;
import com.pelvarel.kaidanbao.util.httpUtil.HttpUtils;

import org.json.JSONObject;

/**
 * Adds a member type; answers result 34 with "guestType" and broadcasts it ("action.addGuestType").
 */
public class GuestTypeAddActivity extends SimpleAddActivity {

    @Override
    String[] texts() {
        return new String[]{"新增会员类型", "类型名称", "折扣", "积分比例"};
    }

    @Override
    String post(JSONObject json, String[] v) throws Exception {
        return HttpUtils.doPostBuy("addguesttype", json.put("vtname", v[0]).put("discount", v[1]).put("centrate", v[2]), 0);
    }

    @Override
    void saved(String id, String[] v) {
        Intent it = new Intent("action.addGuestType").putExtra("guestType", new GuestType(id, v[0], v[1], v[2], "0"));
        sendBroadcast(it);
        setResult(34, it);
        finish();
    }
}
