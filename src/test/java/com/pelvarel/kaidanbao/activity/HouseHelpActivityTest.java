/*
 * Checks the shop picker: the result code and shop that a tapped row returns under each shopflag,
 * then searching, paging and recovery after a failed or held page load, with three shops plus 25
 * added ones.
 */
package com.pelvarel.kaidanbao.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.bean.WareHouse;

import org.junit.Test;

public class HouseHelpActivityTest extends PickerTest {

    @Test
    public void picksAShopUnderEitherFlag() {
        HouseHelpActivity a = start(HouseHelpActivity.class, new Intent());
        settle();
        assertEquals("3/3", counts(a));
        tap(a.findViewById(R.id.lv_shop_help), 1);
        // With no shopflag a pick returns code 4. With shopflag 2 it returns 8, carrying the same
        // WareHouse extra.
        assertEquals(4, shadowOf(a).getResultCode());
        assertEquals("沙河分店", ((WareHouse) shadowOf(a).getResultIntent().getSerializableExtra("store")).getHousename());
        HouseHelpActivity b = start(HouseHelpActivity.class, new Intent().putExtra("shopflag", 2));
        settle();
        tap(b.findViewById(R.id.lv_shop_help), 0);
        assertEquals(8, shadowOf(b).getResultCode());
        assertEquals("1", ((WareHouse) shadowOf(b).getResultIntent().getSerializableExtra("store")).getHouseid());
    }

    @Test
    public void searchesAndPages() {
        // The 25 added shops plus the 3 existing ones make the 28 rows that browse expects.
        more("warehouse", "HOUSEID", "HOUSENAME", 25);
        HouseHelpActivity a = start(HouseHelpActivity.class, new Intent());
        browse(a, a.findViewById(R.id.lv_shop_help), 28, "沙河");
    }

    @Test
    public void keepsPagingAfterAFailedOrHeldLoad() {
        more("warehouse", "HOUSEID", "HOUSENAME", 25);
        HouseHelpActivity a = start(HouseHelpActivity.class, new Intent());
        // The failing load is the warehousehelplist action, and the list must keep paging after
        // it.
        failsAndRetries(a, a.findViewById(R.id.lv_shop_help), "warehousehelplist", 28);
        type(a, "");
        holdsLoads(a, a.findViewById(R.id.lv_shop_help), 20, 25);
    }
}
