/*
 * Tests the colour picker against four seeded colours, two of them on ware 1. A pick returns
 * result code 2 with flag 1 and the Color. With a wareid only that ware's colours are listed, and
 * the add icon opens ColorChooseHelpActivity, whose answer reloads the ware's colours.
 */
package com.pelvarel.kaidanbao.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.bean.Color;

import org.junit.Test;

public class ColorHelpActivityTest extends PickerTest {

    @Test
    public void picksOneColour() {
        ColorHelpActivity a = start(ColorHelpActivity.class, new Intent());
        settle();
        assertEquals("4/4", counts(a));
        // Position 3, the last of the four, is 红色.
        tap(a.findViewById(R.id.helpLV), 3);
        assertEquals(2, shadowOf(a).getResultCode());
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("flag", 0));
        assertEquals("红色", ((Color) shadowOf(a).getResultIntent().getSerializableExtra("color")).getColorName());
    }

    @Test
    public void picksOneOfTheWaresColours() {
        // With wareid 1 only that ware's two colours are listed; the one at position 1 has colour
        // number C02.
        ColorHelpActivity a = start(ColorHelpActivity.class, new Intent().putExtra("wareid", "1"));
        settle();
        assertEquals("2/2", counts(a));
        tap(a.findViewById(R.id.helpLV), 1);
        assertEquals("C02", ((Color) shadowOf(a).getResultIntent().getSerializableExtra("color")).getColorNo());
    }

    @Test
    public void choosesColoursForTheWare() {
        ColorHelpActivity help = start(ColorHelpActivity.class, new Intent().putExtra("wareid", "2"));
        settle();
        help.findViewById(R.id.img_common_add_help).performClick();
        Intent started = shadowOf(help).getNextStartedActivity();
        // The choose screen gets the ware id under the key wareId, and tag 2.
        assertEquals("2", started.getStringExtra("wareId"));
        assertEquals(2, started.getIntExtra("tag", 0));
        ColorChooseHelpActivity choose = start(ColorChooseHelpActivity.class, started);
        ListView colours = choose.findViewById(R.id.helpLV);
        // All four colours are offered for the ware.
        await("colours", () -> rows(colours) == 4);
        tap(colours, 1);
        tap(colours, 3);
        // On this screen the same icon id confirms the colours ticked at positions 1 and 3.
        choose.findViewById(R.id.img_common_add_help).performClick();
        await("answer", choose::isFinishing);
        assertEquals(7, shadowOf(choose).getResultCode());
        assertEquals(1, shadowOf(choose).getResultIntent().getIntExtra("MSG", 0));
        // The choose screen's answer is handed to the picker as the system would on return; the
        // ware then lists four colours.
        shadowOf(help).receiveResult(started, 7, shadowOf(choose).getResultIntent());
        await("the ware's four colours", () -> "4/4".equals(counts(help)));
    }

    @Test
    public void searchesAndPages() {
        // 29 is the 4 seeded colours plus the 25 added.
        more("color", "COLORID", "COLORNAME", 25);
        ColorHelpActivity a = start(ColorHelpActivity.class, new Intent());
        browse(a, a.findViewById(R.id.helpLV), 29, "藏青");
    }

    @Test
    public void keepsPagingAfterAFailedOrHeldLoad() {
        more("color", "COLORID", "COLORNAME", 25);
        ColorHelpActivity a = start(ColorHelpActivity.class, new Intent());
        ListView list = a.findViewById(R.id.helpLV);
        failsAndRetries(a, list, "colorlist", 29);
        holdsLoads(a, list, 20, 25);
    }
}
