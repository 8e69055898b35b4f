/*
 * Holds a parsed response made of the shared CommonResponseData block plus a list of
 * OfferBundleInfo entries. fromJson parses text with the shared Gson instance and, when asked,
 * runs postProcess. postProcess calls common's postProcess first and then each OfferBundleInfo's.
 * commonResponseData exposes the common block through the IAPIObject type, and cloneObject copies
 * by reparsing this object's toString() text.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

@Instrumented
public class GetOfferBundleInfosResponse extends IAPIResponseObject implements PostProcessable {
    public CommonResponseData common = null;

    public List<OfferBundleInfo> offerBundleInfos = null;

    /**
     * Any failure prints the stack trace and returns null rather than a partly processed object,
     * including an exception thrown by a nested postProcess.
     */
    public static GetOfferBundleInfosResponse fromJson(String jsonString, boolean doPostProcessing) {
        GetOfferBundleInfosResponse result = null;
        try {
            Gson gson = GsonUtils.gson;
            result = gson instanceof Gson ? gson.fromJson(jsonString, GetOfferBundleInfosResponse.class) : GsonInstrumentation.fromJson(gson, jsonString, GetOfferBundleInfosResponse.class);
            if (doPostProcessing) {
                result.postProcess();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }


    /**
     * May return null when the JSON had no common block.
     */
    public IAPIObject commonResponseData() {
        return common;
    }

    public void postProcess() {
        if (common != null) {
            common.postProcess();
        }

        // A missing list is skipped. Each element that is present must be non-null, since every
        // entry's postProcess is called directly.
        if (offerBundleInfos != null) {
            for(OfferBundleInfo val : offerBundleInfos) {
                val.postProcess();
            }
        }
    }

    public GetOfferBundleInfosResponse cloneObject(boolean doPostProcessing) {
        return GetOfferBundleInfosResponse.fromJson(this.toString(), doPostProcessing);
    }
}
