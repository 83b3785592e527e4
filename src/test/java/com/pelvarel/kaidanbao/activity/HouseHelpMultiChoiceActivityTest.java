/*
 * Checks the shop picker that allows several choices: ticks passed in on start, the id and name
 * strings it returns on back, and the same search, paging and failed-load checks as the single
 * picker.
 */
package com.pelvarel.kaidanbao.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelvarel.kaidanbao.R;

import org.junit.Test;

public class HouseHelpMultiChoiceActivityTest extends PickerTest {

    @Test
    public void returnsTheTickedShops() {
        HouseHelpMultiChoiceActivity a = start(HouseHelpMultiChoiceActivity.class,
                new Intent().putExtra("houseidlist", "^2^"));
        settle();
        tap(a.findViewById(R.id.helpLV), 0);
        a.onBackPressed();
        // Back returns the ticks rather than a row tap: the ids as caret-delimited ^1^2^ under
        // store, and the names, each followed by a comma, under store2.
        assertEquals(36, shadowOf(a).getResultCode());
        assertEquals("^1^2^", shadowOf(a).getResultIntent().getStringExtra("store"));
        assertEquals("白马总店,沙河分店,", shadowOf(a).getResultIntent().getStringExtra("store2"));
    }

    @Test
    public void searchesAndPages() {
        more("warehouse", "HOUSEID", "HOUSENAME", 25);
        HouseHelpMultiChoiceActivity a = start(HouseHelpMultiChoiceActivity.class, new Intent());
        browse(a, a.findViewById(R.id.helpLV), 28, "沙河");
    }

    @Test
    public void keepsPagingAfterAFailedOrHeldLoad() {
        more("warehouse", "HOUSEID", "HOUSENAME", 25);
        HouseHelpMultiChoiceActivity a = start(HouseHelpMultiChoiceActivity.class, new Intent());
        failsAndRetries(a, a.findViewById(R.id.helpLV), "warehousehelplist", 28);
        type(a, "");
        holdsLoads(a, a.findViewById(R.id.helpLV), 20, 25);
    }
}
