/*
 * Wraps a response holding the shared CommonResponseData block and one skLink string. fromJson
 * parses it with the shared Gson instance and optionally post-processes it. cloneObject reparses
 * this object's toString() text, and commonResponseData hands the common block out typed as
 * IAPIObject.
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
public class GetOfferWebviewDeeplinkResponse extends IAPIResponseObject implements PostProcessable {
    public CommonResponseData common = null;

    /**
     * A plain string with no nested post-processing, so only common needs a postProcess pass.
     */
    public String skLink = null;

    public static GetOfferWebviewDeeplinkResponse fromJson(String jsonString, boolean doPostProcessing) {
        GetOfferWebviewDeeplinkResponse result = null;
        try {
            Gson gson = GsonUtils.gson;
            // Chooses between a direct Gson call and GsonInstrumentation based on the runtime type
            // test of the shared instance.
            result = gson instanceof Gson ? gson.fromJson(jsonString, GetOfferWebviewDeeplinkResponse.class) : GsonInstrumentation.fromJson(gson, jsonString, GetOfferWebviewDeeplinkResponse.class);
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

    /**
     * Null-guarded because a response without a common key leaves the field null.
     */
    public void postProcess() {
        if (common != null) {
            common.postProcess();
        }
    }

    public GetOfferWebviewDeeplinkResponse cloneObject(boolean doPostProcessing) {
        return GetOfferWebviewDeeplinkResponse.fromJson(this.toString(), doPostProcessing);
    }
}
