/*
 * Holds one gift-card picker entry (reward id, image URL and display name) parsed from JSON by
 * Gson. fromJson returns null instead of throwing when parsing fails, and cloneObject builds a
 * copy by parsing this.toString() again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

/**
 * API Fetch Java Object
 */
public class FirstUseGiftCardPickerDetail
    extends IAPIObject
    implements PostProcessable {
    public String rewardId;
    public String imageUrl;
    public String displayName;

    public static FirstUseGiftCardPickerDetail fromJson(final String json, final boolean isSystemResponse) {
        FirstUseGiftCardPickerDetail apiObject = null;

        try {
            apiObject = GsonUtils.gson.fromJson(json, FirstUseGiftCardPickerDetail.class);
            if (isSystemResponse) {
                apiObject.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            apiObject = null;
        }
        return apiObject;
    }

    /**
     * FirstUseExperimentData calls this on each picker entry, and it leaves every field as parsed,
     * so a missing rewardId or displayName stays null.
     */
    @Override
    public void postProcess() {
    }

    @Override
    public FirstUseGiftCardPickerDetail cloneObject(final boolean isSystemObject) {
        return FirstUseGiftCardPickerDetail.fromJson(this.toString(), isSystemObject);
    }
}
