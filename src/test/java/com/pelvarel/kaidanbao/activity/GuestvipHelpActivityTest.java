/*
 * Tests the member picker. A guest extra searches on open, and picking returns result code 35 with
 * flag 1 and the member's id, type name and mobile. The add button starts the member add screen
 * marked as opened from the picker. Search and paging are checked over 28 members, also after a
 * failed or held load.
 */
package com.pelvarel.kaidanbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.bean.GuestvipHelp;

import org.junit.Test;

public class GuestvipHelpActivityTest extends PickerTest {

    @Test
    public void picksAMemberSearchedByTheGuestExtra() {
        // The guest extra is used as the opening search, leaving one match.
        GuestvipHelpActivity a = start(GuestvipHelpActivity.class, new Intent().putExtra("guest", "钱芳"));
        settle();
        assertEquals("1/1", counts(a));
        tap(a.findViewById(R.id.lv_guestvip_help), 0);
        assertEquals(35, shadowOf(a).getResultCode());
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("flag", 0));
        GuestvipHelp vip = (GuestvipHelp) shadowOf(a).getResultIntent().getSerializableExtra("guestviphelp");
        assertEquals("2", vip.getGuestid());
        assertEquals("普通会员", vip.getVtname());
        assertEquals("13500000002", vip.getMobile());
    }

    @Test
    public void opensTheMemberAddScreen() {
        GuestvipHelpActivity a = start(GuestvipHelpActivity.class, new Intent());
        settle();
        a.findViewById(R.id.img_common_add_help).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        // Only the started intent is checked here; the add screen itself is not built.
        assertEquals(GuestvipAddActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("isFromHelp", false));
    }

    @Test
    public void searchesAndPages() {
        more("guestvip", "GUESTID", "GUESTNAME", 25);
        GuestvipHelpActivity a = start(GuestvipHelpActivity.class, new Intent());
        browse(a, a.findViewById(R.id.lv_guestvip_help), 28, "孙悦");
        // After browsing, the picker ends with no rows shown and none counted.
        assertEquals("0/0", counts(a));
    }

    @Test
    public void keepsPagingAfterAFailedOrHeldLoad() {
        more("guestvip", "GUESTID", "GUESTNAME", 25);
        GuestvipHelpActivity a = start(GuestvipHelpActivity.class, new Intent());
        failsAndRetries(a, a.findViewById(R.id.lv_guestvip_help), "guestviplist", 28);
        type(a, "");
        // The held-load check runs on the unsearched list, 20 shown of the 25 it is given.
        holdsLoads(a, a.findViewById(R.id.lv_guestvip_help), 20, 25);
    }
}
