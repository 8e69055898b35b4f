package com.rallelio.sdk.impression;

/**
 * How an impression's visible rate is meant: a percentage of the price or a fixed amount.
 */
public enum VisibleRateType {
    PERCENT("percent"),
    FIXED("fixed");

    private final String eventValue;

    VisibleRateType(String eventValue) {
        this.eventValue = eventValue;
    }

    public String getEventValue() {
        return eventValue;
    }
}
