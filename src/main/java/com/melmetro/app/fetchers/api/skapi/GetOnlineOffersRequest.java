/*
 * Describes a request for online offers naming a chain id and a previousPageKey string. fromJson
 * builds it from JSON text, and cloneObject reparses this object's toString() output. postProcess
 * has no work, so the doPostProcessing flag makes no difference to the result.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class GetOnlineOffersRequest extends IAPIObject implements PostProcessable {

    public String chainId = null;
    /**
     * Null when the JSON carries no previousPageKey value.
     */
    public String previousPageKey = null;

    public static GetOnlineOffersRequest fromJson(String jsonString, boolean doPostProcessing) {
        GetOnlineOffersRequest result = null;
        try {
            Gson gson = GsonUtils.gson;
            // Uses GsonUtils.gson directly if it is a Gson, otherwise the GsonInstrumentation
            // wrapper.
            result = gson instanceof Gson ? gson.fromJson(jsonString, GetOnlineOffersRequest.class) : GsonInstrumentation.fromJson(gson, jsonString, GetOnlineOffersRequest.class);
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

    public GetOnlineOffersRequest cloneObject(boolean doPostProcessing) {
        return GetOnlineOffersRequest.fromJson(this.toString(), doPostProcessing);
    }
}
