/*
 * Checks the main screen's tab bar, pager and fragments after signing in. It covers the tab bar
 * and pager following each other and a usage report sent to the server. It also covers counts on
 * the home and wholesale tabs, including after the wholesale view is rebuilt, the balance check
 * that blocks a wholesale entry, and exit on a second back press.
 */
package com.pelvarel.kaidanbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.StandInTest;
import com.pelvarel.kaidanbao.fragment.PifaFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class MainActivityTest extends StandInTest {

    private MainActivity main;
    private CommonTabLayout tabs;
    private ViewPager pager;

    private void open() {
        // The main screen needs a signed-in account.
        signIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tabs = main.findViewById(R.id.tablayout);
        pager = main.findViewById(R.id.vp);
    }

    @Test
    public void tabsFollowTapsAndSwipesAndTheUsageIsReported() {
        open();
        // A tab tap moves the pager, and a pager move selects the matching tab.
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(3);
        assertEquals(3, tabs.getCurrentTab());
        // One report row arrives, carrying the signed-in account id and employee id.
        await("the report", () -> server.db.table("report").size() == 1);
        Map<String, String> report = server.db.table("report").get(0);
        assertEquals("1001", report.get("accId"));
        assertEquals("11", report.get("employeeId"));
    }

    @Test
    public void homeAndWholesaleTabsShowTheCountsAndAHomeBlockSwitchesTabs() {
        open();
        tabs.getChildAt(1).performClick();
        TextView all = main.findViewById(R.id.tv_pifa_all);
        await("counts", () -> "3".equals(all.getText().toString()));
        assertEquals("2", ((TextView) main.findViewById(R.id.tv_pifa_daifahuo)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_kehu_daitijiao)).getText().toString());
        tabs.getChildAt(0).performClick();
        TextView retail = main.findViewById(R.id.tv_home_lingshou);
        await("home counts", () -> "3".equals(retail.getText().toString()));
        // The retail block on home switches the pager to page 2.
        main.findViewById(R.id.ll_home_lingshou).performClick();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void aRecreatedWholesaleViewStillGetsTheCounts() {
        open();
        Fragment pifa = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            pifa = f instanceof PifaFragment ? f : pifa;
        }
        // Detaching and attaching rebuilds the fragment's view, so initData must then fill the new
        // view rather than the discarded one.
        main.getSupportFragmentManager().beginTransaction().detach(pifa).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(pifa).commitNow();
        main.initData();
        TextView all = pifa.getView().findViewById(R.id.tv_pifa_all);
        await("counts", () -> "3".equals(all.getText().toString()));
    }

    @Test
    public void aWholesaleRowIsRefusedByTheBalanceCheck() {
        open();
        tabs.getChildAt(1).performClick();
        main.findViewById(R.id.ll_pifa).performClick();
        assertEquals("您的枫杨果已消耗完毕,请充值后再使用!", ShadowToast.getTextOfLatestToast());
        // The balance check shows its toast and no screen is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void backTwiceExits() {
        open();
        // The first back only warns with a toast, and the second back finishes the screen.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals("再按一次退出易开单", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
