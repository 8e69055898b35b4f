package com.rallelio.sdk.internal.api.models;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * A card that offers to install the merchant's app: its copy, the texts of its two buttons and an
 * image.
 */
public class InternalInstallCardDTO extends BaseDTO {

    @Nullable public final TextDTO title;
    @Nullable public final TextDTO subtitle;
    @Nullable public final TextDTO acceptText;
    @Nullable public final TextDTO declineText;
    @Nullable public final String imageUrl;

    private InternalInstallCardDTO(@Nullable TextDTO title, @Nullable TextDTO subtitle,
                                   @Nullable TextDTO acceptText, @Nullable TextDTO declineText,
                                   @Nullable String imageUrl) {
        this.title = title;
        this.subtitle = subtitle;
        this.acceptText = acceptText;
        this.declineText = declineText;
        this.imageUrl = imageUrl;
    }

    public static InternalInstallCardDTO fromJson(JSONObject jsonObject) {
        return new InternalInstallCardDTO(
                TextDTO.fromJson(jsonObject.optJSONObject("title")),
                TextDTO.fromJson(jsonObject.optJSONObject("subtitle")),
                TextDTO.fromJson(jsonObject.optJSONObject("accept_text")),
                TextDTO.fromJson(jsonObject.optJSONObject("decline_text")),
                jsonObject.optString("image_url", null));
    }
}
