/*
 * Robolectric test for the password change screen. Each attempt fills the three fields, saves and
 * returns the toast it gets. One test shows that a mismatched repeat and a wrong old password are
 * both refused, while a valid change stores the new password's MD5 hash.
 */
package com.pelvarel.kaidanbao.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.StandInTest;
import com.pelvarel.kaidanbao.util.MD5Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class UserPwdActivityTest extends StandInTest {

    /**
     * Clears earlier toasts, then waits until this save raises a new one and returns its text.
     */
    private String change(UserPwdActivity screen, String old, String pwd, String repeat) {
        ((EditText) screen.findViewById(R.id.et_pwd_old)).setText(old);
        ((EditText) screen.findViewById(R.id.et_pwd_new)).setText(pwd);
        ((EditText) screen.findViewById(R.id.et_pwd_repeat)).setText(repeat);
        ShadowToast.reset();
        screen.findViewById(R.id.btn_pwd_save).performClick();
        await("an answer", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void thePasswordChangesOnlyWithTheRightOldOneAndAMatchingRepeat() throws Exception {
        signIn();
        UserPwdActivity screen = Robolectric.buildActivity(UserPwdActivity.class).setup().get();
        assertEquals("两次输入的新密码不一致", change(screen, "123456", "abc123", "abc124"));
        assertEquals("原密码错误", change(screen, "111111", "abc123", "abc123"));
        assertEquals("密码修改成功", change(screen, "123456", "abc123", "abc123"));
        // The stored value is the MD5 of "ABC123", the upper-cased form of the typed "abc123". So
        // the new password is upper-cased before it is hashed.
        assertEquals(MD5Utils.getMD5("ABC123"), server.db.find("employee", "EPID", "11").get("PASSWORD"));
    }
}
