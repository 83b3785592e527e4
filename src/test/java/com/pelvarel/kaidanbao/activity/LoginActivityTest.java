/*
 * Runs the login screen and the flows it starts against the test server. These are a login that
 * fills the static Constants, each input error's message, the six-tap environment switch, an
 * update check with download, signature check and installer, the forced update, and the prompt for
 * a lapsed login. Several tests put back the Constants fields they change, because those static
 * fields outlive a test.
 */
package com.pelvarel.kaidanbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.StandInTest;
import com.pelvarel.kaidanbao.base.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class LoginActivityTest extends StandInTest {

    /**
     * The enterprise account has to be in preferences before setup(), so commit() writes it
     * synchronously. An empty accid also leaves the name empty, which is the no-account case.
     */
    private LoginActivity open(String accid) {
        RuntimeEnvironment.getApplication().getSharedPreferences("enterprise", Context.MODE_PRIVATE).edit()
                .putString("accid", accid).putString("accname", accid.isEmpty() ? "" : "华衣服饰").commit();
        // Kept in `screen` so a test can take the screen through pause, stop and destroy.
        screen = Robolectric.buildActivity(LoginActivity.class).setup();
        return screen.get();
    }

    private ActivityController<LoginActivity> screen;

    private String login(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_userPasswords)).setText(password);
        // Clearing the last toast lets a null return mean no toast was shown, which is the
        // successful login that finishes the screen.
        ShadowToast.reset();
        login.findViewById(R.id.btn_login).performClick();
        await("an answer", () -> ShadowToast.getTextOfLatestToast() != null || login.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    private static String apk() {
        return Environment.getExternalStorageDirectory().getPath() + "/Download/skydstore.apk";
    }

    /** The downloaded package's info, signed like the app. */
    private static PackageInfo downloaded(LoginActivity login) {
        PackageInfo archive = new PackageInfo();
        // The archive at the download path and the installed app get the same signature array, so
        // the comparison made after download passes. Tests replace archive.signatures afterwards
        // to make it fail.
        archive.packageName = login.getPackageName();
        archive.signatures = new Signature[]{new Signature("0a0b")};
        shadowOf(login.getPackageManager()).setPackageArchiveInfo(apk(), archive);
        shadowOf(login.getPackageManager()).getInternalMutablePackageInfo(login.getPackageName()).signatures = archive.signatures;
        return archive;
    }

    @Test
    public void loginOpensTheMainScreenAndFillsConstants() {
        LoginActivity login = open("1001");
        assertNull(login(login, "admin", "123456"));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // These are values that the login answer fills into Constants.
        assertEquals("11", Constants.epid);
        assertEquals("0", Constants.balcurr);
        assertEquals(2, Constants.decimal_digits);
        // waiting dealer orders and returns: the badges of the orders and returns lists
        assertEquals("2", Constants.jxsordnum);
        assertEquals("1", Constants.jxsthnum);
        // Reset so the badge counts do not carry into later tests.
        Constants.jxsordnum = Constants.jxsthnum = "0";
    }

    @Test
    public void emptyFieldsWrongPasswordAndNoAccountEachGiveTheirMessage() {
        LoginActivity login = open("1001");
        // A blank name counts as empty.
        assertEquals("用户名不能为空", login(login, " ", "123456"));
        assertEquals("密码不能为空", login(login, "ADMIN", ""));
        assertEquals("密码错误", login(login, "ADMIN", "654321"));
        // A wrong password also clears the password field.
        assertEquals("", ((EditText) login.findViewById(R.id.et_userPasswords)).getText().toString());
        // With no enterprise account saved, login is refused with its own message.
        assertEquals("企业账号无效,请先在企业设置中验证!", login(open(""), "ADMIN", "123456"));
    }

    @Test
    public void sixTapsOnTheLogoOpenTheEnvironmentSwitchAppliedAtTheNextStart() {
        LoginActivity login = open("1001");
        // Five taps start nothing, and the sixth opens the environment screen.
        for (int i = 0; i < 5; i++) {
            login.findViewById(R.id.imageView1).performClick();
        }
        assertNull(shadowOf(login).getNextStartedActivity());
        login.findViewById(R.id.imageView1).performClick();
        Intent env = shadowOf(login).getNextStartedActivity();
        assertEquals(EnvironmentActivity.class.getName(), env.getComponent().getClassName());
        EnvironmentActivity switcher = Robolectric.buildActivity(EnvironmentActivity.class, env).setup().get();
        switcher.findViewById(R.id.rb_env_test).performClick();
        switcher.findViewById(R.id.btn_env_save).performClick();
        assertTrue(switcher.isFinishing());
        // Saving does not switch the host at once. The switch and its toast come when the login
        // screen next starts.
        assertFalse(Constants.HOST_NEW_JAVA.contains("test"));
        open("1001");
        assertEquals("当前环境为测试环境", ShadowToast.getTextOfLatestToast());
        assertTrue(Constants.HOST_NEW_JAVA.contains("test"));
        // Constants is static, so the environment is set back for later tests.
        Constants.setEnvironment(1);
    }

    @Test
    public void aNewerVersionIsDownloadedAndAnApkSignedLikeTheAppOpensTheInstaller() {
        // A newer version on the server makes the login screen offer an update once it opens.
        server.db.table("appversion").get(0).put("VERSION", "1.2.0");
        LoginActivity login = open("1001");
        await("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到新版本(1.2.0)，确定升级吗？", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DownloadManager downloads = (DownloadManager) login.getSystemService(Context.DOWNLOAD_SERVICE);
        await("the download", () -> shadowOf(downloads).getRequestCount() == 1);
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals("http://version.vendor.example/download/app.apk", shadowOf(request).getUri().toString());

        PackageInfo archive = downloaded(login);
        // First the archive carries another signature, so the completed download must open
        // nothing.
        archive.signatures = new Signature[]{new Signature("0102")};
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
        login.sendBroadcast(done);
        await("the broadcast", () -> true);
        assertNull(shadowOf(login).getNextStartedActivity());

        // With the app's signature, the same broadcast opens the package installer on the
        // downloaded file.
        archive.signatures = new Signature[]{new Signature("0a0b")};
        login.sendBroadcast(done);
        await("the broadcast", () -> true);
        Intent install = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(new File(apk()).getPath(), install.getData().getPath());
    }

    @Test
    public void aLapsedLoginIsPromptedOnTheScreenThatMeetsItAndLeadsBackToLogin() {
        // With the account set but epid 0, the first screen's request ends in the lapsed-login
        // prompt.
        Constants.accid = "1001";
        Constants.epid = "0";
        ActivityController<ColorHelpActivity> first = Robolectric.buildActivity(ColorHelpActivity.class).setup();
        await("the prompt", () -> ShadowDialog.getLatestDialog() != null);
        // The first screen is destroyed along with its prompt. The next screen must show the
        // prompt again, owned by itself, rather than leave it on the destroyed screen.
        first.pause().stop().destroy();
        ColorHelpActivity second = Robolectric.buildActivity(ColorHelpActivity.class).setup().get();
        await("the prompt on the new screen", () -> ShadowDialog.getLatestDialog().getOwnerActivity() == second);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("登录已失效,请重新登录", ((TextView) prompt.findViewById(R.id.tv_custom_prompt_title)).getText().toString());
        // Confirming the prompt leads back to the login screen.
        prompt.findViewById(R.id.btn_custom_prompt_sure).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aVersionBelowTheMinimumIsAForcedUpdate() {
        server.db.table("appversion").get(0).put("VERSION", "2.0.0");
        // The installed version is below MINVERSION, so the dialog cannot be cancelled and
        // accepting it closes the login screen.
        server.db.table("appversion").get(0).put("MINVERSION", "2.0.0");
        LoginActivity login = open("1001");
        await("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("the login screen to close", login::isFinishing);
        screen.pause().stop().destroy();
        // the download finishes after the screen is gone and still opens the installer
        downloaded(login);
        // Sent through the application, because the login screen no longer exists to receive it.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        await("the installer", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(Uri.fromFile(new File(apk())), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
    }
}
