/*
 * Declares Retrofit calls that return raw response bodies as String. Two of them, a GET and a form
 * POST, target fixed absolute version-service URLs and carry an appType header. The two other form
 * POSTs take their full URL at call time, and one of them also sends epId, appKey, version and
 * accessToken headers.
 */
package com.pelvarel.kaidanbao.util.httpUtil;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface GetRequest_Interface {
    /**
     * An absolute URL in the annotation replaces the Retrofit base URL for this call.
     */
    @GET("http://version.vendor.example/version-control/app/version")
    @Headers({"appType:android"})
    public Call<String> versionUpdate(@Header("version") String version);

    @FormUrlEncoded
    @Headers({"appType:android"})
    @POST("http://version.vendor.example/version-control/app/report")
    public Call<String> report(@Header("version") String version, @FieldMap Map<String, String> map);

    @POST()
    @FormUrlEncoded
    public Call<String> post(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST()
    public Call<String> post(@Header("epId") String epId, @Header("appKey") String appKey, @Header("version") String version, @Header("accessToken") String accessToken, @Url String url, @FieldMap Map<String, String> params);

}
