package com.pelvarel.kaidanbao.activity;

/** CustorderhActivity's filter. */
public class CustorderhFilterActivity extends NoteFilterActivity {

    @Override
    String family() {
        return "custorderh";
    }
}
