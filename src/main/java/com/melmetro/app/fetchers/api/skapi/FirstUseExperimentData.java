/*
 * Maps a first-use experiment JSON payload onto public fields with Gson and can then normalise it.
 * fromJson parses the text and, when isSystemResponse is true, calls postProcess, which defaults
 * shouldAskForName to false and passes postProcess down to each gift-card picker and popular-store
 * detail. Any exception is printed and turned into a null result. cloneObject sends
 * this.toString() back through the same fromJson path.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

/**
 * API Fetch Java Object
 */
public class FirstUseExperimentData
    extends IAPIObject
    implements PostProcessable {
    public Boolean shouldAskForName;
    public List<FirstUseGiftCardPickerDetail> firstUseGiftCardPickerDetails;
    public List<FirstUsePopularStoreDetail> firstUsePopularStoreDetails;

    public static FirstUseExperimentData fromJson(final String json, final boolean isSystemResponse) {
        FirstUseExperimentData apiObject = null;

        try {
            apiObject = GsonUtils.gson.fromJson(json, FirstUseExperimentData.class);
            if (isSystemResponse) {
                apiObject.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            apiObject = null;
        }
        return apiObject;
    }

    @Override
    public void postProcess() {
        // This default is set only on the post-processing path, so an object parsed with
        // isSystemResponse false can still hold null here.
        if (shouldAskForName == null) {
            shouldAskForName = false;
        }
        // A null element in either list throws inside its loop, and fromJson catches that and
        // returns null for the whole object.
        if (firstUseGiftCardPickerDetails != null) {
            for (FirstUseGiftCardPickerDetail obj : firstUseGiftCardPickerDetails) {
                obj.postProcess();
            }
        }
        if (firstUsePopularStoreDetails != null) {
            for (FirstUsePopularStoreDetail obj : firstUsePopularStoreDetails) {
                obj.postProcess();
            }
        }
    }

    @Override
    public FirstUseExperimentData cloneObject(final boolean isSystemObject) {
        return FirstUseExperimentData.fromJson(this.toString(), isSystemObject);
    }
}
