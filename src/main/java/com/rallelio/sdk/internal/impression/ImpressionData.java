/*
 * Holds the per-view impression state: a random UUID identifying this impression, which can be
 * replaced on demand, plus enter and viewed timestamps that stay null until set.
 */
package com.rallelio.sdk.internal.impression;

import androidx.annotation.Nullable;

import java.util.UUID;

public class ImpressionData {

    /**
     * A unique identifier for this impression view
     */
    private UUID impressionId = UUID.randomUUID();

    /**
     * Null until setEnterTime is given a value, so readers must check before using it.
     */
    @Nullable
    private Long enterTime;

    @Nullable
    private Long viewedTime;

    @Nullable
    public Long getEnterTime() {
        return enterTime;
    }

    public UUID getImpressionId() {
        return impressionId;
    }

    @Nullable
    public Long getViewedTime() {
        return viewedTime;
    }

    /**
     * Regenerates a new UUID for this impression
     */
    public void regenerateUUID() {
        impressionId = UUID.randomUUID();
    }

    public void setEnterTime(@Nullable Long enterTime) {
        this.enterTime = enterTime;
    }

    public void setViewedTime(@Nullable Long viewedTime) {
        this.viewedTime = viewedTime;
    }
}
