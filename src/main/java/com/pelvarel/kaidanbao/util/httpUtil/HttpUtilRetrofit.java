/*
 * Wraps one static Retrofit service built on OkHttp with a String converter. post and SyncPost
 * encrypt and sign a JSON payload through SingatureUtil.getData and send it as the form fields
 * data and sign. kdbPost sends plain form fields with identifying headers. versionUpdate and
 * report call the fixed version endpoints. The asynchronous methods report through HttpResult from
 * Retrofit's callback executor, which on Android is the main thread.
 */
package com.pelvarel.kaidanbao.util.httpUtil;

import android.util.Log;

import com.pelvarel.kaidanbao.application.MyApplication;
import com.pelvarel.kaidanbao.base.Constants;
import com.pelvarel.kaidanbao.util.CommonUtils;
import com.pelvarel.kaidanbao.util.SingatureUtil;
import com.pelvarel.kaidanbao.util.httpUtil.httpinterface.HttpResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 链接网络专用util *
 */
public class HttpUtilRetrofit {
    /**
     * The value is applied separately to the read, connect and write timeouts.
     */
    private static final int HTTP_TIME_OUT = 30;//超时时间 单位秒
    private static OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder()
            .readTimeout(HTTP_TIME_OUT, TimeUnit.SECONDS)
            .connectTimeout(HTTP_TIME_OUT, TimeUnit.SECONDS)
            .writeTimeout(HTTP_TIME_OUT, TimeUnit.SECONDS);
    /**
     * The scalars converter makes each Call<String> body the raw response text. The RxJava adapter
     * is registered, but every method here returns a plain Call.
     */
    private static Retrofit retrofit = new Retrofit.Builder()
            .baseUrl("http://api.vendor.example/")
            .addConverterFactory(ScalarsConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .client(httpBuilder.addInterceptor(getLoggerInterceptor()).build()).build();
    private static GetRequest_Interface requestInterface = retrofit.create(GetRequest_Interface.class);


    /**
     * The level is set to HEADERS, but the logger's log method is empty, so nothing is printed.
     */
    private static HttpLoggingInterceptor getLoggerInterceptor() {
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.HEADERS;

        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
            }
        });
        logInterceptor.setLevel(level);
        return logInterceptor;
    }

    public static void versionUpdate(final HttpResult httpResult, String version) {
        Call<String> request = requestInterface.versionUpdate(version);
        request.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Any exception in the success path, including one thrown by the caller's
                // onSuccess, is turned into onFailed.
                try {
                    Log.e("info", response.body());
                    httpResult.onSuccess(response.body());
                } catch (Exception e) {
                    httpResult.onFailed("请求失败");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network errors and timeouts both arrive here and are reported as "请求超时", while
                // report and post use "请求失败".
                httpResult.onFailed("请求超时");
            }
        });
    }

    public static void report(final HttpResult httpResult, String version, Map<String, String> map) {
        Call<String> request = requestInterface.report(version, map);
        Log.v("info", "URI-->>>>http://version.vendor.example/version-control/app/report");
        Log.v("info", "params=" + map.toString());
        request.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    Log.e("info", response.body());
                    httpResult.onSuccess(response.body());
                } catch (Exception e) {
                    httpResult.onFailed("请求失败");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                httpResult.onFailed("请求失败");
            }
        });
    }

    /**
     * JSONObject.toString escapes slashes, so "a/b" becomes "a\/b". The replace restores "a/b"
     * before the payload is encrypted.
     */
    public static void post(final HttpResult httpResult, JSONObject jsonObject, String action) {
        String json = jsonObject.toString();
        String data[]=SingatureUtil.getData(json.replace("\\/","/"),1);
        // When getData returns null, the method only logs, and neither onSuccess nor onFailed is
        // ever called.
        if(null==data){
            Log.e("info","The data is empty!!");
        }else{
            Map<String, String> params = new HashMap<String, String>();
            params.put("data", data[0]);
            params.put("sign", data[1]);
            // The action is appended straight after the host as "action=" plus its value; no
            // separator is added here.
            String uri = Constants.HOST_NEW_JAVA + "action=" + action;
            Log.v("info", "URI-->>>>" + uri);
            Log.v("info", "params=" + params.toString());
            Call<String> request = requestInterface.post(uri,params);
            request.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        Log.e("info", response.body());
                        httpResult.onSuccess(response.body());
                    } catch (Exception e) {
                        httpResult.onFailed("请求失败");
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    httpResult.onFailed("请求失败");
                }
            });
        }
    }

    /**
     * Uses Constants.HOST_NEW_JAVA as the host.
     */
    public static String SyncPost(JSONObject jsonObject, String action) throws IOException {
        return SyncPost(jsonObject, action, Constants.HOST_NEW_JAVA);
    }

    /**
     * Blocks the calling thread with execute(), so it must run off the Android main thread. It
     * returns null when getData returns null or the response has no body. IOException propagates
     * to the caller.
     */
    public static String SyncPost(JSONObject jsonObject, String action, String host) throws IOException {
        String json = jsonObject.toString();
        String data[] = SingatureUtil.getData(json.replace("\\/","/"),1);
        String body=null;
        if(null==data){
            Log.e("info","The data is empty!!");
        }else{
            Map<String, String> params = new HashMap<String, String>();
            params.put("data", data[0]);
            params.put("sign", data[1]);
            String uri = host + "action=" + action;
            Log.v("info", "URI-->>>>" + uri);
            Log.v("info", "params=" + params.toString());
            Call<String> request = requestInterface.post(uri,params);
            Response<String> response = request.execute();
            body = response.body();
            Log.e("info", String.valueOf(body));
        }
        return body;

    }
    /**
     * Sends params unencrypted to Constants.KDB_HOST plus action, with no "action=" prefix. The
     * epId header comes from Constants.epid and appKey is fixed. The version header is the app's
     * version name, and accessToken is sent as an empty string.
     */
    public static void kdbPost(final HttpResult httpResult, Map<String, String> params, String action) {
        String uri = Constants.KDB_HOST+action;
        Log.v("info", "URI-->>>>" + uri);
        Log.v("info", "params=" + params.toString()+"===header:"+"appKey="+"android_man"+";"+"+version="+ CommonUtils.getAppVersionName(MyApplication.getContext())+";"+"accessToken="+";"+"epid="+Constants.epid);
        Call<String> request = requestInterface.post(Constants.epid,"android_man",CommonUtils.getAppVersionName(MyApplication.getContext()),"",uri,params);
        request.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The body is read before the try, and a missing body is handled inside it
                // together with any handler exception.
                String body = response.body();
                try {
                    Log.e("info", body);
                    httpResult.onSuccess(response.body());
                } catch (Exception e) {
                    Log.e("errorinfo",e.toString());
                    httpResult.onFailed("请求超时");
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Every transport failure is reported as "请求超时", whatever its cause.
                httpResult.onFailed("请求超时");
            }
        });
    }
}
