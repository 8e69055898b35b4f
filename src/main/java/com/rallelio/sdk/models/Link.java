package com.rallelio.sdk.models;

import androidx.annotation.Nullable;

/**
 * A link the browser opens: its web URL and, when the merchant has one, the link into its app.
 */
public class Link {

    private final String url;
    @Nullable
    private final String appLink;

    public Link(String url, @Nullable String appLink) {
        this.url = url;
        this.appLink = appLink;
    }

    public String getUrl() {
        return url;
    }

    @Nullable
    public String getAppLink() {
        return appLink;
    }
}
