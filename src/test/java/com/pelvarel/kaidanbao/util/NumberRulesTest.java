/*
 * Checks two number rules. NumberUtil.format gives the next code after the one it is given, and
 * MyInputFilter caps decimal places according to Constants.qxpublic: 00010000 allows one place and
 * 00030000 allows three.
 */
package com.pelvarel.kaidanbao.util;

import static org.junit.Assert.assertEquals;

import android.text.SpannedString;

import com.pelvarel.kaidanbao.base.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NumberRulesTest {

    @Test
    public void nextNumberKeepsItsWidthAndPrefix() {
        // A009 becomes A010, keeping three digits, and A99 widens to A100. AB-12 becomes AB13
        // without the dash, 订单 gains 02, and ABC stays unchanged.
        assertEquals("A010", NumberUtil.format("A009"));
        assertEquals("A100", NumberUtil.format("A99"));
        assertEquals("AB13", NumberUtil.format("AB-12"));
        assertEquals("订单02", NumberUtil.format("订单"));
        assertEquals("ABC", NumberUtil.format("ABC"));
    }

    @Test
    public void inputFilterTakesItsDecimalPlacesFromQxpublic() {
        Constants.qxpublic = "00010000";
        MyInputFilter filter = new MyInputFilter();
        // one decimal place: "1.2" takes no further digit, "1." takes one
        assertEquals("", filter.filter("5", 0, 1, new SpannedString("1.2"), 3, 3).toString());
        assertEquals(null, filter.filter("5", 0, 1, new SpannedString("1."), 2, 2));
        Constants.qxpublic = "00030000";
        // Following InputFilter, null accepts the typed text and an empty result drops it, so
        // three places still accept a digit after 1.23.
        assertEquals(null, filter.filter("5", 0, 1, new SpannedString("1.23"), 4, 4));
        // without a dot the number is capped at eight characters
        assertEquals("", filter.filter("5", 0, 1, new SpannedString("12345678"), 8, 8).toString());
    }
}
