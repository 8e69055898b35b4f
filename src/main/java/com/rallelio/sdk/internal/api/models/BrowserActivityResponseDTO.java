package com.rallelio.sdk.internal.api.models;

import annotations.Nullable2;

import org.json.JSONObject;

/**
 * DTO for a browser activity response.
 */
public final class BrowserActivityResponseDTO {
    public final String url;
    public final String matchType;

    @Nullable2
    public final String script;

    private BrowserActivityResponseDTO(String url, String matchType, @Nullable2 String script) {
        this.url = url;
        this.matchType = matchType;
        this.script = script;
    }

    /**
     * Returns null for a null input; missing keys fall back to an empty url, "unknown" match type
     * and a null script.
     */
    @Nullable2
    public static BrowserActivityResponseDTO fromJson(@Nullable2 JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        return new BrowserActivityResponseDTO(
                jsonObject.optString("url", ""),
                jsonObject.optString("match_type", "unknown"),
                jsonObject.optString("script", null)
        );
    }
}
