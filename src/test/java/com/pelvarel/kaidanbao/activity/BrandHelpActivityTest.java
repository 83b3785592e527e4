/*
 * Tests the brand picker and the brand add screen against the server's three seeded brands, ids 1
 * to 3: 云裳, 北岸 and 暖冬. A tap returns the chosen Brand with RESULT_OK. A brand saved on the add
 * screen shows up in the picker still open behind it. The last two tests page through 25 added
 * brands.
 */
package com.pelvarel.kaidanbao.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.bean.Brand;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BrandHelpActivityTest extends PickerTest {

    @Test
    public void picksOneBrand() {
        BrandHelpActivity a = start(BrandHelpActivity.class, new Intent());
        settle();
        // counts reads 3/3 for the three seeded brands.
        assertEquals("3/3", counts(a));
        // Position 1 is the second brand, 北岸, with id 2.
        tap(a.findViewById(R.id.brandLV_bh), 1);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Brand brand = (Brand) shadowOf(a).getResultIntent().getSerializableExtra("brand");
        assertEquals("2", brand.getBrandId());
        assertEquals("北岸", brand.getBrandName());
    }

    @Test
    public void addsABrandThatThePickerShows() {
        BrandHelpActivity help = start(BrandHelpActivity.class, new Intent().putExtra("isVisible", true));
        settle();
        // With isVisible set, the add icon starts BrandAddActivity, which is then built from that
        // same intent.
        help.findViewById(R.id.img_common_add_help).performClick();
        Intent started = shadowOf(help).getNextStartedActivity();
        assertEquals(BrandAddActivity.class.getName(), started.getComponent().getClassName());
        BrandAddActivity add = start(BrandAddActivity.class, started);
        EditText name = add.findViewById(R.id.brandName_b_a);
        // An empty name is refused with a toast.
        add.findViewById(R.id.saveBtn_b_a).performClick();
        assertEquals("品牌名不能为空!", ShadowToast.getTextOfLatestToast());
        name.setText("云裳");
        add.findViewById(R.id.saveBtn_b_a).performClick();
        // 云裳 is already seeded, so the server's refusal comes back as the toast.
        await("refusal", () -> "云裳已存在".equals(ShadowToast.getTextOfLatestToast()));
        name.setText("秋水");
        add.findViewById(R.id.saveBtn_b_a).performClick();
        await("new brand listed", () -> "4/4".equals(counts(help)));
        // After a save the name field is cleared, ready for the next brand.
        assertEquals("", name.getText().toString());
        ListView list = help.findViewById(R.id.brandLV_bh);
        // The new brand is appended after the three seeded ones.
        assertEquals("秋水", ((Brand) list.getItemAtPosition(3)).getBrandName());
    }

    @Test
    public void searchesAndPages() {
        // 25 more brands plus the seeded three make the 28 that browse is given.
        more("brand", "BRANDID", "BRANDNAME", 25);
        BrandHelpActivity a = start(BrandHelpActivity.class, new Intent());
        browse(a, a.findViewById(R.id.brandLV_bh), 28, "暖冬");
    }

    @Test
    public void keepsPagingAfterAFailedOrHeldLoad() {
        more("brand", "BRANDID", "BRANDNAME", 25);
        BrandHelpActivity a = start(BrandHelpActivity.class, new Intent());
        ListView list = a.findViewById(R.id.brandLV_bh);
        failsAndRetries(a, list, "brandhelplist", 28);
        holdsLoads(a, list, 20, 25);
    }
}
