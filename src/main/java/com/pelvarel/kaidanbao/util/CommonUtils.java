/*
 * Small static helpers for the app version, the request timestamp, a translucent status bar and a
 * toast run on the main thread.
 */
package com.pelvarel.kaidanbao.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CommonUtils {

    public static String getAppVersionName(Context context) {
        return VersionUtil.getVersionName(context);
    }

    /** The time now in China, as the requests' timestamp. */
    public static String getGMTChina() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        // Fixed to GMT+8 so the stamp matches China time whatever the device's own zone.
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(new Date());
    }

    public static void translucentSystemBar(Activity activity) {
        // The translucent status flag exists from API 19; older devices are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /** Shows the server's date-limit warning; callers may be off the main thread. */
    public static void toastDateLimit(final Activity activity, final String warning) {
        // runOnUiThread runs at once when already on the main thread, else queues it there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, warning, Toast.LENGTH_LONG).show();
            }
        });
    }
}
