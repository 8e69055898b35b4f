/*
 * Holds one popular-store entry (chain id, image URL and display name) read from JSON by Gson.
 * fromJson prints and swallows any exception and returns null, and cloneObject copies the object
 * by parsing its toString() text again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

/**
 * API Fetch Java Object
 */
public class FirstUsePopularStoreDetail
    extends IAPIObject
    implements PostProcessable {
    public Long chainId;
    public String imageUrl;
    public String displayName;

    public static FirstUsePopularStoreDetail fromJson(final String json, final boolean isSystemResponse) {
        FirstUsePopularStoreDetail apiObject = null;

        try {
            apiObject = GsonUtils.gson.fromJson(json, FirstUsePopularStoreDetail.class);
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
     * FirstUseExperimentData calls this for each store entry, and it changes nothing, so a chainId
     * absent from the JSON stays null rather than zero.
     */
    @Override
    public void postProcess() {
    }

    @Override
    public FirstUsePopularStoreDetail cloneObject(final boolean isSystemObject) {
        return FirstUsePopularStoreDetail.fromJson(this.toString(), isSystemObject);
    }
}
