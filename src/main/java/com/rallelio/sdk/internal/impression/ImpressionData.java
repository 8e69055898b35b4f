package com.rallelio.sdk.internal.impression;

import annotations.Nullable2;

import java.util.UUID;

/**
 * Holds one impression view's identifier and its enter and viewed times; both times stay null
 * until set, and setting them to null is allowed.
 */
public class ImpressionData {

    /**
     * A unique identifier for this impression view
     */
    private UUID impressionId = UUID.randomUUID();

    @Nullable2
    private Long enterTime;

    @Nullable2
    private Long viewedTime;

    @Nullable2
    public Long getEnterTime() {
        return enterTime;
    }

    public UUID getImpressionId() {
        return impressionId;
    }

    @Nullable2
    public Long getViewedTime() {
        return viewedTime;
    }

    /**
     * Regenerates a new UUID for this impression
     */
    public void regenerateUUID() {
        // Replaces the identifier, so anything already holding the old UUID no longer matches this
        // impression.
        impressionId = UUID.randomUUID();
    }

    public void setEnterTime(@Nullable2 Long enterTime) {
        this.enterTime = enterTime;
    }

    public void setViewedTime(@Nullable2 Long viewedTime) {
        this.viewedTime = viewedTime;
    }
}
