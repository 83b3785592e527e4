/*
 * Points NoteFilterActivity's filter at the refundouth note family.
 */
package com.pelvarel.kaidanbao.activity;

/** RefundouthActivity's filter. */
public class RefundouthFilterActivity extends NoteFilterActivity {

    @Override
    String family() {
        return "refundouth";
    }
}
