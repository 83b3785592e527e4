package com.pelvarel.kaidanbao.activity;

/** 批发开票: adds a wholesale note (WareouthModiActivity, started with the note, edits it). */
public class WareouthAddActivity extends NoteFormActivity {

    @Override
    String family() {
        return "wareouth";
    }

    @Override
    int progid() {
        return 1302;
    }

    @Override
    String title() {
        return "批发开票";
    }
}
