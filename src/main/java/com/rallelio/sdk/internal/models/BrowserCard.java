package com.rallelio.sdk.internal.models;

/**
 * A card the browser shows over the page.
 */
public abstract class BrowserCard {

    private final BrowserCardType type;

    protected BrowserCard(BrowserCardType type) {
        this.type = type;
    }

    public BrowserCardType getType() {
        return type;
    }
}
