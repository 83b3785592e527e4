package com.pelvarel.kaidanbao.adapter;

import android.content.Context;

import com.pelvarel.kaidanbao.bean.Wareouth;

import java.util.List;

/**
 * Wholesale out and return notes (also the dealer notes of RefundouthActivity's dialog, whose
 * list may be null).
 */
public class WareouthAdapter extends NoteAdapter<Wareouth> {

    public WareouthAdapter(Context context, List<Wareouth> list) {
        super(context, list);
    }
}
