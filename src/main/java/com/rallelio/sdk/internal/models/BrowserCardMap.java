package com.rallelio.sdk.internal.models;

import androidx.annotation.Nullable;

import java.util.EnumMap;
import java.util.Map;

/**
 * The browser's cards by type.
 */
public class BrowserCardMap {

    private final Map<BrowserCardType, BrowserCard> cards;

    public BrowserCardMap(Map<BrowserCardType, BrowserCard> cards) {
        this.cards = new EnumMap<>(BrowserCardType.class);
        this.cards.putAll(cards);
    }

    @Nullable
    public BrowserCard getCardOfType(BrowserCardType type) {
        return cards.get(type);
    }
}
