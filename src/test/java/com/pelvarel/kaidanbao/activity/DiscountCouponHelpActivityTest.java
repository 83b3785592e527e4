/*
 * Tests the coupon picker, which lists the coupons a spend amount reaches below a fixed no-coupon
 * row. Picking a row returns RESULT_OK with a four-string array of id, discount, remark and
 * threshold. With 150 to spend, the seeded list shows the no-coupon row and one coupon; with 300
 * it shows one more. Paging, search and recovery after a failed or held load all keep the
 * no-coupon row.
 */
package com.pelvarel.kaidanbao.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.pelvarel.kaidanbao.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

public class DiscountCouponHelpActivityTest extends PickerTest {

    private DiscountCouponHelpActivity open(String amount) {
        return start(DiscountCouponHelpActivity.class, new Intent().putExtra("guestid", "1")
                .putExtra("houseid", "1").putExtra("xfcurr", amount));
    }

    @Test
    public void picksACouponTheAmountReaches() {
        DiscountCouponHelpActivity a = open("150");
        settle();
        assertEquals("2/2", counts(a));
        tap(a.findViewById(R.id.helpLV), 1);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Row 1 is the coupon with a 100 threshold that takes off 20.
        assertArrayEquals(new String[]{"1", "20", "满100减20", "100"},
                shadowOf(a).getResultIntent().getStringArrayExtra("coupon"));
    }

    @Test
    public void picksNoCoupon() {
        DiscountCouponHelpActivity a = open("300");
        settle();
        assertEquals("3/3", counts(a));
        tap(a.findViewById(R.id.helpLV), 0);
        // The no-coupon row returns an empty id and zero discount and threshold.
        assertArrayEquals(new String[]{"", "0", "<不使用优惠券>", "0"},
                shadowOf(a).getResultIntent().getStringArrayExtra("coupon"));
    }

    @Test
    public void searchesAndPages() {
        more("vipcoupon", "VCPID", "REMARK", 25);
        DiscountCouponHelpActivity a = open("150");
        ListView list = a.findViewById(R.id.helpLV);
        settle();
        // 27 counts the no-coupon row, the seeded coupon 150 reaches and the 25 added; the first
        // page shows 21.
        assertEquals("21/27", counts(a));
        scrollToEnd(a, list);
        assertEquals("27/27", counts(a));
        scrollToEnd(a, list);
        // Scrolling again after all 27 are shown only brings the all-loaded toast.
        assertEquals("已加载完全部数据", ShadowToast.getTextOfLatestToast());
        type(a, "满100");
        settle();
        assertEquals(2, rows(list));
        type(a, "没有这一项");
        settle();
        // A search that matches no coupon still leaves the no-coupon row.
        assertEquals(1, rows(list));
    }

    @Test
    public void keepsTheNoCouponRowAndPagingAfterAFailedOrHeldLoad() {
        more("vipcoupon", "VCPID", "REMARK", 25);
        StandIn.Action real = server.action("listvipcoupon");
        // The first load is made to fail; after the real action is restored, scrolling to the end
        // must load the first page rather than leave paging stuck.
        server.on("listvipcoupon", r -> { throw new Exception(); });
        DiscountCouponHelpActivity a = open("150");
        ListView list = a.findViewById(R.id.helpLV);
        settle();
        server.on("listvipcoupon", real);
        scrollToEnd(a, list);
        assertEquals("21/27", counts(a));
        type(a, "没有这一项");
        settle();
        assertEquals("1/1", counts(a));
        holdsLoads(a, list, 21, 26);
        scrollToEnd(a, list);
        assertEquals("已加载完全部数据", ShadowToast.getTextOfLatestToast());
    }
}
