/*
 * Picker rows for member types: the type name as title, with its discount and points rate (积分比例)
 * as details.
 */
package com.pelvarel.kaidanbao.adapter;

import android.content.Context;

import com.pelvarel.kaidanbao.bean.GuestType;

import java.util.List;

public class GuestTypeHelpAdapter extends HelpAdapter<GuestType> {

    public GuestTypeHelpAdapter(Context context, List<GuestType> list) {
        super(context, list);
    }

    @Override
    String[] text(GuestType t) {
        return new String[]{t.getVtName(), "折扣：" + t.getDiscount() + "    积分比例：" + t.getCentrate()};
    }
}
