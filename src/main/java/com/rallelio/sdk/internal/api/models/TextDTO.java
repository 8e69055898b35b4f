package com.rallelio.sdk.internal.api.models;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * A piece of copy: its text and an optional colour.
 */
public class TextDTO extends BaseDTO {

    public final String text;
    @Nullable
    public final String color;

    public TextDTO(String text, @Nullable String color) {
        this.text = text;
        this.color = color;
    }

    @Nullable
    public static TextDTO fromJson(@Nullable JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        return new TextDTO(jsonObject.optString("text", ""), jsonObject.optString("color", null));
    }
}
