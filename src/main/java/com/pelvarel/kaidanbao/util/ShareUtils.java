/*
 * Opens a Umeng share panel for one web link, limited to WeChat, WeChat Moments, QZone and QQ.
 * Separately, it reports a share event to the backend through the signed post helper. The two
 * methods share no state, and the share listener only reacts to errors.
 */
package com.pelvarel.kaidanbao.util;

import android.app.Activity;
import android.util.Log;

import com.pelvarel.kaidanbao.base.Constants;
import com.pelvarel.kaidanbao.util.httpUtil.HttpUtilRetrofit;
import com.pelvarel.kaidanbao.util.httpUtil.httpinterface.HttpResult;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import org.json.JSONObject;

public class ShareUtils {
/**
 * data needs at least three entries, in the order title, description, link; a shorter array throws
 * ArrayIndexOutOfBoundsException before any panel opens.
 */
public static void showShare(Activity context, String platform, boolean silent, final String[] data){

    UMShareListener umShareListener=new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {

        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // The error toast appends the throwable's message, so a null message shows as the text
            // "null"; start, result and cancel do nothing.
            ToastUtils.show("分享失败"+throwable.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };
    // data: [0]标题, [1]描述, [2]链接
    UMWeb web = new UMWeb(data[2]);
    web.setTitle(data[0]);
    web.setDescription(data[1]);
    // open() shows the board with only these four targets, and the listener receives that board's
    // outcome.
    new ShareAction(context).withMedia(web).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ).setCallback(umShareListener).open();
}
    /**
     * Builds a JSON body with a fixed field, progid and the current Constants.accid, then hands it
     * to HttpUtilRetrofit.post under action "sharerecords", which encrypts and signs it. A failing
     * put is only logged, and the partly filled object is still sent. Success and failure are only
     * logged.
     */
    public static void sharerecords(final String progid){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("pelvarel","20150107");
            jsonObject.put("progid",progid);
            jsonObject.put("Accid", Constants.accid);
        } catch (Exception e) {
            Log.e("info",e.toString());
        }
        HttpUtilRetrofit.post(new HttpResult() {
            @Override
            public void onSuccess(String result) {
                Log.e("info","分享统计成功"+progid+":"+result);
            }

            @Override
            public void onFailed(String reason) {
                Log.e("info",reason);
            }
        }, jsonObject, "sharerecords");
    }
}
