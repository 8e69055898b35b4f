/*
 * Models a request body holding a list of offer bundle id strings. The static fromJson builds it
 * from JSON text, and cloneObject copies it by sending this object's toString() text back through
 * fromJson. postProcess is empty, so doPostProcessing never changes what comes back.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

@Instrumented
public class GetOfferBundleInfosRequest extends IAPIObject implements PostProcessable {

    /**
     * Stays null when the parsed JSON has no offerBundleIds key.
     */
    public List<String> offerBundleIds = null;

    /**
     * Returns null on any exception from parsing or post-processing, after printing its stack
     * trace; Gson also gives null for a null jsonString.
     */
    public static GetOfferBundleInfosRequest fromJson(String jsonString, boolean doPostProcessing) {
        GetOfferBundleInfosRequest result = null;
        try {
            Gson gson = GsonUtils.gson;
            // The shared GsonUtils.gson instance is called directly when it is a Gson; otherwise
            // the call goes through the New Relic GsonInstrumentation wrapper with the same target
            // class.
            result = gson instanceof Gson ? gson.fromJson(jsonString, GetOfferBundleInfosRequest.class) : GsonInstrumentation.fromJson(gson, jsonString, GetOfferBundleInfosRequest.class);
            if (doPostProcessing) {
                // If Gson returned null, this call throws, and the catch below turns that into a
                // null result.
                result.postProcess();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    public void postProcess() {   }

    public GetOfferBundleInfosRequest cloneObject(boolean doPostProcessing) {
        return GetOfferBundleInfosRequest.fromJson(this.toString(), doPostProcessing);
    }
}
