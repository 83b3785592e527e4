/*
 * Exercises the department picker. Choosing a row returns it with result code 7, and an extra can
 * hide the add button. The add screen refuses a duplicate name, and its result is passed back
 * through the picker. Search and paging are checked over 27 departments, also after a failed or
 * held load. The shared picker base starts each screen, waits for loads and reads the shown/total
 * counts.
 */
package com.pelvarel.kaidanbao.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.bean.Salecode;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DepartMentHelpActivityTest extends PickerTest {

    @Test
    public void picksADepartment() {
        DepartMentHelpActivity a = start(DepartMentHelpActivity.class, new Intent().putExtra("isVisible", false));
        settle();
        // The isVisible false extra is what hides the add button.
        assertEquals(View.GONE, a.findViewById(R.id.img_common_add_help).getVisibility());
        assertEquals("2/2", counts(a));
        // Row 1 of the two seeded departments is the retail one, returned as a Salecode under the
        // depart key.
        tap(a.findViewById(R.id.brandLV_bh), 1);
        assertEquals(7, shadowOf(a).getResultCode());
        assertEquals("零售部", ((Salecode) shadowOf(a).getResultIntent().getSerializableExtra("depart")).getSalename());
    }

    @Test
    public void addsADepartmentAndReturnsIt() {
        DepartMentHelpActivity help = start(DepartMentHelpActivity.class, new Intent());
        settle();
        help.findViewById(R.id.img_common_add_help).performClick();
        Intent started = shadowOf(help).getNextStartedActivity();
        // The picker marks the add screen as opened from it with this flag.
        assertEquals(true, started.getBooleanExtra("isFromHelp", false));
        DepartMentAddActivity add = start(DepartMentAddActivity.class, started);
        ((EditText) add.findViewById(R.id.et_add_1)).setText("零售部");
        add.findViewById(R.id.btn_add_save).performClick();
        // An existing name is refused with a toast, and the screen stays open for another name.
        await("refusal", () -> "零售部已存在".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) add.findViewById(R.id.et_add_1)).setText("直营部");
        add.findViewById(R.id.btn_add_save).performClick();
        await("saved", add::isFinishing);
        idle();
        // The picker already lists three rows once the add screen closes, before any result is
        // passed to it.
        assertEquals("3/3", counts(help));
        assertEquals(7, shadowOf(add).getResultCode());
        // Passing the add screen's result back makes the picker finish with the same code 7 and
        // the new department, which the server numbered 4.
        shadowOf(help).receiveResult(started, 7, shadowOf(add).getResultIntent());
        assertEquals(7, shadowOf(help).getResultCode());
        Salecode depart = (Salecode) shadowOf(help).getResultIntent().getSerializableExtra("depart");
        assertEquals("直营部", depart.getSalename());
        assertEquals("4", depart.getSaleid());
    }

    @Test
    public void searchesAndPages() {
        // The 25 added plus the two seeded make the 27 that paging must reach.
        more("department", "DPTID", "DPTNAME", 25);
        DepartMentHelpActivity a = start(DepartMentHelpActivity.class, new Intent());
        browse(a, a.findViewById(R.id.brandLV_bh), 27, "零售");
    }

    @Test
    public void keepsPagingAfterAFailedOrHeldLoad() {
        more("department", "DPTID", "DPTNAME", 25);
        DepartMentHelpActivity a = start(DepartMentHelpActivity.class, new Intent());
        failsAndRetries(a, a.findViewById(R.id.brandLV_bh), "departmenthelplist", 27);
        // Empties the search so the held-load check pages through the whole list.
        type(a, "");
        holdsLoads(a, a.findViewById(R.id.brandLV_bh), 20, 25);
    }
}
