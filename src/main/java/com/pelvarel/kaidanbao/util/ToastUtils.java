/*
 * Shows msg as a short toast through the application context, so callers need no Context of their
 * own.
 */
package com.pelvarel.kaidanbao.util;

import android.widget.Toast;

import com.pelvarel.kaidanbao.application.MyApplication;

public class ToastUtils {

    public static void show(String msg) {
        Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
