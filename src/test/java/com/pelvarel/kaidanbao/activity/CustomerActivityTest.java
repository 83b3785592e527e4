/*
 * Tests the customer list opened as program 1009. It covers the four in-use customers and the
 * quick search, paging that stops at the total without another request, and paging after a failed
 * or held load.
 */
package com.pelvarel.kaidanbao.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.bean.Customer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;


public class CustomerActivityTest extends PickerTest {

    /**
     * Fills Constants with the seeded login before the screen is built.
     */
    private CustomerActivity open() {
        signIn();
        Intent it = new Intent(RuntimeEnvironment.getApplication(), CustomerActivity.class)
                .putExtra("progname", "客户资料").putExtra("progid", "1009");
        return Robolectric.buildActivity(CustomerActivity.class, it).setup().get();
    }

    private static String text(CustomerActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void listsInUseCustomersAndSearches() {
        CustomerActivity a = open();
        ListView lv = a.findViewById(R.id.lv_customer);
        // showRecord counts the rows loaded and totalRecord the server's total; both are 4 for the
        // seeded in-use customers.
        await("customers", () -> "4".equals(text(a, R.id.tv_common_showRecord)));
        assertEquals("4", text(a, R.id.tv_common_totalRecord));
        assertEquals("张记服装店", ((Customer) lv.getItemAtPosition(0)).getCustname());
        assertEquals("锦绣童装", ((Customer) lv.getItemAtPosition(3)).getCustname());

        ((EditText) a.findViewById(R.id.et_quick_search)).setText("美");
        await("search", () -> "1".equals(text(a, R.id.tv_common_totalRecord)));
        assertEquals("美美女装", ((Customer) lv.getItemAtPosition(0)).getCustname());
    }

    @Test
    public void pagingStopsAtTotal() {
        // Twenty copies of customer 2, ids 101 to 120, make 24 in-use customers: the first page
        // holds 20 and the second page the last 4.
        Map<String, String> seed = server.db.find("customer", "CUSTID", "2");
        for (int id = 101; id <= 120; id++) {
            Map<String, String> c = new LinkedHashMap<>(seed);
            c.put("CUSTID", "" + id);
            server.db.table("customer").add(c);
        }
        CustomerActivity a = open();
        ListView lv = a.findViewById(R.id.lv_customer);
        await("first page", () -> "20".equals(text(a, R.id.tv_common_showRecord)));
        assertEquals("24", text(a, R.id.tv_common_totalRecord));

        // Calling the scroll callbacks directly acts like reaching the bottom: 21 items in view of
        // 21, then idle, asks for the next page.
        a.onScroll(lv, 0, 21, 21);
        a.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await("second page", () -> "24".equals(text(a, R.id.tv_common_showRecord)));
        assertEquals("120", ((Customer) lv.getItemAtPosition(23)).getCustid());

        // requests counts the info log lines that name action=customerlist, one per page loaded.
        assertEquals(2, requests());
        // With all 24 loaded, another scroll to the end only shows a toast, and the count stays at
        // 2.
        a.onScroll(lv, 4, 21, 25);
        a.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await("end", () -> "已加载完全部数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, requests());
    }

    @Test
    public void keepsPagingAfterAFailedOrHeldLoad() {
        // 21 added plus the four in-use customers give the 25 that failsAndRetries is given.
        more("customer", "CUSTID", "CUSTNAME", 21);
        CustomerActivity a = open();
        ListView lv = a.findViewById(R.id.lv_customer);
        failsAndRetries(a, lv, "customerlist", 25);
        holdsLoads(a, lv, 20, 21);
    }

    private static long requests() {
        return ShadowLog.getLogsForTag("info").stream().filter(l -> l.msg.contains("action=customerlist")).count();
    }
}
