/*
 * Reads a JSON array of screen entries into a map from screen name to bottom margin, held in the
 * public whitelist field.
 */
package com.rallelio.sdk.internal.api.models;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * DTO for the browser tabs whitelist: maps screen names to their
 * bottom margin.
 */
public class BrowserTabsWhitelistDTO extends BaseDTO {
    private static final String KEY_NAME = "screen_name";
    private static final String KEY_MARGIN = "bottom_margin";

    public final Map<String, Integer> whitelist;

    public BrowserTabsWhitelistDTO(Map<String, Integer> map) {
        this.whitelist = map;
    }

    public static BrowserTabsWhitelistDTO fromJson(@Nullable JSONArray jsonArray) {
        // Null or empty input gives an immutable empty map rather than null.
        if (jsonArray == null || jsonArray.length() < 1) {
            return new BrowserTabsWhitelistDTO(Collections.<String, Integer>emptyMap());
        }

        Map<String, Integer> map = new HashMap<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObj = jsonArray.optJSONObject(i);
            // Entries that are not objects or lack a screen name are skipped. A missing margin
            // becomes 0, and a repeated name keeps the later entry's margin.
            if (jsonObj != null && jsonObj.has(KEY_NAME)) {
                map.put(jsonObj.optString(KEY_NAME), jsonObj.optInt(KEY_MARGIN, 0));
            }
        }
        return new BrowserTabsWhitelistDTO(map);
    }
}
