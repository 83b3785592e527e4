/*
 * Shop picker rows: shop name and number only, with no （停用） mark for a disabled shop, unlike
 * ShopAdapter.
 */
package com.pelvarel.kaidanbao.adapter;

import android.content.Context;

import com.pelvarel.kaidanbao.bean.WareHouse;

import java.util.List;

public class ShopHelpAdapter extends HelpAdapter<WareHouse> {

    public ShopHelpAdapter(Context context, List<WareHouse> list) {
        super(context, list);
    }

    @Override
    String[] text(WareHouse w) {
        return new String[]{w.getHousename(), "编号：" + w.getHouseid()};
    }
}
