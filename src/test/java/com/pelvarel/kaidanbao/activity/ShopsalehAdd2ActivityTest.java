/*
 * Robolectric tests for retail tickets opened from the main screen's third tab. They cover selling
 * to a member with a coupon and paying, refusing an empty ticket, hanging a ticket and paying it
 * later, revoking, deleting, and filtering. They also cover the tab's reaction to posted
 * LingshouEvent messages. Forms are driven by sending picker results straight to the form with
 * request codes: 1 for the ware, 2 for color, 3 for size and 4 for store. Real pickers are used
 * only for the member and the coupon. The tab starts with two tickets, one open at 99.00 and one
 * paid at 179.10, for 278.10.
 */
package com.pelvarel.kaidanbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.StandInTest;
import com.pelvarel.kaidanbao.bean.Color;
import com.pelvarel.kaidanbao.bean.Size;
import com.pelvarel.kaidanbao.bean.WareCode;
import com.pelvarel.kaidanbao.bean.WareHouse;
import com.pelvarel.kaidanbao.bean.Wareouth;
import com.pelvarel.kaidanbao.event.LingshouEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;

/** Retail tickets from the retail tab: sell and pay, hang, revoke, delete, filter, and the tab's events. */
public class ShopsalehAdd2ActivityTest extends StandInTest {

    /**
     * Selects the tab at index 2 and waits for the ticket total 278.10, which means both starting
     * tickets have loaded.
     */
    private MainActivity tab() {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((CommonTabLayout) main.findViewById(R.id.tablayout)).getChildAt(2).performClick();
        await("the tickets", () -> "278.10".equals(text(main, R.id.tv_totalMoney)));
        return main;
    }

    /** Starts the screen the activity started last. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Checks that the last started intent targets the expected class, then builds that screen
        // from it.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** Hands a finished screen's answer to the activity that started it. */
    private static void answer(Activity to, Activity from) {
        // Passes the finished screen's intent, result code and result data back to the activity
        // that started it.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Picks row i of a picker's list once it has rows. */
    private <T extends Activity> T choose(Activity form, Class<T> picker, int list, int i) {
        T p = next(form, picker);
        ListView lv = p.findViewById(list);
        // Waits until the adapter holds more than i+1 entries before it clicks row i, then hands
        // the picker's answer to the form.
        await("the rows", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > i + 1);
        shadowOf(lv).performItemClick(i);
        answer(form, p);
        return p;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Wareouth row(Activity main, int i) {
        return (Wareouth) ((ListView) main.findViewById(R.id.lv_wareinh)).getItemAtPosition(i);
    }

    private static <T extends Activity> T open(MainActivity main, int i, Class<T> screen) {
        shadowOf((ListView) main.findViewById(R.id.lv_wareinh)).performItemClick(i);
        return next(main, screen);
    }

    private static void pick(Activity form, int code, String key, Serializable value) {
        // Sends a result for the last started intent straight to the form, without building the
        // picker. The request code tells the form which field the value fills.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), code, new Intent().putExtra(key, value));
    }

    private static ShopsalehAdd2Activity add(MainActivity main) {
        main.findViewById(R.id.btn_common_searchadd).performClick();
        ShopsalehAdd2Activity form = next(main, ShopsalehAdd2Activity.class);
        form.findViewById(R.id.tv_note_house).performClick();
        // Every new ticket gets the store 白马总店 through request code 4.
        pick(form, 4, "store", new WareHouse("白马总店", "1", 1));
        return form;
    }

    /**
     * Fills one line: a ware whose retail price is given, black, size M, quantity 1. It then adds
     * the line to the ticket.
     */
    private static void addLine(Activity form, String wareid, String retail) {
        form.findViewById(R.id.tv_note_ware).performClick();
        WareCode ware = new WareCode(wareid, "款" + wareid, "W100" + wareid, "云裳", "");
        ware.setRetailsale(retail);
        pick(form, 1, "warecode", ware);
        pick(form, 2, "color", new Color("1", "黑色", "C01"));
        pick(form, 3, "size", new Size("2", "M"));
        ((EditText) form.findViewById(R.id.et_note_amount)).setText("1");
        form.findViewById(R.id.btn_note_addline).performClick();
    }

    private void pay(Activity form, String curr) {
        ((EditText) form.findViewById(R.id.et_note_paycurr)).setText(curr);
        form.findViewById(R.id.btn_note_save).performClick();
    }

    @Test
    public void sellsTwoLinesToAMemberWithACouponAndTopsTheTab() {
        MainActivity main = tab();
        ShopsalehAdd2Activity form = add(main);
        addLine(form, "1", "199");
        form.findViewById(R.id.tv_note_cust).performClick();
        choose(form, GuestvipHelpActivity.class, R.id.lv_guestvip_help, 0);
        // The gold card takes 10% off both lines: 199 + 159 = 358, and 358 × 0.9 = 322.20.
        addLine(form, "2", "159");
        // 赵丽's gold card takes 10% off both lines, also the one sold before she was chosen
        assertEquals("会员：赵丽", text(form, R.id.tv_note_cust));
        assertEquals("金额：322.20", text(form, R.id.tv_note_totalcurr));
        form.findViewById(R.id.tv_note_coupon).performClick();
        Activity coupons = choose(form, DiscountCouponHelpActivity.class, R.id.helpLV, 2);
        assertEquals("优惠券：满300减50", text(form, R.id.tv_note_coupon));
        // The coupon 满300减50 is taken from 322.20, leaving 272.20 to collect. That amount appears
        // as the pay field's hint.
        assertEquals("应收 272.20", ((EditText) form.findViewById(R.id.et_note_paycurr)).getHint().toString());

        pay(form, "272");
        // Paying 272, which is short of 272.20, is refused with a toast and the ticket stays open.
        await("too little", () -> "收款金额不足，应收272.20".equals(ShadowToast.getTextOfLatestToast()));
        pay(form, "272.20");
        await("paid", form::isFinishing);
        // The paid ticket is placed at the top with state "1". The tab's total becomes 278.10 +
        // 322.20 = 600.30. The quantity total becomes 2 + 2 = 4.
        assertEquals("1", row(main, 0).getStatetag());
        ListView lv = main.findViewById(R.id.lv_wareinh);
        assertEquals("白马总店", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_note_name)).getText().toString());
        assertEquals("322.20", row(main, 0).getTotalcurr());
        assertEquals("600.30", text(main, R.id.tv_totalMoney));
        assertEquals("4", text(main, R.id.tv_totalSum));
        assertEquals("272.20", server.db.find("shopsalepay", "NOTENO", row(main, 0).getNoteno()).get("CURR"));
        // the coupon is used: the picker lists only the other one
        ListView again = Robolectric.buildActivity(DiscountCouponHelpActivity.class, coupons.getIntent()).setup().get()
                .findViewById(R.id.helpLV);
        await("the coupons left", () -> again.getAdapter() != null && again.getAdapter().getCount() == 3);
    }

    @Test
    public void refusesATicketWithoutLinesHangsOneWithItsCouponAndPaysItLater() {
        MainActivity main = tab();
        ShopsalehAdd2Activity form = add(main);
        // Saving with no lines is refused with "请添加商品".
        form.findViewById(R.id.btn_note_save).performClick();
        await("no lines", () -> "请添加商品".equals(ShadowToast.getTextOfLatestToast()));
        addLine(form, "3", "199");
        form.findViewById(R.id.tv_note_cust).performClick();
        choose(form, GuestvipHelpActivity.class, R.id.lv_guestvip_help, 0);
        form.findViewById(R.id.tv_note_coupon).performClick();
        choose(form, DiscountCouponHelpActivity.class, R.id.helpLV, 1);
        // This save hangs the ticket. The tab reloads, showing 3 tickets, the new one first with
        // state "0", and a total of 278.10 + 179.10 = 457.20.
        form.findViewById(R.id.btn_note_save).performClick();
        await("hung and reloaded", () -> "3".equals(text(main, R.id.tv_common_totalRecord)));
        assertEquals("0", row(main, 0).getStatetag());
        assertEquals("457.20", text(main, R.id.tv_totalMoney));

        ShopsalehModiActivity modi = open(main, 0, ShopsalehModiActivity.class);
        // The ticket reopens with its member and coupon: 199 × 0.9 = 179.10, and 179.10 − 20 =
        // 159.10 still to pay.
        await("its lines", () -> "金额：179.10".equals(text(modi, R.id.tv_note_totalcurr)));
        assertEquals("会员：赵丽", text(modi, R.id.tv_note_cust));
        assertEquals("优惠券：满100减20", text(modi, R.id.tv_note_coupon));
        assertEquals("应收 159.10", ((EditText) modi.findViewById(R.id.et_note_paycurr)).getHint().toString());
        pay(modi, "159.10");
        await("paid", modi::isFinishing);
        assertEquals("1", row(main, 0).getStatetag());
        assertEquals("1", server.db.find("shopsaleh", "NOTENO", row(main, 0).getNoteno()).get("STATETAG"));
    }

    @Test
    public void revokesAPaidTicket() {
        MainActivity main = tab();
        ShopsalehModiActivity modi = open(main, 1, ShopsalehModiActivity.class);
        await("its lines", () -> "金额：179.10".equals(text(modi, R.id.tv_note_totalcurr)));
        // A paid ticket hides the pay block. Revoking sets it back to state "0", keeps it in the
        // list and deletes its payment row.
        assertEquals(View.GONE, modi.findViewById(R.id.ll_note_pay).getVisibility());
        modi.findViewById(R.id.btn_note_revoke).performClick();
        await("revoked", modi::isFinishing);
        assertEquals("0", row(main, 1).getStatetag());
        assertEquals("2", text(main, R.id.tv_common_showRecord));
        assertNull(server.db.find("shopsalepay", "NOTENO", "LS261211001"));
    }

    @Test
    public void deletesAnOpenTicket() {
        MainActivity main = tab();
        ShopsalehModiActivity modi = open(main, 0, ShopsalehModiActivity.class);
        // Row 0 is the open 99.00 ticket. Deleting it leaves one ticket, with a total of 179.10.
        await("its lines", () -> "数量：1".equals(text(modi, R.id.tv_note_totalamt)));
        modi.findViewById(R.id.btn_note_delete).performClick();
        await("deleted", modi::isFinishing);
        assertEquals("1", text(main, R.id.tv_common_showRecord));
        assertEquals("179.10", text(main, R.id.tv_totalMoney));
        assertNull(server.db.find("shopsaleh", "NOTENO", "LS261212001"));
    }

    @Test
    public void filtersByDateAndStateThenResets() {
        MainActivity main = tab();
        main.findViewById(R.id.img_common_filter2).performClick();
        ShopsalehFilterActivity f = next(main, ShopsalehFilterActivity.class);
        assertEquals(View.GONE, f.findViewById(R.id.et_filter_custname).getVisibility());
        f.findViewById(R.id.tv_filter_start).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 11 selects the twelfth month.
        date.updateDate(2026, 11, 12);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        f.findViewById(R.id.rb_filter_commit).performClick();
        f.findViewById(R.id.btn_filter_ok).performClick();
        answer(main, f);
        // one ticket is paid, one is since the 12th, none is both
        await("paid since the 12th", () -> "0".equals(text(main, R.id.tv_common_totalRecord)));

        main.findViewById(R.id.img_common_filter2).performClick();
        ShopsalehFilterActivity reset = next(main, ShopsalehFilterActivity.class);
        reset.findViewById(R.id.btn_filter_reset).performClick();
        answer(main, reset);
        await("all tickets", () -> "2".equals(text(main, R.id.tv_common_totalRecord)));
    }

    @Test
    public void tabRemovesAnotherOperatorsRevokedTicketAndAddsAKeptOne() {
        MainActivity main = tab();
        // A revoke by another operator removes the 179.10 ticket, leaving 99.00 and one record. A
        // kept ticket of 30.5 with quantity 3 is added at the top, giving 129.50 and a quantity of
        // 1 + 3 = 4.
        EventBus.getDefault().post(new LingshouEvent("action.shopsalehmodi.revoke", 1, "李小妹", "1", "179.10"));
        assertEquals("99.00", text(main, R.id.tv_totalMoney));
        assertEquals("1", text(main, R.id.tv_common_totalRecord));
        Wareouth kept = new Wareouth("9", "LS261217009", "1001", "2026-12-17", "1", "王经理", "0", "", "3", "30.5", "白马总店");
        EventBus.getDefault().post(new LingshouEvent("action.shopsalehadd.back", kept, -1));
        assertEquals("LS261217009", row(main, 0).getNoteno());
        assertEquals("129.50", text(main, R.id.tv_totalMoney));
        assertEquals("4", text(main, R.id.tv_totalSum));
    }
}
