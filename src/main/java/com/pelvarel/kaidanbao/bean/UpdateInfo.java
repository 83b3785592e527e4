package com.pelvarel.kaidanbao.bean;

/**
 * The new version offered at login: download url, description and version name.
 */
public class UpdateInfo {

    private String url;
    private String description;
    private String version;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
