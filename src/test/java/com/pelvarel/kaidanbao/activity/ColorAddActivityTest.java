/*
 * Tests the colour add screen. Opened plainly, it stays open after each save, clears the name and
 * moves the number on. Opened with TAG 2 and a wareid, its button reads 保存, and a save closes it
 * and adds the colour to that ware.
 */
package com.pelvarel.kaidanbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.pelvarel.kaidanbao.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ColorAddActivityTest extends PickerTest {

    @Test
    public void addsColoursOneAfterAnother() {
        ColorAddActivity a = start(ColorAddActivity.class, new Intent());
        EditText name = a.findViewById(R.id.colorName_cl_a), number = a.findViewById(R.id.colorNum_cl_a);
        a.findViewById(R.id.saveBtn_cl_a).performClick();
        assertEquals("颜色名不能为空!", ShadowToast.getTextOfLatestToast());
        name.setText("米色");
        // Number C05 is expected to become C06 after the save, ready for the next colour.
        number.setText("C05");
        a.findViewById(R.id.saveBtn_cl_a).performClick();
        await("saved", () -> "颜色添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", name.getText().toString());
        assertEquals("C06", number.getText().toString());
        assertFalse(a.isFinishing());
    }

    @Test
    public void addsAColourToTheWareAndCloses() {
        ColorAddActivity a = start(ColorAddActivity.class, new Intent().putExtra("TAG", 2).putExtra("wareid", "1"));
        assertEquals("保存", ((Button) a.findViewById(R.id.saveBtn_cl_a)).getText().toString());
        ((EditText) a.findViewById(R.id.colorName_cl_a)).setText("米色");
        a.findViewById(R.id.saveBtn_cl_a).performClick();
        await("closed", a::isFinishing);
        // Ware 1 then lists 3 colours, one more than the two the colour picker test finds for it.
        ColorHelpActivity help = start(ColorHelpActivity.class, new Intent().putExtra("wareid", "1"));
        settle();
        assertEquals("3/3", counts(help));
    }
}
