/*
 * Picker rows for suppliers: the supplier name as title, its number (编号) and discount as details.
 */
package com.pelvarel.kaidanbao.adapter;

import android.content.Context;

import com.pelvarel.kaidanbao.bean.Provide;

import java.util.List;

public class ProvideHelpAdapter extends HelpAdapter<Provide> {

    public ProvideHelpAdapter(Context context, List<Provide> list) {
        super(context, list);
    }

    @Override
    String[] text(Provide p) {
        return new String[]{p.getProvname(), "编号：" + p.getProvid() + "    折扣：" + p.getDiscount()};
    }
}
