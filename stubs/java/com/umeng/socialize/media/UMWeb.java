package com.umeng.socialize.media;

/**
 * Stand-in for the share SDK's UMWeb, which no registry here serves: a link to share with its
 * title and description, read by ShareAction (the share sheet takes no thumbnail).
 */
public class UMWeb {
    private final String url;
    private String title;
    private String description;

    public UMWeb(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
    }
}
