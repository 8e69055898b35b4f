package com.rallelio.sdk.impression;

import androidx.annotation.Nullable;

/**
 * The offer an impression view shows: its merchant URL, offer id and visible rate.
 */
public class OfferDetails {

    @Nullable private final String url;
    @Nullable private final String offerId;
    private final double visibleRate;
    private final VisibleRateType visibleRateType;

    public OfferDetails(@Nullable String url, @Nullable String offerId, double visibleRate,
                        VisibleRateType visibleRateType) {
        this.url = url;
        this.offerId = offerId;
        this.visibleRate = visibleRate;
        this.visibleRateType = visibleRateType;
    }

    @Nullable
    public String getUrl() {
        return url;
    }

    @Nullable
    public String getOfferId() {
        return offerId;
    }

    public double getVisibleRate() {
        return visibleRate;
    }

    public VisibleRateType getVisibleRateType() {
        return visibleRateType;
    }

    @Override
    public String toString() {
        return "OfferDetails{url=" + url + ", offerId=" + offerId + ", visibleRate=" + visibleRate
                + ", visibleRateType=" + visibleRateType + "}";
    }
}
