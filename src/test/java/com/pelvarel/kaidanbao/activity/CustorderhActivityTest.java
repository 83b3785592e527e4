package com.pelvarel.kaidanbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.base.Constants;
import com.pelvarel.kaidanbao.bean.Custorderh;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;


public class CustorderhActivityTest extends PickerTest {

    /**
     * Sign-in comes before the build because setup creates the screen, and its first load runs
     * right away.
     */
    private CustorderhActivity open() {
        signIn();
        Intent it = new Intent(RuntimeEnvironment.getApplication(), CustorderhActivity.class)
                .putExtra("progname", "客户订单").putExtra("progid", "1301");
        return Robolectric.buildActivity(CustorderhActivity.class, it).setup().get();
    }

    private static String text(CustorderhActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String noteno(ListView lv, int position) {
        return ((Custorderh) lv.getItemAtPosition(position)).getNoteno();
    }

    @Test
    public void listsNewestFirstWithTotalsAndSearches() {
        Constants.jxsordnum = "0";
        CustorderhActivity a = open();
        ListView lv = a.findViewById(R.id.lv_wareinh);
        // The shown-row label is polled rather than read once, because the rows arrive after the
        // screen is built.
        await("orders", () -> "3".equals(text(a, R.id.tv_common_showRecord)));
        assertEquals("3", text(a, R.id.tv_common_totalRecord));
        // The three seeded orders add up to 22 pieces and 1740.00; the search below narrows them
        // to one order of 12 pieces.
        assertEquals("22", text(a, R.id.tv_totalSum));
        assertEquals("1740.00", text(a, R.id.tv_totalMoney));
        // Newest first: the order ending 206001 is on top and the one ending 120001 is last of the
        // three.
        assertEquals("DD261206001", noteno(lv, 0));
        assertEquals("DD261120001", noteno(lv, 2));
        assertEquals(View.GONE, a.findViewById(R.id.tv_unread_msg).getVisibility());

        ((EditText) a.findViewById(R.id.et_quick_search)).setText("阳光");
        await("search", () -> "1".equals(text(a, R.id.tv_common_totalRecord)));
        assertEquals("12", text(a, R.id.tv_totalSum));
        assertEquals("DD261206001", noteno(lv, 0));
    }

    @Test
    public void badgeLoadsTheDealerOrders() {
        // A count of 2 must show the badge with that number; with 0 it stays hidden, as the first
        // test asserts.
        Constants.jxsordnum = "2";
        CustorderhActivity a = open();
        TextView badge = a.findViewById(R.id.tv_unread_msg);
        await("orders", () -> "3".equals(text(a, R.id.tv_common_showRecord)));
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());

        badge.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog loads the dealer orders: rows go from 3 to 5 and pieces from 22 to
        // 62, so the two new orders add 40. The count is reset to 0 and the badge hidden.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("loaded orders", () -> "5".equals(text(a, R.id.tv_common_showRecord)));
        assertEquals("62", text(a, R.id.tv_totalSum));
        assertEquals("0", Constants.jxsordnum);
        assertEquals(View.GONE, badge.getVisibility());
        ListView lv = a.findViewById(R.id.lv_wareinh);
        Custorderh loaded = (Custorderh) lv.getItemAtPosition(0);
        // The loaded order gets a fresh number of DD plus nine digits and arrives already
        // submitted, with state 1.
        assertTrue(loaded.getNoteno().matches("DD\\d{9}"));
        assertEquals("锦绣童装", loaded.getCustname());
        assertEquals("王经理", loaded.getOperant());
        assertEquals("1", loaded.getStatetag());
    }

    /** 25 notes, 22 of them numbered 款1 ... 款22; the list shows its first page. */
    private CustorderhActivity many() {
        // The 20/25 read below means 20 rows shown out of 25 in all, so a second page is left to
        // load.
        more("custorderh", "ID", "NOTENO", 22);
        CustorderhActivity a = open();
        settle();
        assertEquals("20/25", counts(a));
        return a;
    }

    @Test
    public void keepsPagingAfterAFailedOrHeldLoad() {
        CustorderhActivity a = many();
        ListView lv = a.findViewById(R.id.lv_wareinh);
        // 25 is the total the list must reach once paging recovers; 20 and 22 are the counts given
        // to the held-load check.
        failsAndRetries(a, lv, "custorderhlist", 25);
        holdsLoads(a, lv, 20, 22);
    }
}
