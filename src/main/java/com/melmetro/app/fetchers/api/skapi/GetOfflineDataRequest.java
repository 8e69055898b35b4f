/*
 * Describes a request for offline data in one numeric category, optionally narrowed to a list of
 * entity key strings. Instances come from fromJson, and cloneObject copies one by reparsing its
 * toString() text. postProcess does nothing.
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
public class GetOfflineDataRequest extends IAPIObject implements PostProcessable {

    /**
     * A boxed Integer, so an absent category stays null instead of defaulting to 0.
     */
    public Integer dataCategory = null;

    /**
     * Null when the JSON omits the key, which is distinct from an empty list.
     */
    public List<String> entityKeysToFetch = null;

    public static GetOfflineDataRequest fromJson(String jsonString, boolean doPostProcessing) {
        GetOfflineDataRequest result = null;
        try {
            Gson gson = GsonUtils.gson;
            result = gson instanceof Gson ? gson.fromJson(jsonString, GetOfflineDataRequest.class) : GsonInstrumentation.fromJson(gson, jsonString, GetOfflineDataRequest.class);
            // postProcess is empty here, but a null parse result reaching this call still throws;
            // the catch turns that into null.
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

    public GetOfflineDataRequest cloneObject(boolean doPostProcessing) {
        return GetOfflineDataRequest.fromJson(this.toString(), doPostProcessing);
    }
}
