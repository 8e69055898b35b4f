package com.rallelio.sdk.purchasepath;

import androidx.annotation.Nullable;

/**
 * What to fetch a purchase path for: a merchant URL and the publisher's reference of the visit.
 */
public class PurchasePathRequest {

    private final String url;
    @Nullable
    private String pubRef;

    public PurchasePathRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Nullable
    public String getPubRef() {
        return pubRef;
    }

    public void setPubRef(@Nullable String pubRef) {
        this.pubRef = pubRef;
    }
}
