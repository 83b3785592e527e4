/*
 * Robolectric test for adding a size from the size picker. It checks the empty-name refusal and
 * choosing a size group from a dialog. After a save, the picker lists one more size and the form
 * suggests the next size number.
 */
package com.pelvarel.kaidanbao.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.pelvarel.kaidanbao.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SizeAddActivityTest extends PickerTest {

    @Test
    public void addsASizeInAChosenGroup() {
        SizeHelpActivity help = start(SizeHelpActivity.class, new Intent());
        settle();
        help.findViewById(R.id.img_common_add_help).performClick();
        // The add screen is built from the intent that the picker's add button started, so saving
        // can refresh the picker's list.
        SizeAddActivity add = start(SizeAddActivity.class, shadowOf(help).getNextStartedActivity());
        add.findViewById(R.id.saveBtn_s_a).performClick();
        // Saving with an empty name is refused with a toast.
        assertEquals("尺码名称不能为空!", ShadowToast.getTextOfLatestToast());
        settle();
        add.findViewById(R.id.img_groupno_s).performClick();
        AlertDialog groups = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, groups.getListView().getCount());
        // The group dialog offers two groups. Picking index 1 and confirming fills the group field
        // with "2".
        shadowOf(groups).clickOnItem(1);
        groups.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        EditText group = add.findViewById(R.id.groupnum_s_a);
        assertEquals("2", group.getText().toString());
        ((EditText) add.findViewById(R.id.sizeName_s_a)).setText("140");
        ((EditText) add.findViewById(R.id.sizeNum_s_a)).setText("08");
        add.findViewById(R.id.saveBtn_s_a).performClick();
        // The picker's list goes from 7 sizes to 8. The form stays open and steps the size number
        // from "08" to "09" for the next entry.
        await("new size listed", () -> "8/8".equals(counts(help)));
        assertEquals("09", ((EditText) add.findViewById(R.id.sizeNum_s_a)).getText().toString());
    }
}
