/*
 * A request type that declares no fields of its own, so Gson fills only what IAPIObject declares.
 * fromJson and cloneObject follow the shared pattern: parse with Gson, optionally run the empty
 * postProcess, and return null on any exception.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

/**
 * API Fetch Java Object
 */
public class GetActiveBlinkPelmeDorMerchantNamesRequest
    extends IAPIObject
    implements PostProcessable {

    public static GetActiveBlinkPelmeDorMerchantNamesRequest fromJson(final String json, final boolean isSystemResponse) {
        GetActiveBlinkPelmeDorMerchantNamesRequest apiObject = null;

        try {
            // Gson returns null for null input, so with isSystemResponse true the postProcess call
            // below throws, and the catch turns that into a null result as well.
            apiObject = GsonUtils.gson.fromJson(json, GetActiveBlinkPelmeDorMerchantNamesRequest.class);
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
    public GetActiveBlinkPelmeDorMerchantNamesRequest cloneObject(final boolean isSystemObject) {
        return GetActiveBlinkPelmeDorMerchantNamesRequest.fromJson(this.toString(), isSystemObject);
    }
}
