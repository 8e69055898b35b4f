package com.rallelio.sdk.internal.models;

import androidx.annotation.Nullable;

import com.rallelio.sdk.internal.api.models.BrowserActivityResponseDTO;

/**
 * The API's answer to a reported browser activity: the URL it matched, how, and an optional script
 * to run in the page.
 */
public class BrowserActivityResponse {

    private final String url;
    private final String matchType;
    @Nullable
    private final String script;

    public BrowserActivityResponse(String url, String matchType, @Nullable String script) {
        this.url = url;
        this.matchType = matchType;
        this.script = script;
    }

    @Nullable
    public static BrowserActivityResponse fromDTO(@Nullable BrowserActivityResponseDTO dto) {
        if (dto == null) {
            return null;
        }
        return new BrowserActivityResponse(dto.url, dto.matchType, dto.script);
    }

    public String getUrl() {
        return url;
    }

    public String getMatchType() {
        return matchType;
    }

    @Nullable
    public String getScript() {
        return script;
    }
}
