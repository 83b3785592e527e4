/*
 * Lists colours for HelpAdapter as two lines each: the colour name, then its number labelled 编号.
 */
package com.pelvarel.kaidanbao.adapter;

import android.content.Context;

import com.pelvarel.kaidanbao.bean.Color;

import java.util.List;

public class ColorHelpAdapter extends HelpAdapter<Color> {

    public ColorHelpAdapter(Context context, List<Color> list) {
        super(context, list);
    }

    @Override
    String[] text(Color c) {
        return new String[]{c.getColorName(), "编号：" + c.getColorNo()};
    }
}
