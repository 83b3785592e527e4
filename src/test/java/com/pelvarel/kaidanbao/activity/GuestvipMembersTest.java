/*
 * Drives the member screens end to end, moving from one activity to the next by reading the intent
 * each screen started and handing each finished screen's result back to its caller. The field
 * `opened` joins the two halves: next() records the request intent and back() replays it, so each
 * back() must follow the next() for the same screen. The tests cover adding, editing, deleting and
 * paging members, filtering by type and birthday window, and changing points and stored value from
 * a row.
 */
package com.pelvarel.kaidanbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.bean.Guestvip;
import com.pelvarel.kaidanbao.bean.GuestvipHelp;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** The member screens as the member list (GuestvipActivity) and the member picker open them. */
public class GuestvipMembersTest extends PickerTest {

    /**
     * Request intent of the screen that next() started last. back() delivers the result under it,
     * and pickType() saves and restores it around its own nested pick.
     */
    private Intent opened;

    private GuestvipActivity list() {
        GuestvipActivity a = start(GuestvipActivity.class, new Intent());
        settle();
        return a;
    }

    /**
     * Reads the member the list's adapter holds at position i, so checks see the data bound to the
     * list rather than a row's text.
     */
    private static Guestvip row(GuestvipActivity list, int i) {
        return (Guestvip) ((ListView) list.findViewById(R.id.lv_guestvip)).getItemAtPosition(i);
    }

    /** Starts the screen the activity asked for, remembering its intent in `opened`. */
    private <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each started screen
        // can be fetched only once.
        opened = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        T a = start(screen, opened);
        settle();
        return a;
    }

    /** Hands the finished screen's result to the screen that opened it. */
    private void back(Activity to, Activity from) {
        // Only a finished screen hands back a result. The check fails at once if the screen stayed
        // open.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(opened, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        settle();
    }

    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    private static void set(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Picks the member type of the row in GuestTypeHelpActivity. */
    private void pickType(Activity a, int i) {
        // next() overwrites `opened` with the type picker's intent. Putting the caller's intent
        // back lets a later back() answer the screen that opened the form.
        Intent caller = opened;
        a.findViewById(R.id.tv_guestvip_type).performClick();
        GuestTypeHelpActivity types = next(a, GuestTypeHelpActivity.class);
        // Tapping a row finishes the type picker with its choice, which back() then delivers to
        // the form.
        tap(types.findViewById(R.id.helpLV), i);
        back(a, types);
        opened = caller;
    }

    @Test
    public void addsAMemberFromTheListAndFindsIt() {
        GuestvipActivity list = list();
        click(list, R.id.img_common_add);
        GuestvipAddActivity add = next(list, GuestvipAddActivity.class);
        set(add, R.id.et_guestvip_mobile, "13600000009");
        click(add, R.id.btn_guestvip_save);
        assertEquals("会员名称不能为空", ShadowToast.getTextOfLatestToast());
        set(add, R.id.et_guestvip_name, "周敏");
        click(add, R.id.btn_guestvip_save);
        assertEquals("请选择会员类型", ShadowToast.getTextOfLatestToast());
        pickType(add, 1);
        click(add, R.id.btn_guestvip_save);
        assertTrue(add.isFinishing());
        // Three members at the start plus the new one give 4 of 4, and the new member lands last,
        // at position 3.
        assertEquals("4/4", counts(list));
        assertEquals("金卡会员", row(list, 3).getType());
        // A freshly opened list reads the server again, which shows the member was saved and not
        // only added to the screen's rows.
        assertEquals("周敏", row(list(), 3).getName());
    }

    @Test
    public void addsAMemberInThePickerAndPicksIt() {
        GuestvipHelpActivity help = start(GuestvipHelpActivity.class, new Intent());
        settle();
        click(help, R.id.img_common_add_help);
        GuestvipAddActivity add = next(help, GuestvipAddActivity.class);
        set(add, R.id.et_guestvip_name, "吴婷");
        set(add, R.id.et_guestvip_mobile, "13600000010");
        pickType(add, 1);
        click(add, R.id.btn_guestvip_save);
        // The form's result goes to the picker, which then finishes straight away with the new
        // member as its pick, under result code 35.
        back(help, add);
        assertEquals(35, shadowOf(help).getResultCode());
        GuestvipHelp vip = (GuestvipHelp) shadowOf(help).getResultIntent().getSerializableExtra("guestviphelp");
        // The new member gets id 4, after the three existing ones, and the type picked at row 1
        // carries discount 0.90.
        assertEquals("4", vip.getGuestid());
        assertEquals("吴婷", vip.getGuestname());
        assertEquals("金卡会员", vip.getVtname());
        assertEquals("0.90", vip.getDiscount());
    }

    @Test
    public void editsAMemberAndTheRowChanges() {
        GuestvipActivity list = list();
        // Tapping row 1 opens the edit form filled from that member.
        tap(list.findViewById(R.id.lv_guestvip), 1);
        GuestvipModiActivity modi = next(list, GuestvipModiActivity.class);
        assertEquals("钱芳", text(modi, R.id.et_guestvip_name));
        assertEquals("普通会员", text(modi, R.id.tv_guestvip_type));
        set(modi, R.id.et_guestvip_name, "钱芳芳");
        pickType(modi, 2);
        click(modi, R.id.btn_guestvip_save);
        // Saving an edit finishes with result code 5, while a delete finishes with 6.
        assertEquals(5, shadowOf(modi).getResultCode());
        back(list, modi);
        assertEquals("钱芳芳", row(list, 1).getName());
        assertEquals("钻石会员", row(list, 1).getType());
        assertEquals("钱芳芳", row(list(), 1).getName());
    }

    @Test
    public void deletesAMemberAfterConfirmingAndPagesOn() {
        // Adding 23 members to the three gives 26 in all, more than one page of 20.
        more("guestvip", "GUESTID", "GUESTNAME", 23);
        GuestvipActivity list = list();
        tap(list.findViewById(R.id.lv_guestvip), 0);
        GuestvipModiActivity modi = next(list, GuestvipModiActivity.class);
        click(modi, R.id.btn_guestvip_del);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(6, shadowOf(modi).getResultCode());
        back(list, modi);
        // The first page of 20 loses the deleted row, so 19 of 25 are shown. The list is not
        // reloaded, and the former row 1 is now at row 0.
        assertEquals("19/25", counts(list));
        assertEquals("钱芳", row(list, 0).getName());
        // Scrolling to the end loads the rest. The paging offset has to allow for the deleted row
        // so that all 25 end up shown.
        scrollToEnd(list, list.findViewById(R.id.lv_guestvip));
        scrollToEnd(list, list.findViewById(R.id.lv_guestvip));
        assertEquals("25/25", counts(list));
    }

    @Test
    public void aNextPageIsAddedOnTheMainThread() {
        more("guestvip", "GUESTID", "GUESTNAME", 23);
        GuestvipActivity list = list();
        ListView lv = list.findViewById(R.id.lv_guestvip);
        // Background tasks are held, so the state can be checked after the load has run but before
        // the main thread does its part.
        holdTasks();
        scrollToEnd(list, lv);
        runHeld();
        // The held load has run, yet the list still shows 20 rows. New rows are added only when
        // the main looper runs, giving 26 of 26 after settle().
        assertEquals(20, rows(lv));
        settle();
        assertEquals("26/26", counts(list));
    }

    @Test
    public void filtersByTypeAndByBirthdayWindow() {
        // Birthdays fall 40, 3 and 60 days ahead for the first three members, so a 7-day window
        // keeps only the second.
        int[] inDays = {40, 3, 60};
        for (int i = 0; i < 3; i++) {
            server.db.table("guestvip").get(i).put("BIRTHDAY", LocalDate.now().plusDays(inDays[i]).minusYears(30).toString());
        }
        GuestvipActivity list = list();
        click(list, R.id.img_common_filter2);
        GuestvipFilterActivity filter = next(list, GuestvipFilterActivity.class);
        pickType(filter, 1);
        click(filter, R.id.btn_filter_ok);
        // The filter's OK finishes with result code 7.
        assertEquals(7, shadowOf(filter).getResultCode());
        back(list, filter);
        assertEquals("1/1", counts(list));
        assertEquals("赵丽", row(list, 0).getName());

        click(list, R.id.img_common_filter2);
        filter = next(list, GuestvipFilterActivity.class);
        // Reopening shows the type chosen before, so the filter state carries over between
        // openings.
        assertEquals("金卡会员", text(filter, R.id.tv_guestvip_type));
        click(filter, R.id.btn_filter_clear);
        set(filter, R.id.et_filter_days, "7");
        click(filter, R.id.btn_filter_ok);
        back(list, filter);
        assertEquals("1/1", counts(list));
        assertEquals("钱芳", row(list, 0).getName());
        click(list, R.id.img_common_filter2);
        assertEquals("7", text(next(list, GuestvipFilterActivity.class), R.id.et_filter_days));
        // The filter state is not written to the VIP_TYPE preferences file.
        assertTrue(list().getSharedPreferences("VIP_TYPE", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void changesPointsAndStoredValueFromARow() {
        GuestvipActivity list = list();
        ListView lv = list.findViewById(R.id.lv_guestvip);
        // Builds a fresh row view from the adapter. The tap works because getView attaches each
        // row's click handlers.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_vip_cent).performClick();
        // Opening the points screen finishes the list, so the stored-value part below starts a new
        // list.
        assertTrue(list.isFinishing());
        GuestcentActivity cent = next(list, GuestcentActivity.class);
        assertEquals("当前积分：1200", text(cent, R.id.tv_guest_balance));
        set(cent, R.id.et_guest_amount, "300");
        click(cent, R.id.btn_guest_save);
        // 1200 plus 300 gives 1500.
        assertEquals("当前积分：1500", text(cent, R.id.tv_guest_balance));
        cent.findViewById(R.id.rb_guest_sub).performClick();
        set(cent, R.id.et_guest_amount, "2000");
        click(cent, R.id.btn_guest_save);
        // Taking 2000 from the 1500 available is refused with the insufficient-points toast.
        assertEquals("积分不足", ShadowToast.getTextOfLatestToast());

        list = list();
        lv = list.findViewById(R.id.lv_guestvip);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_vip_curr).performClick();
        GuestcurrActivity curr = next(list, GuestcurrActivity.class);
        assertEquals("当前储值：500.00", text(curr, R.id.tv_guest_balance));
        curr.findViewById(R.id.rb_guest_sub).performClick();
        set(curr, R.id.et_guest_amount, "120.5");
        click(curr, R.id.btn_guest_save);
        // 500.00 less 120.5 is 379.50, shown with two decimals.
        assertEquals("当前储值：379.50", text(curr, R.id.tv_guest_balance));
    }
}
