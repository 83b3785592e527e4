/*
 * Checks how ResUtil.startActivity gates a function on Constants.balcurr. An empty balance and 0
 * are refused with their own toasts, and 10 opens the screen with a warning. 11 opens it silently
 * with progname and progid as extras. An unknown progid, 9999, opens nothing and shows a toast.
 */
package com.pelvarel.kaidanbao.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pelvarel.kaidanbao.activity.WareouthActivity;
import com.pelvarel.kaidanbao.base.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResUtilTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Resetting the toasts first lets a null toast text prove that this call showed none; the
     * returned intent is null when the gate stopped the call.
     */
    private Intent open(String balance, String progid) {
        Constants.balcurr = balance;
        ShadowToast.reset();
        new ResUtil().startActivity(activity, progid, "批发开票");
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theBalanceDecidesWhetherAFunctionOpens() {
        assertNull(open("", "1302"));
        assertEquals("获取余额失败,请重新登入使用!", ShadowToast.getTextOfLatestToast());
        assertNull(open("0", "1302"));
        assertEquals("您的枫杨果已消耗完毕,请充值后再使用!", ShadowToast.getTextOfLatestToast());
        // The balance of 10 still warns while 11 does not, so the warning stops between them;
        // progid 1302 maps to WareouthActivity.
        Intent warned = open("10", "1302");
        assertEquals("您的枫杨果即将消耗完毕,请尽快充值!", ShadowToast.getTextOfLatestToast());
        assertEquals(WareouthActivity.class.getName(), warned.getComponent().getClassName());
        Intent silent = open("11", "1302");
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("批发开票", silent.getStringExtra("progname"));
        assertEquals("1302", silent.getStringExtra("progid"));
        assertNull(open("11", "9999"));
        assertEquals("新加功能，敬请期待！", ShadowToast.getTextOfLatestToast());
    }
}
