package com.rallelio.sdk.internal.models;

/**
 * The cards the browser can show, each under its key in the API's card map.
 */
public enum BrowserCardType {
    INSTANT_REWARDS("instant_rewards"),
    PREDICTABLE_REWARDS_AVAILABLE("predictable_rewards_available"),
    PREDICTABLE_REWARDS_UNAVAILABLE("predictable_rewards_unavailable"),
    INSTALL_CARD("install_card"),
    POST_PURCHASE_INSTALL_CARD("post_purchase_install_card");

    private final String apiValue;

    BrowserCardType(String apiValue) {
        this.apiValue = apiValue;
    }

    public String getApiValue() {
        return apiValue;
    }
}
