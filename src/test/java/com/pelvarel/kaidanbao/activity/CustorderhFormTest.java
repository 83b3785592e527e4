package com.pelvarel.kaidanbao.activity;

import static com.pelvarel.kaidanbao.activity.NoteFormActivityTest.addLine;
import static com.pelvarel.kaidanbao.activity.NoteFormActivityTest.next;
import static com.pelvarel.kaidanbao.activity.NoteFormActivityTest.pick;
import static com.pelvarel.kaidanbao.activity.NoteFormActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.StandInTest;
import com.pelvarel.kaidanbao.bean.Custorderh;
import com.pelvarel.kaidanbao.bean.WareHouse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Customer orders in the note form, opened from their list: each job, the state rules, the list's receivers. */
public class CustorderhFormTest extends StandInTest {

    /**
     * Built without the program extras that the other list test passes; it waits for the three
     * seeded orders so that rows exist to open.
     */
    private CustorderhActivity list() {
        signIn();
        CustorderhActivity a = Robolectric.buildActivity(CustorderhActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CustorderhActivity.class)).setup().get();
        await("the list", () -> "3".equals(text(a, R.id.tv_common_showRecord)));
        return a;
    }

    /**
     * The form's lines load after it opens. Polling the quantity label, prefixed 数量：, tells when
     * they have arrived and also confirms which order was opened.
     */
    private CustorderhModiActivity open(CustorderhActivity list, int row, String totalamt) {
        CustorderhModiActivity form = NoteFormActivityTest.open(list, row, CustorderhModiActivity.class);
        await("its lines", () -> ("数量：" + totalamt).equals(text(form, R.id.tv_note_totalamt)));
        return form;
    }

    private static Custorderh row(Activity list, int row) {
        return (Custorderh) ((ListView) list.findViewById(R.id.lv_wareinh)).getItemAtPosition(row);
    }

    /** Taps a button that closes the form, then lets the list take the broadcast. */
    private void close(Activity form, int button) {
        form.findViewById(button).performClick();
        await("closed", form::isFinishing);
        // Idling the main looper after the form finishes is what delivers the list's broadcast;
        // without it, the rows and totals asserted next could still be the old ones.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A refusal must show exactly this toast and must leave the form open rather than finishing.
     */
    private void refused(Activity form, int button, String msg) {
        form.findViewById(button).performClick();
        await(msg, () -> msg.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
    }

    @Test
    public void refusesAnOrderWithoutLinesThenSubmitsOneWithTwo() {
        CustorderhActivity list = list();
        list.findViewById(R.id.btn_common_searchadd).performClick();
        // The add button starts the add form, which is then built from that started intent.
        CustorderhAddActivity form = next(list, shadowOf(list).getNextStartedActivity(), CustorderhAddActivity.class);
        form.findViewById(R.id.tv_note_cust).performClick();
        await("the customers", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The first customer in the dialog is picked; the test below expects it as the new order's
        // customer.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        form.findViewById(R.id.tv_note_house).performClick();
        pick(form, 4, "store", new WareHouse("白马总店", "1", 1));
        // A customer and a store alone are not enough; committing with no lines is refused.
        refused(form, R.id.btn_note_commit, "请添加商品");

        // Two lines of 5 at 120 and 2 at 90 make 600 plus 180 = 780.00, over 7 pieces.
        addLine(form, "1", "120", "5");
        addLine(form, "2", "90", "2");
        close(form, R.id.btn_note_commit);
        // The new order goes on top as submitted. The header adds its 7 pieces and 780.00 to the
        // seeded 22 and 1740.00, giving 29 and 2520.00.
        assertEquals("张记服装店", row(list, 0).getCustname());
        assertEquals("1", row(list, 0).getStatetag());
        assertEquals("780.00", row(list, 0).getTotalcurr());
        assertEquals("29", text(list, R.id.tv_totalSum));
        assertEquals("2520.00", text(list, R.id.tv_totalMoney));
    }

    @Test
    public void changesADraftsQuantityAndSubmitsIt() {
        CustorderhActivity list = list();
        CustorderhModiActivity form = open(list, 0, "12");
        // Tapping a line opens a quantity dialog whose view is the edit box.
        shadowOf((ListView) form.findViewById(R.id.lv_note_lines)).performItemClick(0);
        AlertDialog quantity = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(quantity).getView()).setText("10");
        quantity.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the form recalculate its totals after the dialog closes.
        shadowOf(Looper.getMainLooper()).idle();
        // Ten pieces at 55 make 550.00, down from 660.00 for twelve.
        assertEquals("金额：550.00", text(form, R.id.tv_note_totalcurr));
        close(form, R.id.btn_note_commit);
        // Submitting keeps the change: the header falls by 2 pieces to 20 and by 110.00 to
        // 1630.00, and the stored row holds 10.
        assertEquals("1", row(list, 0).getStatetag());
        assertEquals("20", text(list, R.id.tv_totalSum));
        assertEquals("1630.00", text(list, R.id.tv_totalMoney));
        assertEquals("10", server.db.find("custorderh", "NOTENO", "DD261206001").get("TOTALAMT"));
    }

    @Test
    public void revokesASubmittedOrder() {
        CustorderhActivity list = list();
        // Revoking the 6-piece submitted order turns it back to state 0 in place; the list keeps
        // all three rows.
        close(open(list, 1, "6"), R.id.btn_note_revoke);
        assertEquals("0", row(list, 1).getStatetag());
        assertEquals("3", text(list, R.id.tv_common_showRecord));
        assertEquals("0", server.db.find("custorderh", "NOTENO", "DD261202001").get("STATETAG"));
    }

    @Test
    public void anotherOperantsRevokedOrderLeavesTheList() {
        // When another operant owns the order, revoking removes it from this list instead. Rows
        // drop to 2, pieces fall from 22 to 16, and the oldest order moves up to position 1.
        server.db.find("custorderh", "NOTENO", "DD261202001").put("OPERANT", "李小妹");
        CustorderhActivity list = list();
        close(open(list, 1, "6"), R.id.btn_note_revoke);
        assertEquals("2", text(list, R.id.tv_common_showRecord));
        assertEquals("16", text(list, R.id.tv_totalSum));
        assertEquals("DD261120001", row(list, 1).getNoteno());
    }

    @Test
    public void completesASubmittedOrder() {
        CustorderhActivity list = list();
        // Completing sets the completed flag to 1 on both the list row and the stored row.
        close(open(list, 1, "6"), R.id.btn_note_complete);
        assertEquals(1, row(list, 1).getOverbj());
        assertEquals("1", server.db.find("custorderh", "NOTENO", "DD261202001").get("OVERBJ"));
    }

    @Test
    public void completesAndRevokesOnlyASubmittedOrderNotCompleted() {
        CustorderhActivity list = list();
        // The draft's form hides the complete button.
        assertEquals(View.GONE, open(list, 0, "12").findViewById(R.id.btn_note_complete).getVisibility());
        CustorderhModiActivity done = open(list, 2, "4");
        assertEquals(View.GONE, done.findViewById(R.id.btn_note_complete).getVisibility());
        // The 4-piece order also hides complete, and revoking it is refused with the message for
        // orders that are not submitted and open.
        refused(done, R.id.btn_note_revoke, "只能撤销已提交未完成的订单");
        CustorderhModiActivity form = open(list, 1, "6");
        // revoked elsewhere meanwhile
        server.db.find("custorderh", "NOTENO", "DD261202001").put("STATETAG", "0");
        refused(form, R.id.btn_note_complete, "只能完成已提交的订单");
        // After the refusal the list row's completed flag is still 0.
        assertEquals(0, row(list, 1).getOverbj());
    }

    @Test
    public void deletesADraft() {
        CustorderhActivity list = list();
        // Deleting the 12-piece draft drops it from the list and from the server, and takes its
        // 660.00 off to leave 1080.00.
        close(open(list, 0, "12"), R.id.btn_note_delete);
        assertEquals("2", text(list, R.id.tv_common_showRecord));
        assertEquals("1080.00", text(list, R.id.tv_totalMoney));
        assertNull(server.db.find("custorderh", "NOTENO", "DD261206001"));
    }

    @Test
    public void deletesADraftWithoutTotals() {
        // The stored totals are blanked before the list loads; deleting must still work and the
        // header money must still end at 1080.00.
        server.db.find("custorderh", "NOTENO", "DD261206001").putAll(Map.of("TOTALAMT", "", "TOTALCURR", ""));
        CustorderhActivity list = list();
        close(open(list, 0, "12"), R.id.btn_note_delete);
        assertEquals("2", text(list, R.id.tv_common_showRecord));
        assertEquals("1080.00", text(list, R.id.tv_totalMoney));
    }

    @Test
    public void filtersByDateAndStateThenResets() {
        CustorderhActivity list = list();
        list.findViewById(R.id.img_common_filter2).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        CustorderhFilterActivity f = next(list, started, CustorderhFilterActivity.class);
        f.findViewById(R.id.tv_filter_start).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 11 is the twelfth month; the saved start date
        // below shows month 12.
        date.updateDate(2026, 11, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        f.findViewById(R.id.rb_filter_commit).performClick();
        f.findViewById(R.id.btn_filter_ok).performClick();
        // The chosen start date is kept in private preferences named custorderhFilter, so the next
        // filter screen can read it.
        assertEquals("2026-12-01", f.getSharedPreferences("custorderhFilter", Context.MODE_PRIVATE).getString("startdate", ""));
        // The filter screen's result is handed to the list here; the list reloads with the date
        // and submitted-state filters only once this arrives.
        shadowOf(list).receiveResult(started, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
        // Only the submitted order falls within both filters.
        await("the submitted order since", () -> "1".equals(text(list, R.id.tv_common_totalRecord)));
        assertEquals("DD261202001", row(list, 0).getNoteno());

        list.findViewById(R.id.img_common_filter2).performClick();
        started = shadowOf(list).getNextStartedActivity();
        CustorderhFilterActivity reset = next(list, started, CustorderhFilterActivity.class);
        // Resetting sends back a result that clears the filters, so the list returns to all three
        // orders.
        reset.findViewById(R.id.btn_filter_reset).performClick();
        shadowOf(list).receiveResult(started, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        await("all orders", () -> "3".equals(text(list, R.id.tv_common_totalRecord)));
    }
}
