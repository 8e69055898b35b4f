package com.rallelio.sdk.personalization;

import com.rallelio.sdk.impression.VisibleRateType;

import java.util.UUID;

/**
 * An offer that the user has seen: its URL, offer id, visible rate, creative and impression id.
 */
public class ViewableImpression {

    private final String url;
    private final String offerId;
    private final double visibleRate;
    private final VisibleRateType visibleRateType;
    private final CreativeType creativeType;
    private final UUID impressionId = UUID.randomUUID();

    public ViewableImpression(String url, String offerId, double visibleRate,
                              VisibleRateType visibleRateType, CreativeType creativeType) {
        this.url = url;
        this.offerId = offerId;
        this.visibleRate = visibleRate;
        this.visibleRateType = visibleRateType;
        this.creativeType = creativeType;
    }

    public String getUrl() {
        return url;
    }

    public String getOfferId() {
        return offerId;
    }

    public double getVisibleRate() {
        return visibleRate;
    }

    public VisibleRateType getVisibleRateType() {
        return visibleRateType;
    }

    public CreativeType getCreativeType() {
        return creativeType;
    }

    public UUID getImpressionId() {
        return impressionId;
    }
}
