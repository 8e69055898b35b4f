package com.rallelio.sdk.internal.api.models;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * A rewards card of the browser: title, subtitle and the text of its action.
 */
public class InternalRewardCardDTO extends BaseDTO {

    @Nullable public final TextDTO title;
    @Nullable public final TextDTO subtitle;
    @Nullable public final TextDTO action;

    private InternalRewardCardDTO(@Nullable TextDTO title, @Nullable TextDTO subtitle, @Nullable TextDTO action) {
        this.title = title;
        this.subtitle = subtitle;
        this.action = action;
    }

    public static InternalRewardCardDTO fromJson(JSONObject jsonObject) {
        return new InternalRewardCardDTO(
                TextDTO.fromJson(jsonObject.optJSONObject("title")),
                TextDTO.fromJson(jsonObject.optJSONObject("subtitle")),
                TextDTO.fromJson(jsonObject.optJSONObject("action")));
    }
}
