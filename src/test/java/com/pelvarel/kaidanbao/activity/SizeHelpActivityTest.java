/*
 * Robolectric tests for the size picker. The picker lists all 7 sizes, or only the 3 sizes of a
 * ware when a wareid extra is given. Tapping a row finishes with result code 3 and the chosen Size
 * in the "size" extra. The tests also cover searching and paging across more than one page,
 * through helpers inherited from PickerTest.
 */
package com.pelvarel.kaidanbao.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.bean.Size;

import org.junit.Test;

public class SizeHelpActivityTest extends PickerTest {

    @Test
    public void picksOneSize() {
        SizeHelpActivity a = start(SizeHelpActivity.class, new Intent());
        settle();
        assertEquals("7/7", counts(a));
        tap(a.findViewById(R.id.helpLV), 3);
        assertEquals(3, shadowOf(a).getResultCode());
        // The fourth size, at index 3, is XL.
        assertEquals("XL", ((Size) shadowOf(a).getResultIntent().getSerializableExtra("size")).getSizeName());
    }

    @Test
    public void picksOneOfTheWaresSizes() {
        SizeHelpActivity a = start(SizeHelpActivity.class, new Intent().putExtra("wareid", "3"));
        settle();
        assertEquals("3/3", counts(a));
        tap(a.findViewById(R.id.helpLV), 0);
        // Ware 3 has 3 sizes, and 110 comes first.
        assertEquals("110", ((Size) shadowOf(a).getResultIntent().getSerializableExtra("size")).getSizeName());
    }

    @Test
    public void searchesAndPages() {
        // Adds 25 sizes to the 7 already there, for 32 in all, which is more than one page.
        more("size", "SIZEID", "SIZENAME", 25);
        SizeHelpActivity a = start(SizeHelpActivity.class, new Intent());
        browse(a, a.findViewById(R.id.helpLV), 32, "XL");
    }

    @Test
    public void keepsPagingAfterAFailedOrHeldLoad() {
        more("size", "SIZEID", "SIZENAME", 25);
        SizeHelpActivity a = start(SizeHelpActivity.class, new Intent());
        ListView list = a.findViewById(R.id.helpLV);
        failsAndRetries(a, list, "sizecodelist", 32);
        // With 32 sizes, the first page holds 20 rows. 25 is passed to the held-load helper.
        holdsLoads(a, list, 20, 25);
    }
}
