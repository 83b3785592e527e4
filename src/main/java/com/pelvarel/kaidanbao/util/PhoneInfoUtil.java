package com.pelvarel.kaidanbao.util;

import android.content.Context;
import android.provider.Settings;

public class PhoneInfoUtil {

    /** The device's id; Android no longer hands the IMEI to apps, so this is its ANDROID_ID. */
    public static String getIMEI(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
