package com.pelvarel.kaidanbao.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.StandInTest;
import com.pelvarel.kaidanbao.activity.GuestvipActivity;
import com.pelvarel.kaidanbao.activity.MainActivity;
import com.pelvarel.kaidanbao.activity.PrintActivity;
import com.pelvarel.kaidanbao.activity.UserPwdActivity;
import com.pelvarel.kaidanbao.activity.WebViewActivity;
import com.pelvarel.kaidanbao.base.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

public class MineFragmentTest extends StandInTest {

    private MainActivity main;

    private Intent tap(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    private void open() {
        signIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((CommonTabLayout) main.findViewById(R.id.tablayout)).getChildAt(3).performClick();
    }

    @Test
    public void headerAndRowsOpenTheirScreensBehindTheBalanceCheck() {
        open();
        TextView name = main.findViewById(R.id.tv_user_name);
        // The header fills asynchronously, so the test waits for the shop name before reading the
        // phone and account lines.
        await("the header", () -> "白马总店".equals(name.getText().toString()));
        assertEquals("手机号：13800000011", ((TextView) main.findViewById(R.id.tv_user_phone)).getText().toString());
        assertEquals("账号：ADMIN", ((TextView) main.findViewById(R.id.tv_user_id)).getText().toString());

        assertEquals(UserPwdActivity.class.getName(), tap(R.id.tv_update_pwd).getComponent().getClassName());
        Intent members = tap(R.id.rl_huiyuan);
        assertEquals(GuestvipActivity.class.getName(), members.getComponent().getClassName());
        assertEquals(0, members.getIntExtra("newsvipnum", -1));
        assertEquals(PrintActivity.class.getName(), tap(R.id.rl_dayin).getComponent().getClassName());
        Intent about = tap(R.id.rl_guanyu);
        assertEquals("关于", about.getStringExtra("title"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, about).setup().get();
        assertEquals("关于", ((TextView) page.findViewById(R.id.tv_common_title_other)).getText().toString());
        // Building the about page from the returned intent checks that the title and
        // Constants.KDB_ABOUT actually reach the title bar and the WebView.
        assertEquals(Constants.KDB_ABOUT, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Resetting the toasts before each tap ties the checked message to that row; a null intent
        // shows that the row started nothing.
        for (int id : new int[]{R.id.rl_dianpu, R.id.rl_kehu, R.id.rl_kucun}) {
            ShadowToast.reset();
            assertNull(tap(id));
            assertEquals("您的枫杨果已消耗完毕,请充值后再使用!", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void exitAsksFirstThenFinishesEveryScreen() {
        open();
        // While the dialog is up the exit row is disabled; cancelling with the negative button
        // closes the dialog and enables the row again.
        tap(R.id.rl_tuichu);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(main.findViewById(R.id.rl_tuichu).isEnabled());
        dialog.findViewById(R.id.btn_exh_negative).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(main.findViewById(R.id.rl_tuichu).isEnabled());

        tap(R.id.rl_tuichu);
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.btn_exh_positive);
        // System.exit would end the test JVM, so a SecurityManager whose checkExit throws catches
        // the call instead. Its empty checkPermission lets the finally block put the previous
        // manager back. If no exception arrives, fail marks the test as broken.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            confirm.performClick();
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // The main activity must already be finishing once the exit with status 0 has been
        // requested.
        assertTrue(main.isFinishing());
    }
}
