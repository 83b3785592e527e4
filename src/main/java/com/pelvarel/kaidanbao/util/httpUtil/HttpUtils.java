package com.pelvarel.kaidanbao.util.httpUtil;

import com.pelvarel.kaidanbao.base.Constants;

import java.io.IOException;

import org.json.JSONObject;

/** Synchronous posts of an action; callers run them off the main thread and read the reply text. */
public class HttpUtils {

    public static String doPost(String action, JSONObject json, int flag) throws IOException {
        return HttpUtilRetrofit.SyncPost(json, action);
    }

    public static String doPostBuy(String action, JSONObject json, int flag) throws IOException {
        return HttpUtilRetrofit.SyncPost(json, action, Constants.HOST_BUY);
    }
}
