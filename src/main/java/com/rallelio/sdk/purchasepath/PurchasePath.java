package com.rallelio.sdk.purchasepath;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.rallelio.sdk.internal.ButtonPrivate;
import com.rallelio.sdk.internal.WebViewActivity;
import com.rallelio.sdk.internal.models.MetaInfo;
import com.rallelio.sdk.models.Link;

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
     * Opens the merchant's URL in the SDK's in-app browser, or in the device's browser when the SDK's is off.
     */
    public void start(Context context) {
        Intent intent;
        if (ButtonPrivate.getButton().getPurchasePath().isBrowserEnabled()) {
            intent = WebViewActivity.createIntent(context, context.getPackageName(),
                    new MetaInfo(pubRef, null, null, false, false), new Link(url, null), false);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
