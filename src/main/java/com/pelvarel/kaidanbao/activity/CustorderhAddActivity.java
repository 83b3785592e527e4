/*
 * Fills NoteFormActivity's hooks for customer orders: the family, program number and title, the
 * order opened from the list, the print extra and the broadcasts. opened() keeps the order's
 * overbj, and custorderh() rebuilds an order from the form's note plus that overbj. print and tell
 * both send that rebuilt order.
 */
package com.pelvarel.kaidanbao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.bean.Custorderh;
import com.pelvarel.kaidanbao.bean.Wareouth;

/**
 * 客户订单: adds a customer order in the note form (CustorderhModiActivity, started with the order,
 * edits it); a submitted order not yet completed can be completed.
 */
public class CustorderhAddActivity extends NoteFormActivity {

    /**
     * Set by opened() from the list's order; it stays 0 when no order was passed.
     */
    private int overbj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The complete button shows only when editing an order whose statetag is "1" and whose
        // overbj is 0.
        if (modi && "1".equals(note.getStatetag()) && overbj == 0) {
            findViewById(R.id.btn_note_complete).setVisibility(View.VISIBLE);
        }
    }

    @Override
    String family() {
        return "custorderh";
    }

    @Override
    int progid() {
        return 1301;
    }

    @Override
    String title() {
        return "客户订单";
    }

    /** The list's Custorderh, the form's note. */
    @Override
    Wareouth opened() {
        Custorderh c = (Custorderh) getIntent().getSerializableExtra("custorderh");
        if (c == null) {
            // No "custorderh" extra means a new order.
            return null;
        }
        overbj = c.getOverbj();
        return c;
    }

    /** The form's note as the list's Custorderh. */
    private Custorderh custorderh() {
        Custorderh c = new Custorderh(note.getNoteid(), note.getNoteno(), note.getAccid(), note.getNotedate(),
                note.getOperant(), note.getStatetag(), note.getTotalamt(), note.getTotalcurr(), note.getCustname());
        c.setOverbj(overbj);
        return c;
    }

    @Override
    Intent print(Intent intent) {
        return intent.putExtra("CUSTORDER", custorderh());
    }

    @Override
    void tell(String event) {
        Custorderh c = custorderh();
        // Example: completing an edited order sends the action "action.custorderhmodi.complete"
        // with overbj 1. Any other event keeps the stored overbj.
        c.setOverbj(event.equals("complete") ? 1 : overbj);
        sendBroadcast(new Intent("action.custorderh" + (modi ? "modi." : "add.") + event).putExtra("custorderh", c)
                .putExtra("position", position).putExtra("operant", note.getOperant()).putExtra("overbj", c.getOverbj())
                .putExtra("totalamt", note.getTotalamt()).putExtra("totalcurr", note.getTotalcurr()));
    }
}
