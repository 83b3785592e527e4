/*
 * Tests the retail tab, the third tab of the main screen, with a signed-in user. The tab must list
 * the salesman's retail tickets with totals and narrow them with the quick search. A failed page
 * load must keep the rows already shown, and the next scroll must load again, adding rows on the
 * main thread. Detaching and reattaching the fragment must leave it registered on the default
 * EventBus. open must run first, because it stores the activity and its list in the fields that
 * counts and scrollToEnd read.
 */
package com.pelvarel.kaidanbao.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.StandInTest;
import com.pelvarel.kaidanbao.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.Req;
import standin.StandIn;

public class LingShouFragmentTest extends StandInTest {

    @Test
    public void retailTabListsTheSalesmansTicketsWithTotalsAndSearches() {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((CommonTabLayout) main.findViewById(R.id.tablayout)).getChildAt(2).performClick();
        TextView money = main.findViewById(R.id.tv_totalMoney);
        // The wait is on the money total: 278.10 for two tickets. After the search for LS261211 it
        // drops to 179.10, and the list holds one ticket.
        await("the tickets", () -> "278.10".equals(money.getText().toString()));
        assertEquals("2", ((TextView) main.findViewById(R.id.tv_totalSum)).getText().toString());
        assertEquals("2", ((TextView) main.findViewById(R.id.tv_common_totalRecord)).getText().toString());
        ListView list = main.findViewById(R.id.lv_wareinh);
        ((EditText) main.findViewById(R.id.et_quick_search)).setText("LS261211");
        await("the search", () -> "179.10".equals(money.getText().toString()));
        // The adapter's count includes footer views, so they are subtracted to count only ticket
        // rows.
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    private MainActivity main;
    private ListView list;

    /**
     * Returns the first attached LingShouFragment and fails the test when the tab created none.
     */
    private LingShouFragment open() {
        signIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((CommonTabLayout) main.findViewById(R.id.tablayout)).getChildAt(2).performClick();
        list = main.findViewById(R.id.lv_wareinh);
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof LingShouFragment) {
                return (LingShouFragment) f;
            }
        }
        throw new AssertionError("no retail tab");
    }

    private String counts() {
        return ((TextView) main.findViewById(R.id.tv_common_showRecord)).getText() + "/"
                + ((TextView) main.findViewById(R.id.tv_common_totalRecord)).getText();
    }

    /**
     * Selects the last row and idles the main looper so the list settles. It then calls the
     * fragment's scroll listener with SCROLL_STATE_IDLE directly, because no real scroll gesture
     * happens in the test.
     */
    private void scrollToEnd(LingShouFragment tab) {
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        tab.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void aFailedPageKeepsTheRowsAndLoadsOnTheNextScrollOnTheMainThread() {
        // Copies the first ticket 21 times with ids 101 to 121. Together with the 2 seeded tickets
        // that makes 23: a first page of 20 and 3 more.
        for (int i = 1; i <= 21; i++) {
            Map<String, String> row = new LinkedHashMap<>(server.db.table("shopsaleh").get(0));
            row.put("ID", String.valueOf(100 + i));
            server.db.table("shopsaleh").add(row);
        }
        LingShouFragment tab = open();
        await("the first page", () -> "20/23".equals(counts()));
        // The real waresalehlist action is kept so it can be restored after a syserror reply makes
        // the next page load fail.
        StandIn.Action real = server.action("waresalehlist");
        server.on("waresalehlist", r -> Req.map("syserror", "忙"));
        scrollToEnd(tab);
        shadowOf(Looper.getMainLooper()).idle();
        // The failed load must leave both the 20 rows and the total untouched.
        assertEquals("20/23", counts());
        assertEquals(20, list.getAdapter().getCount() - list.getFooterViewsCount());
        server.on("waresalehlist", real);
        // With tasks held, the second scroll's load waits for runHeld. Right after it the rows are
        // still 20, and only idling the main looper shows 23/23, so the rows are added on the main
        // thread.
        holdTasks();
        scrollToEnd(tab);
        runHeld();
        assertEquals(20, list.getAdapter().getCount() - list.getFooterViewsCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("23/23", counts());
    }

    @Test
    public void aRecreatedViewStaysSubscribed() {
        LingShouFragment tab = open();
        FragmentManager fm = main.getSupportFragmentManager();
        // Detaching and attaching destroys and recreates the fragment's view; the tab must still
        // be an EventBus subscriber afterwards.
        fm.beginTransaction().detach(tab).commitNow();
        fm.beginTransaction().attach(tab).commitNow();
        assertTrue(EventBus.getDefault().isRegistered(tab));
    }
}
