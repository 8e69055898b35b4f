/*
 * Models a request for offline data versions over a list of category numbers, with an optional
 * latitude and longitude pair. It is built from JSON by fromJson and copied through cloneObject,
 * which parses this object's toString() output. postProcess is a no-op.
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
public class GetOfflineDataVersionsRequest extends IAPIObject implements PostProcessable {

    /**
     * Null when no categories were given in the JSON.
     */
    public List<Integer> dataCategories = null;

    /**
     * Boxed Doubles keep a missing coordinate as null rather than 0.0, which would be a real
     * position.
     */
    public Double lat = null;
    public Double lng = null;

    public static GetOfflineDataVersionsRequest fromJson(String jsonString, boolean doPostProcessing) {
        GetOfflineDataVersionsRequest result = null;
        // Exceptions from Gson are caught below and turned into a null return.
        try {
            Gson gson = GsonUtils.gson;
            result = gson instanceof Gson ? gson.fromJson(jsonString, GetOfflineDataVersionsRequest.class) : GsonInstrumentation.fromJson(gson, jsonString, GetOfflineDataVersionsRequest.class);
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

    public GetOfflineDataVersionsRequest cloneObject(boolean doPostProcessing) {
        return GetOfflineDataVersionsRequest.fromJson(this.toString(), doPostProcessing);
    }
}
