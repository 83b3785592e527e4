package com.pelvarel.kaidanbao.bean;

/**
 * Reply of the version server. updateType is "suggest", "force" or "no".
 */
public class VersionUpdateBean {

    private String updateType;
    private String toVersion;
    private String url;
    private String desc;

    public String getUpdateType() {
        return updateType;
    }

    public String getToVersion() {
        return toVersion;
    }

    public String getUrl() {
        return url;
    }

    public String getDesc() {
        return desc;
    }
}
