/*
 * Parses browser styling options: a theme of two color strings and optional title and subtitle
 * copy. BrowserOptionsDTO.fromJson hands the "theme" and "copy" sub-objects to ThemeDTO.fromJson
 * and CopyDTO.fromJson. Because of that, the theme is never null and falls back to default colors,
 * while copy may be null.
 */
package com.rallelio.sdk.internal.api.models;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public final class BrowserOptionsDTO {

    public ThemeDTO themeDTO;
    @Nullable
    public CopyDTO copyDTO;

    private BrowserOptionsDTO(ThemeDTO theme, @Nullable CopyDTO copy) {
        this.themeDTO = theme;
        this.copyDTO = copy;
    }

    public static BrowserOptionsDTO fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            // A null input still gets the default theme, so callers can read themeDTO without a
            // null check.
            return new BrowserOptionsDTO(new ThemeDTO(ThemeDTO.DEFAULT_PRIMARY, ThemeDTO.DEFAULT_TINT), null);
        }

        return new BrowserOptionsDTO(
                ThemeDTO.fromJson(jsonObject.optJSONObject("theme")),
                CopyDTO.fromJson(jsonObject.optJSONObject("copy")));

    }

    public static class CopyDTO {
        public final TextDTO title;

        @Nullable
        public final TextDTO subtitle;

        private CopyDTO(TextDTO title, @Nullable TextDTO subtitle) {
            this.title = title;
            this.subtitle = subtitle;
        }

        @Nullable
        public static CopyDTO fromJson(JSONObject jsonObject) throws JSONException {
            // Copy needs a "title" key; without it the whole copy block is treated as absent.
            if (jsonObject == null || !jsonObject.has("title")) {
                return null;
            }

            return new CopyDTO(
                    TextDTO.fromJson(jsonObject.optJSONObject("title")),
                    TextDTO.fromJson(jsonObject.optJSONObject("subtitle")));
        }
    }

    public static class ThemeDTO {
        public static final String DEFAULT_PRIMARY = "#EFF6FF";
        public static final String DEFAULT_TINT = "#0077FF";

        public final String primaryColor;
        public final String tintColor;

        /**
         * Each color falls back to its default on its own, so {"tint_color":"#000000"} gives
         * primary #EFF6FF and tint #000000.
         */
        public static ThemeDTO fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return new ThemeDTO(DEFAULT_PRIMARY, DEFAULT_TINT);
            }
            return new ThemeDTO(
                    jsonObject.optString("primary_color", DEFAULT_PRIMARY),
                    jsonObject.optString("tint_color", DEFAULT_TINT)
            );
        }

        private ThemeDTO(String primaryColor, String tintColor) {
            this.primaryColor = primaryColor;
            this.tintColor = tintColor;
        }
    }
}
