/*
 * Lists brands for HelpAdapter as two lines each: the brand name, then its id labelled 编号.
 */
package com.pelvarel.kaidanbao.adapter;

import android.content.Context;

import com.pelvarel.kaidanbao.bean.Brand;

import java.util.List;

public class BrandAdapter extends HelpAdapter<Brand> {

    public BrandAdapter(Context context, List<Brand> list) {
        super(context, list);
    }

    @Override
    String[] text(Brand b) {
        return new String[]{b.getBrandName(), "编号：" + b.getBrandId()};
    }
}
