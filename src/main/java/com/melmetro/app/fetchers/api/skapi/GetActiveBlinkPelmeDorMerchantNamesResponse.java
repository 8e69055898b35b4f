/*
 * Parses a response carrying a list of active merchant name strings, an error message and a common
 * response block. With isSystemResponse true, postProcess normalises only the common block.
 * commonResponseData exposes that block, any exception becomes a null return, and cloneObject
 * copies the response by parsing its toString() output again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

/**
 * API Fetch Java Object
 */
public class GetActiveBlinkPelmeDorMerchantNamesResponse
    extends IAPIResponseObject
    implements PostProcessable {
    public List<String> activeBlinkPelmedorMerchantNames;
    public String errorMessage;
    public CommonResponseData common;

    public static GetActiveBlinkPelmeDorMerchantNamesResponse fromJson(final String json, final boolean isSystemResponse) {
        GetActiveBlinkPelmeDorMerchantNamesResponse apiObject = null;

        try {
            apiObject = GsonUtils.gson.fromJson(json, GetActiveBlinkPelmeDorMerchantNamesResponse.class);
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
     * This returns the common field directly for the IAPIResponseObject contract; it is null when
     * the JSON had no common block.
     */
    @Override
    public IAPIObject commonResponseData() {

        return common;
    }

    @Override
    public void postProcess() {
        // The name list and errorMessage are left as parsed, so either may be null or empty after
        // post-processing.
        if (common != null) {
            common.postProcess();
        }
    }

    @Override
    public GetActiveBlinkPelmeDorMerchantNamesResponse cloneObject(final boolean isSystemObject) {
        return GetActiveBlinkPelmeDorMerchantNamesResponse.fromJson(this.toString(), isSystemObject);
    }
}
