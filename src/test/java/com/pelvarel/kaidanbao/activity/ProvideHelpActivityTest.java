/*
 * Tests the supplier picker as a caller starts it: by default it lists two suppliers and with TAG
 * 3 it lists three. Tapping a row returns that supplier with result code 32. Its add button opens
 * the add screen, and the saved supplier then appears in the picker. Paging, searching, failed
 * loads and held loads run through the shared PickerTest flows.
 */
package com.pelvarel.kaidanbao.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.bean.Provide;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ProvideHelpActivityTest extends PickerTest {

    @Test
    public void picksASupplierInUseOrAny() {
        ProvideHelpActivity a = start(ProvideHelpActivity.class, new Intent());
        settle();
        assertEquals("2/2", counts(a));
        // Position 1 is the second row, and its supplier comes back in the "provide" extra.
        tap(a.findViewById(R.id.lv_provder_help), 1);
        assertEquals(32, shadowOf(a).getResultCode());
        Provide provide = (Provide) shadowOf(a).getResultIntent().getSerializableExtra("provide");
        assertEquals("杭州童装厂", provide.getProvname());
        assertEquals("0.95", provide.getDiscount());
        ProvideHelpActivity all = start(ProvideHelpActivity.class, new Intent().putExtra("TAG", 3));
        settle();
        assertEquals("3/3", counts(all));
    }

    @Test
    public void addsASupplierThatThePickerShows() {
        // Started with isVisible set, the picker's add button opens the add screen with TAG 2 and
        // the account id.
        ProvideHelpActivity help = start(ProvideHelpActivity.class, new Intent().putExtra("isVisible", true));
        settle();
        help.findViewById(R.id.img_common_add_help).performClick();
        Intent started = shadowOf(help).getNextStartedActivity();
        assertEquals(2, started.getIntExtra("TAG", 0));
        assertEquals("1001", started.getStringExtra("accid"));
        ProvideAddActivity add = start(ProvideAddActivity.class, started);
        // Saving with an empty name is refused with a toast.
        add.findViewById(R.id.btn_add_save).performClick();
        assertEquals("供应商名称不能为空!", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_add_1)).setText("佛山针织厂");
        ((EditText) add.findViewById(R.id.et_add_2)).setText("3");
        ((EditText) add.findViewById(R.id.et_add_3)).setText("0.9");
        add.findViewById(R.id.btn_add_save).performClick();
        await("closed", add::isFinishing);
        // Delivering what the closed add screen posted raises the picker from 2/2 to 3/3 and puts
        // the new supplier at position 2.
        idle();
        assertEquals("3/3", counts(help));
        tap(help.findViewById(R.id.lv_provder_help), 2);
        Provide provide = (Provide) shadowOf(help).getResultIntent().getSerializableExtra("provide");
        assertEquals("佛山针织厂", provide.getProvname());
        assertEquals("3", provide.getPricetype());
    }

    @Test
    public void searchesAndPages() {
        // The 25 copies plus the two default rows make 27, so the first page shows 20 of 27.
        more("provide", "PROVID", "PROVNAME", 25);
        ProvideHelpActivity a = start(ProvideHelpActivity.class, new Intent());
        browse(a, a.findViewById(R.id.lv_provder_help), 27, "杭州");
    }

    @Test
    public void keepsPagingAfterAFailedOrHeldLoad() {
        more("provide", "PROVID", "PROVNAME", 25);
        ProvideHelpActivity a = start(ProvideHelpActivity.class, new Intent());
        failsAndRetries(a, a.findViewById(R.id.lv_provder_help), "providelisthelp", 27);
        // Clearing the search restores the full list; holdsLoads then searches "款", which matches
        // only the 25 copies, so 20 of 25 show first.
        type(a, "");
        holdsLoads(a, a.findViewById(R.id.lv_provder_help), 20, 25);
    }
}
