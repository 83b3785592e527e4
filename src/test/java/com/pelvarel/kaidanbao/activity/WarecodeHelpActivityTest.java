package com.pelvarel.kaidanbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.bean.WareCode;

import org.junit.Test;

import java.lang.reflect.Field;

public class WarecodeHelpActivityTest extends PickerTest {

    @Test
    public void picksAWareSearchedByNumber() {
        // The wareno extra starts the picker already searching for W1003, which matches exactly
        // one ware.
        WarecodeHelpActivity a = start(WarecodeHelpActivity.class, new Intent().putExtra("wareno", "W1003"));
        settle();
        assertEquals("1/1", counts(a));
        tap(a.findViewById(R.id.wareLV_wh), 0);
        // Tapping row 0 sets result code 1 and puts the chosen WareCode under the warecode extra.
        assertEquals(1, shadowOf(a).getResultCode());
        WareCode ware = (WareCode) shadowOf(a).getResultIntent().getSerializableExtra("warecode");
        assertEquals("儿童卫衣", ware.getWarename());
        assertEquals("云裳", ware.getBrandname());
    }

    @Test
    public void limitsToTheSupplier() {
        // With progid and provid given, the supplier box is visible and the list starts unfiltered
        // at 4/4.
        WarecodeHelpActivity a = start(WarecodeHelpActivity.class,
                new Intent().putExtra("progid", "1").putExtra("provid", "2"));
        settle();
        assertEquals("4/4", counts(a));
        CheckBox provider = a.findViewById(R.id.cb_help_provider);
        assertEquals(View.VISIBLE, provider.getVisibility());
        provider.performClick();
        settle();
        assertEquals("2/2", counts(a));
        // A second launch with the same extras already shows 2/2, so ticking the box on the first
        // screen is remembered beyond that screen.
        WarecodeHelpActivity again = start(WarecodeHelpActivity.class,
                new Intent().putExtra("progid", "1").putExtra("provid", "2"));
        settle();
        assertEquals("2/2", counts(again));
    }

    @Test
    public void searchesAndPages() {
        // Twenty-five extra ware rows make the list longer than one page. browse is given 29 as a
        // row count and W1004 as a search, after which the counts must read 0/0.
        more("ware", "WAREID", "WARENAME", 25);
        WarecodeHelpActivity a = start(WarecodeHelpActivity.class, new Intent());
        browse(a, a.findViewById(R.id.wareLV_wh), 29, "W1004");
        assertEquals("0/0", counts(a));
    }

    @Test
    public void keepsPagingAfterAFailedOrHeldLoad() {
        more("ware", "WAREID", "WARENAME", 25);
        WarecodeHelpActivity a = start(WarecodeHelpActivity.class, new Intent());
        ListView list = a.findViewById(R.id.wareLV_wh);
        failsAndRetries(a, list, "warecodelisthelp", 29);
        holdsLoads(a, list, 20, 25);
    }

    @Test
    public void aRowWithoutAColourKeepsNone() throws Exception {
        // Only the first row gets a colour id, and the test taps row 1, so that row's private
        // colorid0, read by reflection, must stay null.
        server.db.table("ware").get(0).put("COLORID0", "5");
        WarecodeHelpActivity a = start(WarecodeHelpActivity.class, new Intent());
        settle();
        tap(a.findViewById(R.id.wareLV_wh), 1);
        Field colour = WareCode.class.getDeclaredField("colorid0");
        colour.setAccessible(true);
        assertNull(colour.get(shadowOf(a).getResultIntent().getSerializableExtra("warecode")));
    }
}
