package com.rallelio.sdk.internal.models;

import java.util.Map;

/**
 * The screens (activity simple names) that show browser tabs, each with its bottom margin in dp.
 */
public class BrowserTabsWhitelist {

    private final Map<String, Integer> screens;

    public BrowserTabsWhitelist(Map<String, Integer> screens) {
        this.screens = screens;
    }

    public boolean isScreenInWhitelist(String screenName) {
        return screens.containsKey(screenName);
    }

    public int getBottomMarginForScreen(String screenName) {
        Integer margin = screens.get(screenName);
        return margin != null ? margin : 0;
    }

    @Override
    public String toString() {
        return "BrowserTabsWhitelist" + screens;
    }
}
