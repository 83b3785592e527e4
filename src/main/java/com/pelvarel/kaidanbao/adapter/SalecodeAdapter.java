/*
 * Rows for Salecode items: getSalename as the title, and getSaleid labelled 编号 as the detail line.
 */
package com.pelvarel.kaidanbao.adapter;

import android.content.Context;

import com.pelvarel.kaidanbao.bean.Salecode;

import java.util.List;

public class SalecodeAdapter extends HelpAdapter<Salecode> {

    public SalecodeAdapter(Context context, List<Salecode> list) {
        super(context, list);
    }

    @Override
    String[] text(Salecode s) {
        return new String[]{s.getSalename(), "编号：" + s.getSaleid()};
    }
}
