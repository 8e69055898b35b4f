/*
 * Builds an immutable browser activity record from JSON through fromJson, the only way in since
 * the constructor is private.
 */
package com.rallelio.sdk.internal.api.models;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * DTO for a browser activity response.
 */
public final class BrowserActivityResponseDTO {
    public final String url;
    public final String matchType;

    @Nullable
    public final String script;

    private BrowserActivityResponseDTO(String url, String matchType, @Nullable String script) {
        this.url = url;
        this.matchType = matchType;
        this.script = script;
    }

    @Nullable
    public static BrowserActivityResponseDTO fromJson(@Nullable JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        // Absent keys become an empty URL, the match type "unknown", and a null script.
        return new BrowserActivityResponseDTO(
                jsonObject.optString("url", ""),
                jsonObject.optString("match_type", "unknown"),
                jsonObject.optString("script", null)
        );
    }
}
