/*
 * Ware picker rows: ware number and name as title, then brand and retail price (零售价) as the detail
 * line.
 */
package com.pelvarel.kaidanbao.adapter;

import android.content.Context;

import com.pelvarel.kaidanbao.bean.WareCode;

import java.util.List;

public class WarecodeHelpAdapter extends HelpAdapter<WareCode> {

    public WarecodeHelpAdapter(Context context, List<WareCode> list) {
        super(context, list);
    }

    @Override
    String[] text(WareCode w) {
        return new String[]{w.getWareno() + "    " + w.getWarename(), w.getBrandname() + "    零售价：" + w.getRetailsale()};
    }
}
