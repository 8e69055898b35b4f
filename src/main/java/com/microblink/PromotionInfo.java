/*
 * An immutable pair of a promotion slug, which may be null, and a flag saying whether the
 * promotion was targeted. PromotionsClient builds one for each promotion in a search response.
 */
package com.microblink;

import androidx.annotation.Nullable;

/**
 * PromotionInfo class defines promotions info that platform is sending
 */
public final class PromotionInfo {

    @Nullable
    private final String slug;

    private final boolean targeted;

    public PromotionInfo(@Nullable String slug, boolean targeted) {
        this.slug = slug;
        this.targeted = targeted;
    }

    @Nullable
    public String slug() {
        return slug;
    }

    public boolean targeted() {
        return targeted;
    }

    @Override
    public String toString() {
        return "PromotionInfo{" +
                "slug='" + slug + '\'' +
                ", targeted=" + targeted +
                '}';
    }
}
