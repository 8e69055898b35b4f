package com.rallelio.sdk.internal;

/**
 * The browser's card area.
 */
interface BrowserProxy {
    void hideTopCard();
}
