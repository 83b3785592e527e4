package com.pelvarel.kaidanbao.activity;

/** WareouthActivity's filter. */
public class WareouthFilterActivity extends NoteFilterActivity {

    /**
     * Points NoteFilterActivity's filter at the wareouth note family.
     */
    @Override
    String family() {
        return "wareouth";
    }
}
