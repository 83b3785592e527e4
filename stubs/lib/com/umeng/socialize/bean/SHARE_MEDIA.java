package com.umeng.socialize.bean;

/** Stand-in for the UMeng share SDK (not on Maven Central): the share targets. */
public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QZONE, QQ
}
