package com.pelvarel.kaidanbao.adapter;

import android.content.Context;

import com.pelvarel.kaidanbao.bean.Wareouth;

import java.util.List;

/**
 * Retail tickets of LingShouFragment: the rows and list work of WareouthAdapter.
 */
public class ShopsalehAdapter extends WareouthAdapter {

    public ShopsalehAdapter(Context context, List<Wareouth> list) {
        super(context, list);
    }

    /** A ticket shows its shop, also one that has a member. */
    @Override
    String name(Wareouth note) {
        return note.getHousename();
    }
}
