/*
 * Robolectric tests for the shop list screen. They cover the list of shops the signed-in employee
 * may use, with quick search and the filter screen. They also cover paging across more than one
 * page when a page request fails, and when two searches overlap while background tasks are held.
 * Data comes from server.db, and server.on can swap a named action's handler to make a request
 * fail.
 */
package com.pelvarel.kaidanbao.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.bean.WareHouse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import standin.StandIn;

public class ShopActivityTest extends PickerTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheEmployeesShopsSearchesAndFilters() {
        signIn();
        // Marks shop 3 as not in use before the screen loads, so only two shops are listed at
        // first.
        server.db.find("warehouse", "HOUSEID", "3").put("NOUSED", "1");
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class)
                .putExtra("progname", "店铺档案").putExtra("progid", "1007");
        ShopActivity a = Robolectric.buildActivity(ShopActivity.class, it).setup().get();
        ListView lv = a.findViewById(R.id.lv_store);
        await("shops", () -> "2".equals(text(a, R.id.tv_showRecord)));
        assertEquals("白马总店", ((WareHouse) lv.getItemAtPosition(0)).getHousename());
        assertEquals("沙河分店", ((WareHouse) lv.getItemAtPosition(1)).getHousename());

        ((EditText) a.findViewById(R.id.et_quick_search)).setText("沙河");
        await("search", () -> "1".equals(text(a, R.id.tv_showRecord)));
        assertEquals("沙河分店", ((WareHouse) lv.getItemAtPosition(0)).getHousename());

        a.findViewById(R.id.img_common_filter2).performClick();
        ShadowActivity shop = shadowOf(a);
        Intent filterIntent = shop.getNextStartedActivity();
        // The filter screen is built from the exact intent the list started, so receiveResult
        // below can hand its answer back as the reply to that request. With the all-states option
        // and the name text "仓库", one shop matches.
        ShopFilterActivity f = Robolectric.buildActivity(ShopFilterActivity.class, filterIntent).setup().get();
        ((EditText) f.findViewById(R.id.et_stoName2)).setText("仓库");
        f.findViewById(R.id.rbt_all).performClick();
        f.findViewById(R.id.btn_storeChaXun).performClick();
        shop.receiveResult(filterIntent, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
        await("filtered", () -> lv.getCount() == 2);
        assertEquals("十三行仓库", ((WareHouse) lv.getItemAtPosition(0)).getHousename());
        assertEquals("1", text(a, R.id.tv_showRecord));
    }

    /** 25 shops in use, 22 of them named 款1 ... 款22; the list shows its first page. */
    private ShopActivity manyShops() {
        // Adds 22 shops. The loop then links ids 101 to 122 to EPID 11, so the added rows are
        // taken to get those ids. That gives 3 shops in use plus 22 for 25, and a first page of
        // 20.
        more("warehouse", "HOUSEID", "HOUSENAME", 22);
        for (int id = 101; id <= 122; id++) {
            server.db.table("employehouse").add(Map.of("EPID", "11", "HOUSEID", "" + id));
        }
        ShopActivity a = start(ShopActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class));
        settle();
        assertEquals("20/25", shown(a));
        return a;
    }

    /**
     * Formats the shown and total counters as "shown/total", for example "20/25".
     */
    private static String shown(ShopActivity a) {
        return text(a, R.id.tv_showRecord) + "/" + text(a, R.id.tv_totalRecord);
    }

    @Test
    public void aFailedPageKeepsTheRowsAndIsAskedForAgain() {
        ShopActivity a = manyShops();
        ListView lv = a.findViewById(R.id.lv_store);
        // Keeps the real handler so it can be put back after the failing one.
        StandIn.Action real = server.action("employehouselist");
        server.on("employehouselist", r -> {
            throw new Exception();
        });
        // The page request throws, so the 20 rows already loaded stay and the total stays 25.
        // Restoring the handler and scrolling again loads the last 5.
        scrollToEnd(a, lv);
        assertEquals("20/25", shown(a));
        server.on("employehouselist", real);
        scrollToEnd(a, lv);
        assertEquals("25/25", shown(a));
    }

    @Test
    public void onlyTheLatestSearchFillsTheListOnTheUiThread() {
        ShopActivity a = manyShops();
        ListView lv = a.findViewById(R.id.lv_store);
        // With tasks held, both searches are queued before either runs. The later search "款"
        // matches all 22 added shops, while "款1" would match only 11 (款1 and 款10 to 款19). So
        // "20/22" shows that the later search filled the list.
        holdTasks();
        type(a, "款1");
        type(a, "款");
        runHeld();
        settle();
        assertEquals("20/22", shown(a));
        scrollToEnd(a, lv);
        // The held page load has run, but the list still has 20 rows until settle() lets its
        // result reach the UI thread.
        runHeld();
        assertEquals(20, rows(lv));
        settle();
        assertEquals("22/22", shown(a));
    }
}
