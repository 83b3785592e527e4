package com.pelvarel.kaidanbao.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.pelvarel.kaidanbao.util.PhoneInfoUtil;

import java.util.LinkedList;
import java.util.List;

public class MyApplication extends Application {

    private static Context context;
    public static String imei;
    /** Every open activity; BaseActivity adds and removes itself, the exit paths finish them all. */
    public static List<Activity> listActivity = new LinkedList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        imei = PhoneInfoUtil.getIMEI(this);
    }

    public static Context getContext() {
        return context;
    }
}
