package com.rallelio.sdk.internal.models;

import androidx.annotation.Nullable;

/**
 * The browser's set-up for one link: the cards it may show.
 */
public class Browser {

    @Nullable
    private final BrowserCardMap cardsMap;

    public Browser(@Nullable BrowserCardMap cardsMap) {
        this.cardsMap = cardsMap;
    }

    @Nullable
    public BrowserCardMap getCardsMap() {
        return cardsMap;
    }
}
