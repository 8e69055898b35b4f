package com.melmetro.app.ui.receipts;

import app.screen.registry.ScreenRegistry;

/**
 * The receipt flow screen that sent the user on, passed as the "origin_screen" screen parameter: its screen enum, as
 * the loggers parse that parameter.
 */
public enum ReceiptOriginScreen {
    PRODUCT_SELECTOR(ScreenRegistry.ScreenEnumReceiptProductSelector);

    private final int screenEnum;

    ReceiptOriginScreen(int screenEnum) {
        this.screenEnum = screenEnum;
    }

    @Override
    public String toString() {
        return Integer.toString(screenEnum);
    }
}
