/*
 * Tests the multi-choice brand picker. brandidlist pre-ticks ids and a tap toggles a row. Back
 * returns result code 37 with the ticked brands' ids and names, or RESULT_CANCELED with no intent
 * when nothing is ticked.
 */
package com.pelvarel.kaidanbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.pelvarel.kaidanbao.R;

import org.junit.Test;

public class BrandHelpMultiChoiceActivityTest extends PickerTest {

    @Test
    public void returnsTheTickedBrands() {
        // Ids 1 and 3 arrive ticked; tapping position 1 adds 北岸, id 2. The result then lists all
        // three in list order, with ids between carets and each name followed by a comma.
        BrandHelpMultiChoiceActivity a = start(BrandHelpMultiChoiceActivity.class,
                new Intent().putExtra("brandidlist", "^1^3^"));
        settle();
        tap(a.findViewById(R.id.helpLV), 1);
        a.onBackPressed();
        assertEquals(37, shadowOf(a).getResultCode());
        assertEquals("^1^2^3^", shadowOf(a).getResultIntent().getStringExtra("brand"));
        assertEquals("云裳,北岸,暖冬,", shadowOf(a).getResultIntent().getStringExtra("brand2"));
    }

    @Test
    public void returnsNothingWithNoneTicked() {
        BrandHelpMultiChoiceActivity a = start(BrandHelpMultiChoiceActivity.class,
                new Intent().putExtra("brandidlist", "^2^"));
        settle();
        // Tapping 北岸 unticks the only ticked brand, leaving none.
        tap(a.findViewById(R.id.helpLV), 1);
        tap(a.findViewById(R.id.helpLV), 3); // the footer
        a.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertNull(shadowOf(a).getResultIntent());
    }

    @Test
    public void searchesAndPages() {
        // 28 is the 3 seeded brands plus the 25 added.
        more("brand", "BRANDID", "BRANDNAME", 25);
        BrandHelpMultiChoiceActivity a = start(BrandHelpMultiChoiceActivity.class, new Intent());
        ListView list = a.findViewById(R.id.helpLV);
        browse(a, list, 28, "暖冬");
    }

    @Test
    public void keepsPagingAfterAFailedOrHeldLoad() {
        more("brand", "BRANDID", "BRANDNAME", 25);
        BrandHelpMultiChoiceActivity a = start(BrandHelpMultiChoiceActivity.class, new Intent());
        ListView list = a.findViewById(R.id.helpLV);
        failsAndRetries(a, list, "brandhelplist", 28);
        holdsLoads(a, list, 20, 25);
    }
}
