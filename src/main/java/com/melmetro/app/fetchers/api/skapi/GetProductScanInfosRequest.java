/*
 * Represents a request listing product family id strings. fromJson builds it from JSON, and
 * cloneObject copies it by parsing this object's toString() output again. postProcess is empty, so
 * doPostProcessing does not change what is returned.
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
public class GetProductScanInfosRequest extends IAPIObject implements PostProcessable {

    /**
     * Null when the JSON omits productFamilyIds, which differs from an empty list.
     */
    public List<String> productFamilyIds = null;

    public static GetProductScanInfosRequest fromJson(String jsonString, boolean doPostProcessing) {
        GetProductScanInfosRequest result = null;
        try {
            Gson gson = GsonUtils.gson;
            // Routes through GsonInstrumentation only when GsonUtils.gson fails the instanceof
            // Gson test.
            result = gson instanceof Gson ? gson.fromJson(jsonString, GetProductScanInfosRequest.class) : GsonInstrumentation.fromJson(gson, jsonString, GetProductScanInfosRequest.class);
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

    public void postProcess() {   }

    public GetProductScanInfosRequest cloneObject(boolean doPostProcessing) {
        return GetProductScanInfosRequest.fromJson(this.toString(), doPostProcessing);
    }
}
