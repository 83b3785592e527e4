/*
 * Picker rows for retail members: name and member type as title, card number and mobile as
 * details.
 */
package com.pelvarel.kaidanbao.adapter;

import android.content.Context;

import com.pelvarel.kaidanbao.bean.GuestvipHelp;

import java.util.List;

public class GuestvipHelpAdapter extends HelpAdapter<GuestvipHelp> {

    public GuestvipHelpAdapter(Context context, List<GuestvipHelp> list) {
        super(context, list);
    }

    @Override
    String[] text(GuestvipHelp v) {
        return new String[]{v.getGuestname() + "    " + v.getVtname(), "卡号：" + v.getVipno() + "    手机：" + v.getMobile()};
    }
}
