/*
 * Drives the wholesale note form opened from the outgoing and return lists against the test
 * server. It covers adding and editing lines with customer discounts, saving, submitting, revoking
 * and deleting notes, refusals when the note's state has changed on the server, loading a dealer's
 * return, and entering charges. Pickers are never run: pick() answers the form's last started
 * intent directly, so each click that opens a picker must come just before its pick(). After a
 * form finishes, the main looper is idled so the list applies the change before its rows and
 * totals are read.
 */
package com.pelvarel.kaidanbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.StandInTest;
import com.pelvarel.kaidanbao.base.Constants;
import com.pelvarel.kaidanbao.bean.Color;
import com.pelvarel.kaidanbao.bean.Size;
import com.pelvarel.kaidanbao.bean.WareCode;
import com.pelvarel.kaidanbao.bean.WareHouse;
import com.pelvarel.kaidanbao.bean.Wareouth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import standin.Req;
import standin.StandIn;

/** The note form as the wholesale lists open it: add, edit and submit, revoke, delete, dealer returns, charges. */
public class NoteFormActivityTest extends StandInTest {

    private <T extends Activity> T list(Class<T> screen) {
        signIn();
        T a = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
        // Waits until the list shows rows, so each test starts from loaded data.
        await("the list", () -> !"0".equals(text(a, R.id.tv_common_showRecord)));
        return a;
    }

    /** Starts the screen the activity started last. */
    static <T extends Activity> T next(Activity from, Intent started, Class<T> screen) {
        // Fails if the intent names another screen, before any screen is built.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    static <T extends Activity> T open(Activity list, int row, Class<T> screen) {
        // The row click starts the form, and its intent is taken off the queue to build it.
        shadowOf((ListView) list.findViewById(R.id.lv_wareinh)).performItemClick(row);
        return next(list, shadowOf(list).getNextStartedActivity(), screen);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Wareouth row(Activity list, int row) {
        // Reads the Wareouth bound at a list position, so checks use the list's data rather than
        // row text.
        return (Wareouth) ((ListView) list.findViewById(R.id.lv_wareinh)).getItemAtPosition(row);
    }

    /** Answers the picker the form started last. */
    static void pick(Activity form, int code, String key, Serializable value) {
        // Each call consumes the form's last started intent. The code is the result code the form
        // checks for that picker: 1 ware, 2 colour, 3 size, 4 shop.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), code, new Intent().putExtra(key, value));
    }

    /** A line: the ware (its price for price type 1), then the colour and size pickers it opens, a quantity. */
    static void addLine(Activity form, String wareid, String sale1, String amount) {
        form.findViewById(R.id.tv_note_ware).performClick();
        WareCode ware = new WareCode(wareid, "款" + wareid, "W100" + wareid, "云裳", "");
        ware.setSale1(sale1);
        pick(form, 1, "warecode", ware);
        pick(form, 2, "color", new Color("1", "黑色", "C01"));
        pick(form, 3, "size", new Size("2", "M"));
        ((EditText) form.findViewById(R.id.et_note_amount)).setText(amount);
        form.findViewById(R.id.btn_note_addline).performClick();
    }

    private void customer(Activity form, int index) {
        // Customers come as a list dialog. After the pick, the shop picker is answered with the
        // first shop.
        form.findViewById(R.id.tv_note_cust).performClick();
        await("the customers", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        form.findViewById(R.id.tv_note_house).performClick();
        pick(form, 4, "store", new WareHouse("白马总店", "1", 1));
    }

    @Test
    public void addsANoteWithTwoLinesThatTopsTheListWithItsTotals() {
        WareouthActivity list = list(WareouthActivity.class);
        list.findViewById(R.id.btn_common_searchadd).performClick();
        WareouthAddActivity form = next(list, shadowOf(list).getNextStartedActivity(), WareouthAddActivity.class);
        addLine(form, "1", "120", "5");
        customer(form, 1);
        addLine(form, "2", "90", "2");
        assertEquals("客户：美美女装", text(form, R.id.tv_note_cust));
        // 120 and 90 at the customer's discount 0.95, a line added before the customer too: 5 × 114.00 + 2 × 85.50
        assertEquals("数量：7", text(form, R.id.tv_note_totalamt));
        assertEquals("金额：741.00", text(form, R.id.tv_note_totalcurr));

        form.findViewById(R.id.btn_note_save).performClick();
        // A saved note gets a number starting XS, and the form stays open until back.
        await("saved", () -> text(form, R.id.tv_note_no).startsWith("XS"));
        form.findViewById(R.id.img_common_back_other).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Three notes now, the new one on top. Totals are the earlier 18 pieces plus 7 = 25, and
        // 1392.50 plus 741.00 = 2133.50.
        assertEquals("3", text(list, R.id.tv_common_showRecord));
        assertEquals("741.00", row(list, 0).getTotalcurr());
        assertEquals("25", text(list, R.id.tv_totalSum));
        assertEquals("2133.50", text(list, R.id.tv_totalMoney));
    }

    @Test
    public void refusesANoteWithoutCustomerOrLinesThenSubmitsIt() {
        RefundouthActivity list = list(RefundouthActivity.class);
        list.findViewById(R.id.btn_common_searchadd).performClick();
        RefundouthAddActivity form = next(list, shadowOf(list).getNextStartedActivity(), RefundouthAddActivity.class);
        form.findViewById(R.id.btn_note_save).performClick();
        // Saving without a customer is refused first. Submitting with a customer but no lines is
        // refused next.
        await("no customer", () -> "请选择客户".equals(ShadowToast.getTextOfLatestToast()));
        customer(form, 0);
        form.findViewById(R.id.btn_note_commit).performClick();
        await("no lines", () -> "请添加商品".equals(ShadowToast.getTextOfLatestToast()));

        addLine(form, "1", "120", "1");
        server.db.table("refundouth").clear(); // every return deleted meanwhile
        form.findViewById(R.id.btn_note_commit).performClick();
        // Submitting finishes the form.
        await("submitted", form::isFinishing);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("张记服装店", row(list, 0).getCustname());
        assertEquals("1", row(list, 0).getStatetag());
        assertEquals("420.00", text(list, R.id.tv_totalMoney));
    }

    @Test
    public void editsADraftAndSubmitsIt() {
        WareouthActivity list = list(WareouthActivity.class);
        WareouthModiActivity form = open(list, 0, WareouthModiActivity.class);
        // The draft holds 10 pieces at 52.25, which is 522.50.
        await("its lines", () -> "金额：522.50".equals(text(form, R.id.tv_note_totalcurr)));
        addLine(form, "1", "120", "2");
        // Adding 2 at 120 × 0.95 = 114.00 gives 750.50, so the draft's customer discount applies
        // to new lines.
        assertEquals("金额：750.50", text(form, R.id.tv_note_totalcurr));
        shadowOf((ListView) form.findViewById(R.id.lv_note_lines)).performItemClick(0);
        AlertDialog quantity = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(quantity).getView()).setText("8");
        quantity.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 8 × 52.25 + 2 × 114.00
        assertEquals("金额：646.00", text(form, R.id.tv_note_totalcurr));
        form.findViewById(R.id.btn_note_commit).performClick();
        await("submitted", form::isFinishing);
        shadowOf(Looper.getMainLooper()).idle();
        // The row takes the submitted state and 8 + 2 = 10 pieces. The list total 1516.00 is
        // 646.00 plus the other note's 870.00.
        assertEquals("1", row(list, 0).getStatetag());
        assertEquals("10", row(list, 0).getTotalamt());
        assertEquals("1516.00", text(list, R.id.tv_totalMoney));
        assertEquals("1", server.db.find("wareouth", "NOTENO", "XS261205001").get("STATETAG"));
    }

    @Test
    public void revokesASubmittedNote() {
        WareouthActivity list = list(WareouthActivity.class);
        WareouthModiActivity form = open(list, 1, WareouthModiActivity.class);
        await("its lines", () -> "数量：8".equals(text(form, R.id.tv_note_totalamt)));
        // A submitted note opens read-only, with no line entry and no delete.
        assertEquals(View.GONE, form.findViewById(R.id.ll_note_entry).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.btn_note_delete).getVisibility());
        form.findViewById(R.id.btn_note_revoke).performClick();
        await("revoked", form::isFinishing);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", row(list, 1).getStatetag());
        assertEquals("2", text(list, R.id.tv_common_showRecord));
        // The revoke is written on the server too.
        assertEquals("0", server.db.find("wareouth", "NOTENO", "XS261201001").get("STATETAG"));
    }

    @Test
    public void deletesADraft() {
        RefundouthActivity list = list(RefundouthActivity.class);
        RefundouthModiActivity form = open(list, 0, RefundouthModiActivity.class);
        await("its lines", () -> "数量：2".equals(text(form, R.id.tv_note_totalamt)));
        form.findViewById(R.id.btn_note_delete).performClick();
        await("deleted", form::isFinishing);
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting the 2-piece draft leaves the one other return, at 120.00.
        assertEquals("1", text(list, R.id.tv_common_showRecord));
        assertEquals("120.00", text(list, R.id.tv_totalMoney));
        assertEquals("XT261203001", row(list, 0).getNoteno());
    }

    @Test
    public void deletesADraftWithoutTotals() {
        for (String[] n : new String[][] {{"wareouth", "XS261205001"}, {"refundouth", "XT261208001"}}) {
            // Both drafts get blank totals. Deleting each must still leave the list total equal to
            // the remaining note's.
            server.db.find(n[0], "NOTENO", n[1]).putAll(Map.of("TOTALAMT", "", "TOTALCURR", ""));
        }
        deleteFirst(list(WareouthActivity.class), WareouthModiActivity.class, "870.00");
        deleteFirst(list(RefundouthActivity.class), RefundouthModiActivity.class, "120.00");
    }

    private void deleteFirst(Activity list, Class<? extends Activity> modi, String money) {
        Activity form = open(list, 0, modi);
        form.findViewById(R.id.btn_note_delete).performClick();
        await("deleted", form::isFinishing);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", text(list, R.id.tv_common_showRecord));
        assertEquals(money, text(list, R.id.tv_totalMoney));
    }

    @Test
    public void changesOnlyANoteInTheRightState() {
        WareouthActivity list = list(WareouthActivity.class);
        WareouthModiActivity form = open(list, 0, WareouthModiActivity.class);
        // Row 0 is the 10-piece draft.
        await("its lines", () -> "数量：10".equals(text(form, R.id.tv_note_totalamt)));
        // submitted elsewhere meanwhile: it can no longer be deleted, changed or submitted
        server.db.find("wareouth", "NOTENO", "XS261205001").put("STATETAG", "1");
        form.findViewById(R.id.btn_note_delete).performClick();
        await("refused", () -> "只能删除未提交的单据".equals(ShadowToast.getTextOfLatestToast()));
        form.findViewById(R.id.btn_note_commit).performClick();
        await("refused", () -> "已提交的单据不能修改".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        assertEquals("2", text(list, R.id.tv_common_showRecord));
        // The note still has its one stored line, so the refused submit wrote no lines.
        assertEquals(1, server.db.table("wareoutm").stream().filter(l -> l.get("NOTENO").equals("XS261205001")).count());
    }

    @Test
    public void loadsADealersReturnNote() {
        // A nonzero count shows the unread badge that opens the dealer returns.
        Constants.jxsthnum = "1";
        RefundouthActivity list = list(RefundouthActivity.class);
        list.findViewById(R.id.tv_unread_msg).performClick();
        ListView dealer = ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog);
        await("dealer returns", () -> dealer.getAdapter() != null && dealer.getAdapter().getCount() > 0);
        shadowOf(dealer).performItemClick(0);
        // Confirming the load opens a new return form filled from the dealer's note.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RefundouthAddActivity form = next(list, shadowOf(list).getNextStartedActivity(), RefundouthAddActivity.class);
        await("its lines", () -> "金额：99.00".equals(text(form, R.id.tv_note_totalcurr)));
        assertEquals("客户：锦绣童装", text(form, R.id.tv_note_cust));

        form.findViewById(R.id.btn_note_save).performClick();
        await("saved", () -> text(form, R.id.tv_note_no).startsWith("XT"));
        shadowOf(Looper.getMainLooper()).idle();
        // Saving hides the badge and marks the dealer's note as loaded on the server.
        assertEquals(View.GONE, list.findViewById(R.id.tv_unread_msg).getVisibility());
        assertEquals("1", server.db.find("buyerwareretin", "NOTENO", "TH261215001").get("LOADED"));
        form.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("锦绣童装", row(list, 0).getCustname());
        // Reset because Constants is static.
        Constants.jxsthnum = "0";
    }

    @Test
    public void entersANotesChargesAndShowsTheirTotal() {
        WareouthActivity list = list(WareouthActivity.class);
        WareouthModiActivity form = open(list, 0, WareouthModiActivity.class);
        await("its lines", () -> "数量：10".equals(text(form, R.id.tv_note_totalamt)));
        form.findViewById(R.id.btn_note_charge).performClick();
        Intent started = shadowOf(form).getNextStartedActivity();
        assertEquals(1302, started.getIntExtra("progid", 0));
        NoteCharge2Activity charges = next(form, started, NoteCharge2Activity.class);
        ListView lv = charges.findViewById(R.id.lv_note_charge);
        // Three cost items. Row views are built from the adapter, and text typed into them updates
        // the total: 20 + 5.50 = 25.50.
        await("the cost items", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
        ((EditText) lv.getAdapter().getView(0, null, lv).findViewById(R.id.et_item_chargecurr)).setText("20");
        ((EditText) lv.getAdapter().getView(1, null, lv).findViewById(R.id.et_item_chargecurr)).setText("5.50");
        assertEquals("25.50", text(charges, R.id.tv_totalMoney));
        // a refused save closes the loading dialog
        boolean[] asked = {false};
        // The real save action is kept so it can be put back after the refused attempt.
        StandIn.Action real = server.action("savewareoutcost");
        server.on("savewareoutcost", r -> {
            asked[0] = true;
            return Req.map("syserror", "忙");
        });
        charges.findViewById(R.id.btn_charge_save).performClick();
        await("the loading dialog closed", () -> {
            // Loading dialogs are those whose base context is the charges screen and that lack the
            // prompt title view. At least one must have been shown, and none may still be showing
            // after the refused save.
            List<Dialog> loading = ShadowDialog.getShownDialogs().stream().filter(d -> ((ContextWrapper) d.getContext()).getBaseContext() == charges
                    && d.findViewById(R.id.tv_custom_prompt_title) == null).collect(Collectors.toList());
            return asked[0] && !loading.isEmpty() && loading.stream().noneMatch(Dialog::isShowing);
        });
        server.on("savewareoutcost", real);
        charges.findViewById(R.id.btn_charge_save).performClick();
        await("saved", charges::isFinishing);
        // The form receives the charges screen's result under the intent that started it.
        shadowOf(form).receiveResult(started, shadowOf(charges).getResultCode(), shadowOf(charges).getResultIntent());
        assertEquals("费用：25.50", text(form, R.id.tv_note_charge));
        // Only the two items given an amount are stored for the note.
        assertEquals(2, server.db.table("notecost").stream().filter(c -> c.get("NOTENO").equals("XS261205001")).count());
    }
}
