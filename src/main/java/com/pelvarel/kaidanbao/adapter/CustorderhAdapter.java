/*
 * Lists customer order headers through NoteAdapter; a row gets the 已完成 mark when over returns
 * true, that is when the order's overbj is 1.
 */
package com.pelvarel.kaidanbao.adapter;

import android.content.Context;

import com.pelvarel.kaidanbao.bean.Custorderh;

import java.util.List;

/**
 * Customer orders; a completed order is marked so.
 */
public class CustorderhAdapter extends NoteAdapter<Custorderh> {

    public CustorderhAdapter(Context context, List<Custorderh> list) {
        super(context, list);
    }

    /**
     * Sets the flag on the listed object itself and redraws.
     */
    public void updateOverbjState(int position, int overbj) {
        ((Custorderh) getItem(position)).setOverbj(overbj);
        notifyDataSetChanged();
    }

    @Override
    boolean over(Custorderh note) {
        return note.getOverbj() == 1;
    }
}
