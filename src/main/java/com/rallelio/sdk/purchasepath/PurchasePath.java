package com.rallelio.sdk.purchasepath;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

/**
 * A fetched path to a merchant: start() opens its URL.
 */
public class PurchasePath {

    private final String url;
    @Nullable
    private final String pubRef;

    public PurchasePath(String url, @Nullable String pubRef) {
        this.url = url;
        this.pubRef = pubRef;
    }

    public String getUrl() {
        return url;
    }

    @Nullable
    public String getPubRef() {
        return pubRef;
    }

    /**
     * Opens the merchant's URL in a browser.
     */
    public void start(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
