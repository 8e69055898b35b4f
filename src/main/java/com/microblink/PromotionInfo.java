package com.microblink;

import annotations.Nullable2;

/**
 * PromotionInfo class defines promotions info that platform is sending
 */
public final class PromotionInfo {

    /**
     * Nullable. toString prints the text "null" when it is absent.
     */
    @Nullable2
    private final String slug;

    /**
     * True for promotions from the response's targeted list, false for untargeted ones.
     */
    private final boolean targeted;

    public PromotionInfo(@Nullable2 String slug, boolean targeted) {
        this.slug = slug;
        this.targeted = targeted;
    }

    @Nullable2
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
