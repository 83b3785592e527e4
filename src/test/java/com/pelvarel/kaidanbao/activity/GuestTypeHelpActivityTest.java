/*
 * Tests the member-type picker. A name extra searches on open, and picking returns result code 34
 * with the type. The add screen refuses an empty name, and a saved type flows back through the
 * picker. Search and paging are checked over 28 types, also after a failed or held load.
 */
package com.pelvarel.kaidanbao.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.bean.GuestType;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GuestTypeHelpActivityTest extends PickerTest {

    @Test
    public void picksAMemberTypeSearchedByName() {
        // The name extra is used as the opening search, so only the gold type matches.
        GuestTypeHelpActivity a = start(GuestTypeHelpActivity.class, new Intent().putExtra("vtname", "金卡"));
        settle();
        assertEquals("1/1", counts(a));
        tap(a.findViewById(R.id.helpLV), 0);
        assertEquals(34, shadowOf(a).getResultCode());
        GuestType type = (GuestType) shadowOf(a).getResultIntent().getSerializableExtra("guestType");
        assertEquals("金卡会员", type.getVtName());
        // The discount comes back as the stored two-decimal string.
        assertEquals("0.90", type.getDiscount());
    }

    @Test
    public void addsAMemberTypeAndReturnsIt() {
        GuestTypeHelpActivity help = start(GuestTypeHelpActivity.class, new Intent());
        settle();
        help.findViewById(R.id.img_common_add_help).performClick();
        Intent started = shadowOf(help).getNextStartedActivity();
        assertEquals(true, started.getBooleanExtra("isFromHelp", false));
        GuestTypeAddActivity add = start(GuestTypeAddActivity.class, started);
        add.findViewById(R.id.btn_add_save).performClick();
        // The empty-name check is immediate: the toast is read without waiting.
        assertEquals("类型名称不能为空!", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_add_1)).setText("银卡会员");
        ((EditText) add.findViewById(R.id.et_add_2)).setText("0.95");
        ((EditText) add.findViewById(R.id.et_add_3)).setText("1.2");
        add.findViewById(R.id.btn_add_save).performClick();
        await("saved", add::isFinishing);
        idle();
        // The picker already shows four types when the add screen finishes.
        assertEquals("4/4", counts(help));
        shadowOf(help).receiveResult(started, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertEquals(34, shadowOf(help).getResultCode());
        GuestType type = (GuestType) shadowOf(help).getResultIntent().getSerializableExtra("guestType");
        assertEquals("银卡会员", type.getVtName());
        // The server numbers the new type 4, after the three seeded ones.
        assertEquals("4", type.getVtId());
    }

    @Test
    public void searchesAndPages() {
        more("guesttype", "VTID", "VTNAME", 25);
        GuestTypeHelpActivity a = start(GuestTypeHelpActivity.class, new Intent());
        // The three seeded types plus 25 added make 28.
        browse(a, a.findViewById(R.id.helpLV), 28, "钻石");
    }

    @Test
    public void keepsPagingAfterAFailedOrHeldLoad() {
        more("guesttype", "VTID", "VTNAME", 25);
        GuestTypeHelpActivity a = start(GuestTypeHelpActivity.class, new Intent());
        failsAndRetries(a, a.findViewById(R.id.helpLV), "guesttypelist", 28);
        // Empties the search so the held-load check pages through the whole list.
        type(a, "");
        holdsLoads(a, a.findViewById(R.id.helpLV), 20, 25);
    }
}
