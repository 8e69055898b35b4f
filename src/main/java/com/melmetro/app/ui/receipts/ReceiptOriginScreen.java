package com.melmetro.app.ui.receipts;

/**
 * The receipt flow screen that sent the user on, passed as the "origin_screen" screen parameter.
 */
public enum ReceiptOriginScreen {
    PRODUCT_SELECTOR
}
