/*
 * Shared static helpers: an application context held in a static field, date parsing and
 * formatting with a new SimpleDateFormat per call, toast shortcuts, mapping of exception text to
 * user messages, and clearing of a SharedPreferences file. setContext must run before getContext
 * is used, since setContext is the only place the context is set. String2Date and String3Date
 * return the epoch (Date(0)) for blank, "0" or unparsable input. Date2StringWithoutSS2 turns that
 * same epoch back into "", so a missing time survives a parse and format round trip as an empty
 * string.
 */
package com.pelvarel.kaidanbao.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AppUtility {
    private static final String TAG = "AppUtility";
    /**
     * Holds the application context, not the Application itself; it is null until setContext runs.
     */
    private static Context context;

    /**
     * Ten-colour palette for charts.
     */
    public static final int[] CHART_COLORS = {
            Color.rgb(0xFF, 0x71, 0xA7), Color.rgb(0xFF, 0xC8, 0x5F),
            Color.rgb(0x98, 0x6D, 0x96), Color.rgb(0x00, 0xA6, 0xAE),
            Color.rgb(0x00, 0x67, 0x8E), Color.rgb(0x39, 0xB5, 0x4A),
            Color.rgb(0xF7, 0x6F, 0x6F), Color.rgb(0x00, 0x70, 0xD2),
            Color.rgb(0x00, 0x91, 0x86), Color.rgb(0x8C, 0xAD, 0x00)
    };

    public static void setContext(Application app) {
        AppUtility.context = app.getApplicationContext();
    }

    /**
     * Returns null when setContext has not run yet, after logging a warning and a debug-level
     * stack trace that shows which caller asked too early.
     */
    public static Context getContext() {
        if (AppUtility.context == null){
            Log.w(TAG, "getContext with null");
            Log.d(TAG, "debug", new IllegalStateException());
        }

        return AppUtility.context;
    }

    /**
     * Unlike String2Date, a parse failure here yields the current time rather than the epoch.
     */
    public static  Date strToDate(String style,String strDate) {
        SimpleDateFormat formatter = new SimpleDateFormat(style);
        Date date = null;
        try
        {
            date =  formatter.parse(strDate);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    public static  String dateToStr(String style,Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat(style);
        return formatter.format(date);
    }


    public static CharSequence calendarToDatetime(Calendar calendar,String style)
    {
        SimpleDateFormat formatter = new SimpleDateFormat(style);
        return formatter.format(calendar.getTime());
    }

    public static void showToastMsg(Context context,String msg){
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
    public static void showToastMsg(Context context,int id){
        Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
    }

    /**
     * 空字符串判断
     */
    public static boolean isNotEmpty(String str){
        // The literal text "null" counts as empty, as do null and "".
        return str!=null&&!"".equals(str)&&!"null".equals(str);
    }

    public static void showErrorMsg(Context context, String errorMsg) {
        String e = errorMsg;
        String msg="服务器未响应!";

        Log.d(TAG, "e----->" + e);

        // Example: "java.net.SocketTimeoutException: Read timed out" is cut at the colon and then
        // after the last dot, leaving "SocketTimeoutException"; text with no dot keeps its whole
        // head.
        if(e.indexOf(":")!= -1){
            e= e.substring(0,e.indexOf(":"));
        }

        e= e.substring(e.lastIndexOf(".")+1,e.length());
        // Names not matched below keep the default server-not-responding message; the
        // SocketTimeoutException branch sets that same text.
        if(e.equals("ConnectTimeoutException")){
            msg="连接超时!";
        }
        if(e.equals("IllegalArgumentException")){
            msg="服务器地址错误!";
        }
        if(e.equals("SocketTimeoutException")){
            msg="服务器未响应!";

        }
        if(e.equals("HttpHostConnectException")){
            msg="请检查网络连接!";
        }

        AppUtility.showToastMsg(context, msg);
    }

    public static  Date String2Date(String s) {
        if(s==null||s.equals("")||s.equals("0")){
            return new Date(0l);
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = df.parse(s);
        } catch (Exception e) {
            e.printStackTrace();
            date = new Date(0l);
        }
        return date;
    }

    public static  Date String3Date(String s) {
        if(s==null||s.equals("")||s.equals("0")){
            return new Date(0l);
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = df.parse(s);
        } catch (Exception e) {
            e.printStackTrace();
            date = new Date(0l);
        }
        return date;
    }

    public static String Date2StringWithoutSS2(Date date) {
        // Date.equals compares milliseconds, so any date at epoch 0, including String2Date("0"),
        // formats as "".
        if(date.equals(new Date(0l))){
            return "";
        }else{
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            return df.format(date);
        }
    }

    public static void DeleShared(Context context,String str){
        SharedPreferences sp=context.getSharedPreferences(str, Context.MODE_PRIVATE);
        SharedPreferences.Editor et = sp.edit();
        et.clear();
        // commit writes synchronously, so the preferences file is already empty when this returns.
        et.commit();
    }


}
