/*
 * Represents a request that names a single offer by its id string. It is parsed from JSON through
 * fromJson and copied by cloneObject, which feeds this object's toString() text back into
 * fromJson. postProcess is empty, so a successful parse returns the same object whether or not
 * post-processing is requested.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class GetOfferWebviewDeeplinkRequest extends IAPIObject implements PostProcessable {

    /**
     * Null until set, or until the JSON supplies an offerId value.
     */
    public String offerId = null;

    /**
     * Returns null instead of throwing when parsing fails; the stack trace is printed first.
     */
    public static GetOfferWebviewDeeplinkRequest fromJson(String jsonString, boolean doPostProcessing) {
        GetOfferWebviewDeeplinkRequest result = null;
        try {
            Gson gson = GsonUtils.gson;
            result = gson instanceof Gson ? gson.fromJson(jsonString, GetOfferWebviewDeeplinkRequest.class) : GsonInstrumentation.fromJson(gson, jsonString, GetOfferWebviewDeeplinkRequest.class);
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

    public GetOfferWebviewDeeplinkRequest cloneObject(boolean doPostProcessing) {
        return GetOfferWebviewDeeplinkRequest.fromJson(this.toString(), doPostProcessing);
    }
}
