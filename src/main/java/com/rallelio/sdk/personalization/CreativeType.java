package com.rallelio.sdk.personalization;

/**
 * The kind of creative that showed an offer.
 */
public enum CreativeType {
    HERO("hero"),
    CAROUSEL("carousel"),
    OTHER("other");

    private final String eventValue;

    CreativeType(String eventValue) {
        this.eventValue = eventValue;
    }

    public String getEventValue() {
        return eventValue;
    }
}
