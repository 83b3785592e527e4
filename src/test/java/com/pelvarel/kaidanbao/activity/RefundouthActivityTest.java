/*
 * Robolectric tests for the wholesale-return list screen. Each test opens the screen through
 * open(), which signs in before building the activity. The tests check the list's record counts
 * and totals, the quick search, and the badge dialog that loads a dealer's return into the add
 * screen. They also check that paging keeps working after a load fails or is held. Paging and
 * retry come from helpers inherited from PickerTest.
 */
package com.pelvarel.kaidanbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.base.Constants;
import com.pelvarel.kaidanbao.bean.Wareouth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


public class RefundouthActivityTest extends PickerTest {

    /**
     * Signs in first, because the list loads only for a signed-in session. It then builds the
     * activity fully through setup(), with the program name and id extras it is given.
     */
    private RefundouthActivity open() {
        signIn();
        Intent it = new Intent(RuntimeEnvironment.getApplication(), RefundouthActivity.class)
                .putExtra("progname", "批发退库").putExtra("progid", "1303");
        return Robolectric.buildActivity(RefundouthActivity.class, it).setup().get();
    }

    /**
     * Reads a TextView's current text, so that assertions can compare strings such as "2" or
     * "300.00".
     */
    private static String text(RefundouthActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void listsReturnsWithTotalsAndSearches() {
        RefundouthActivity a = open();
        ListView lv = a.findViewById(R.id.lv_wareinh);
        // The list loads on another thread, so the test waits for the shown count before it reads
        // the totals. Two returns give a summed quantity of 3 and a summed amount of 300.00.
        await("returns", () -> "2".equals(text(a, R.id.tv_common_showRecord)));
        assertEquals("2", text(a, R.id.tv_common_totalRecord));
        assertEquals("3", text(a, R.id.tv_totalSum));
        assertEquals("300.00", text(a, R.id.tv_totalMoney));
        assertEquals("XT261208001", ((Wareouth) lv.getItemAtPosition(0)).getNoteno());

        ((EditText) a.findViewById(R.id.et_quick_search)).setText("张记");
        await("search", () -> "1".equals(text(a, R.id.tv_common_totalRecord)));
        assertEquals("XT261203001", ((Wareouth) lv.getItemAtPosition(0)).getNoteno());
    }

    @Test
    public void badgeListsTheDealerReturnAndLoadsIt() {
        // Constants.jxsthnum is static, so it is set before the activity is built and reads it. It
        // is set back to "0" at the end so later tests see no badge count.
        Constants.jxsthnum = "1";
        RefundouthActivity a = open();
        // Tapping the badge opens a dialog that lists the dealer's returns. The dialog's own show
        // and total counters are read from the dialog's views, not from the activity's.
        a.findViewById(R.id.tv_unread_msg).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView lv = dialog.findViewById(R.id.lv_dialog);
        TextView shown = dialog.findViewById(R.id.tv_common_dialoglistview_showRecord);
        await("dealer returns", () -> "1".equals(shown.getText().toString()));
        assertEquals("1", ((TextView) dialog.findViewById(R.id.tv_common_dialoglistview_totalRecord)).getText().toString());

        // Picking the row raises a confirm dialog. Its positive button is then pressed, and the
        // main looper is idled so that the queued start of the add screen runs.
        shadowOf(lv).performItemClick(0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(a).getNextStartedActivity();
        // The started intent must target RefundouthAddActivity with fromloading set. It must also
        // carry the picked note's number, buyer account, customer id and customer name.
        assertEquals(RefundouthAddActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("fromloading", false));
        assertEquals("TH261215001", started.getStringExtra("noteno"));
        assertEquals("1002", started.getStringExtra("buyaccid"));
        assertEquals("5", started.getStringExtra("custid"));
        assertEquals("锦绣童装", started.getStringExtra("custname"));
        Constants.jxsthnum = "0";
    }

    /** 24 notes, 22 of them numbered 款1 ... 款22; the list shows its first page. */
    private RefundouthActivity many() {
        // Adds 22 extra notes to the two already there, for 24 in all. Only the first 20 are on
        // the first page, so counts() reads "20/24".
        more("refundouth", "ID", "NOTENO", 22);
        RefundouthActivity a = open();
        settle();
        assertEquals("20/24", counts(a));
        return a;
    }

    @Test
    public void keepsPagingAfterAFailedOrHeldLoad() {
        RefundouthActivity a = many();
        ListView lv = a.findViewById(R.id.lv_wareinh);
        // The action name and the expected total of 24 go to the shared failure-and-retry helper.
        // The held-load helper is then given the page size of 20 and 22.
        failsAndRetries(a, lv, "refundouthlist", 24);
        holdsLoads(a, lv, 20, 22);
    }
}
