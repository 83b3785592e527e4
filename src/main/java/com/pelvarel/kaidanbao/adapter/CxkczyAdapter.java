package com.pelvarel.kaidanbao.adapter;

import android.content.Context;

import com.pelvarel.kaidanbao.bean.Cxkczy;

import java.util.List;

/** The stock query's rows: ware, colour and size, then the shop and the quantity. */
public class CxkczyAdapter extends HelpAdapter<Cxkczy> {

    public CxkczyAdapter(Context context, List<Cxkczy> list) {
        super(context, list);
    }

    @Override
    String[] text(Cxkczy c) {
        return new String[]{c.toString(), c.getDetail()};
    }
}
