/*
 * Checks the outgoing notes list's filter screen. A start date and a note state narrow the list,
 * the choices are kept in preferences and shown again on reopening, and reset brings back every
 * note. The list and the filter run as separate activities, joined by passing the filter's result
 * to the list by hand.
 */
package com.pelvarel.kaidanbao.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.StandInTest;
import com.pelvarel.kaidanbao.bean.Wareouth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class NoteFilterActivityTest extends StandInTest {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the list's filter screen. */
    private static WareouthFilterActivity filter(WareouthActivity list) {
        list.findViewById(R.id.img_common_filter2).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        // Built from the intent the list started, so it receives the extras the list passed.
        return Robolectric.buildActivity(WareouthFilterActivity.class, started).setup().get();
    }

    private static void answer(WareouthActivity list, WareouthFilterActivity f) {
        // The list is handed the filter's result code and data under a new intent naming the
        // filter screen.
        shadowOf(list).receiveResult(new Intent(list, WareouthFilterActivity.class), shadowOf(f).getResultCode(),
                shadowOf(f).getResultIntent());
    }

    @Test
    public void filtersByDateAndStateThenResets() {
        signIn();
        WareouthActivity list = Robolectric.buildActivity(WareouthActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WareouthActivity.class)).setup().get();
        await("the list", () -> "2".equals(text(list, R.id.tv_common_showRecord)));

        WareouthFilterActivity f = filter(list);
        f.findViewById(R.id.tv_filter_start).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 11 is saved as month 12 in yyyy-MM-dd form.
        date.updateDate(2026, 11, 2);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the dialog's listener so the chosen date reaches the start field before OK.
        shadowOf(Looper.getMainLooper()).idle();
        f.findViewById(R.id.rb_filter_commit).performClick();
        f.findViewById(R.id.btn_filter_ok).performClick();
        assertEquals("2026-12-02", f.getSharedPreferences("wareouthFilter", Context.MODE_PRIVATE).getString("startdate", ""));
        answer(list, f);
        // No submitted note dates from then on, so the total drops to 0. Switching to the open
        // state then finds the one draft.
        await("no note submitted since", () -> "0".equals(text(list, R.id.tv_common_totalRecord)));

        WareouthFilterActivity again = filter(list);
        assertEquals("2026-12-02", text(again, R.id.tv_filter_start));
        again.findViewById(R.id.rb_filter_open).performClick();
        again.findViewById(R.id.btn_filter_ok).performClick();
        answer(list, again);
        await("the draft since", () -> "1".equals(text(list, R.id.tv_common_totalRecord)));
        assertEquals("XS261205001", ((Wareouth) ((ListView) list.findViewById(R.id.lv_wareinh)).getItemAtPosition(0)).getNoteno());

        WareouthFilterActivity reset = filter(list);
        reset.findViewById(R.id.btn_filter_reset).performClick();
        // Reset finishes with result code 6, and the list goes back to all notes.
        assertEquals(6, shadowOf(reset).getResultCode());
        answer(list, reset);
        await("all notes", () -> "2".equals(text(list, R.id.tv_common_totalRecord)));
    }
}
