/*
 * Parses a frequency card id and a stamp count from JSON with Gson and returns null on any
 * exception. cloneObject copies the object by parsing its own toString() output again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

/**
 * API Fetch Java Object
 */
public class FrequencyCardDetails
    extends IAPIObject
    implements PostProcessable {
    public Long frequencyCardId;
    public Integer stampsToShow;

    public static FrequencyCardDetails fromJson(final String json, final boolean isSystemResponse) {
        FrequencyCardDetails apiObject = null;

        try {
            apiObject = GsonUtils.gson.fromJson(json, FrequencyCardDetails.class);
            // Gson returns null for null input, so with isSystemResponse true this call throws,
            // and the catch below turns that into a null result too.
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
    }

    @Override
    public FrequencyCardDetails cloneObject(final boolean isSystemObject) {
        return FrequencyCardDetails.fromJson(this.toString(), isSystemObject);
    }
}
