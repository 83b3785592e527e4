package com.pelvarel.kaidanbao.base;

public class Constants {

    public static String HOST_NEW_JAVA = "http://api.vendor.example/skyd/api?";
    /** The host of the member, coupon and member-type actions (HttpUtils.doPostBuy). */
    public static String HOST_BUY = "http://buy.vendor.example/skyd/api?";
    public static String KDB_HOST = "http://kdb.vendor.example/kdb/";
    public static String KDB_ABOUT = "http://kdb.vendor.example/about.html";

    /** Rows per page of every list. */
    public static final int ROWS = 20;

    /** The login answer fills these. */
    public static String YHRATE, MD5_PWD, epid, accid, accname, epname, epno, levelid, gLevelid,
            balcurr, address, houseid, housename, qxpublic, accesskey, locked, levelname, accdate,
            menudate, imagename, tag, tel, onlinexxx, accpublic, rolepublic, prtserip, imei;
    public static int decimal_digits = 2, validday, sizenum;
    /** Dealer orders and dealer returns waiting to be loaded. */
    public static String jxsordnum = "0", jxsthnum = "0";

    /** 0: the test environment; any other value: the normal one. */
    public static void setEnvironment(int environment) {
        String api = environment == 0 ? "test-api" : "api";
        String buy = environment == 0 ? "test-buy" : "buy";
        String kdb = environment == 0 ? "test-kdb" : "kdb";
        HOST_NEW_JAVA = "http://" + api + ".vendor.example/skyd/api?";
        HOST_BUY = "http://" + buy + ".vendor.example/skyd/api?";
        KDB_HOST = "http://" + kdb + ".vendor.example/kdb/";
        KDB_ABOUT = "http://" + kdb + ".vendor.example/about.html";
    }
}
