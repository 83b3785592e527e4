package com.pelvarel.kaidanbao.activity;

/** CustorderhActivity's filter. */
public class CustorderhFilterActivity extends NoteFilterActivity {

    @Override
    String family() {
        return "custorderh";
    }

    /** The orders list reloads all orders on 7. */
    @Override
    int resetResult() {
        return 7;
    }
}
