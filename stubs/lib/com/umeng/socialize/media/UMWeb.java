package com.umeng.socialize.media;

/** Stand-in for the UMeng share SDK (not on Maven Central): a web link to share. */
public class UMWeb {
    private final String url;
    private String title, description;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return title + "\n" + description + "\n" + url;
    }
}
