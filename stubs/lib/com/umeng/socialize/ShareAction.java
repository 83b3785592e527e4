package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * Stand-in for the UMeng share SDK (not on Maven Central), whose share services cannot be had: a
 * board of the targets; choosing one hands the link over and reports through the listener.
 */
public class ShareAction {
    private final Activity activity;
    private UMWeb web;
    private SHARE_MEDIA[] targets = new SHARE_MEDIA[0];
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... targets) {
        this.targets = targets;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void open() {
        String[] names = new String[targets.length];
        for (int i = 0; i < targets.length; i++) {
            names[i] = targets[i].name();
        }
        new AlertDialog.Builder(activity).setTitle(String.valueOf(web)).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Picking a target reports start and success at once and never calls onError,
                // whereas the SDK first shares through that platform.
                listener.onStart(targets[which]);
                listener.onResult(targets[which]);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel(null);
            }
        }).show();
    }
}
