/*
 * Wraps a product response: the CommonResponseData block and a single Product. fromJson parses it,
 * and when doPostProcessing is true, postProcess runs common's postProcess and then the product's,
 * each skipped if null. commonResponseData returns common as an IAPIObject, and cloneObject copies
 * by feeding this object's toString() text back into fromJson.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class GetProductResponse extends IAPIResponseObject implements PostProcessable {
    public CommonResponseData common = null;

    public Product product = null;

    /**
     * Any exception, from Gson or from a nested postProcess, yields null after its stack trace is
     * printed.
     */
    public static GetProductResponse fromJson(String jsonString, boolean doPostProcessing) {
        GetProductResponse result = null;
        try {
            Gson gson = GsonUtils.gson;
            result = gson instanceof Gson ? gson.fromJson(jsonString, GetProductResponse.class) : GsonInstrumentation.fromJson(gson, jsonString, GetProductResponse.class);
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


    public IAPIObject commonResponseData() {
        return common;
    }

    public void postProcess() {
        if (common != null) {
            common.postProcess();
        }

        // A response without a product key leaves this null, so only common is processed.
        if (product != null) {
            product.postProcess();
        }
    }

    public GetProductResponse cloneObject(boolean doPostProcessing) {
        return GetProductResponse.fromJson(this.toString(), doPostProcessing);
    }
}
