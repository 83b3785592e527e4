/*
 * Size picker rows: the size name as the title and its number, labelled 编号, as the detail line.
 */
package com.pelvarel.kaidanbao.adapter;

import android.content.Context;

import com.pelvarel.kaidanbao.bean.Size;

import java.util.List;

public class SizeHelpAdapter extends HelpAdapter<Size> {

    public SizeHelpAdapter(Context context, List<Size> list) {
        super(context, list);
    }

    @Override
    String[] text(Size s) {
        return new String[]{s.getSizeName(), "编号：" + s.getSizeNum()};
    }
}
