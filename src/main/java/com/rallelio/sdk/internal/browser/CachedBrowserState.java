package com.rallelio.sdk.internal.browser;

import androidx.annotation.Nullable;

import com.rallelio.sdk.internal.models.MetaInfo;
import com.rallelio.sdk.models.Link;

import java.util.Objects;

/**
 * A browser session kept as a tab: the app it was opened for, its link and meta info, the last URL
 * shown and the merchant's brand.
 */
public class CachedBrowserState {

    private final String app;
    private final MetaInfo metaInfo;
    private final Link link;
    @Nullable private final String lastOpenedUrl;
    @Nullable private final String brandName;
    @Nullable private final String brandLogoUrl;

    public CachedBrowserState(String app, MetaInfo metaInfo, Link link, @Nullable String lastOpenedUrl,
                              @Nullable String brandName, @Nullable String brandLogoUrl) {
        this.app = app;
        this.metaInfo = metaInfo;
        this.link = link;
        this.lastOpenedUrl = lastOpenedUrl;
        this.brandName = brandName;
        this.brandLogoUrl = brandLogoUrl;
    }

    public String getApp() {
        return app;
    }

    public MetaInfo getMetaInfo() {
        return metaInfo;
    }

    public Link getLink() {
        return link;
    }

    @Nullable
    public String getLastOpenedUrl() {
        return lastOpenedUrl;
    }

    @Nullable
    public String getBrandName() {
        return brandName;
    }

    @Nullable
    public String getBrandLogoUrl() {
        return brandLogoUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CachedBrowserState)) return false;
        CachedBrowserState that = (CachedBrowserState) o;
        return Objects.equals(app, that.app)
                && Objects.equals(metaInfo.getMerchantId(), that.metaInfo.getMerchantId())
                && Objects.equals(lastOpenedUrl, that.lastOpenedUrl)
                && Objects.equals(brandName, that.brandName)
                && Objects.equals(brandLogoUrl, that.brandLogoUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(app, metaInfo.getMerchantId(), lastOpenedUrl, brandName, brandLogoUrl);
    }
}
