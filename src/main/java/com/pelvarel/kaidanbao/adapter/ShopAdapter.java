package com.pelvarel.kaidanbao.adapter;

import android.content.Context;

import com.pelvarel.kaidanbao.bean.WareHouse;

import java.util.List;

/** Shops of ShopActivity. Works on the very list it is given. */
public class ShopAdapter extends HelpAdapter<WareHouse> {

    public ShopAdapter(Context context, List<WareHouse> list) {
        super(context, list);
    }

    @Override
    String[] text(WareHouse w) {
        return new String[]{w.getHousename() + ("1".equals(w.getNoused()) ? "（停用）" : ""), "编号：" + w.getHouseid()};
    }
}
