package com.rallelio.sdk.internal.models;

import androidx.annotation.Nullable;

/**
 * What the API says about a link the browser opens: the promotion's source token, the merchant,
 * the browser's look, whether the URL belongs to a partner and whether it must stay in the web
 * view.
 */
public class MetaInfo {

    @Nullable private final String sourceToken;
    @Nullable private final String merchantId;
    @Nullable private final Browser browser;
    private final boolean partnerUrl;
    private final boolean targetWebviewOnly;

    public MetaInfo(@Nullable String sourceToken, @Nullable String merchantId, @Nullable Browser browser,
                    boolean partnerUrl, boolean targetWebviewOnly) {
        this.sourceToken = sourceToken;
        this.merchantId = merchantId;
        this.browser = browser;
        this.partnerUrl = partnerUrl;
        this.targetWebviewOnly = targetWebviewOnly;
    }

    @Nullable
    public String getSourceToken() {
        return sourceToken;
    }

    @Nullable
    public String getMerchantId() {
        return merchantId;
    }

    @Nullable
    public Browser getBrowser() {
        return browser;
    }

    public boolean isPartnerUrl() {
        return partnerUrl;
    }

    public boolean isUnsupportedUrl() {
        return !partnerUrl;
    }

    public boolean isTargetWebviewOnly() {
        return targetWebviewOnly;
    }
}
