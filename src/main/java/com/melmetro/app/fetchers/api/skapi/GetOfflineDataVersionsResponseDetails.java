/*
 * Holds one details entry: a category number and a map from entity key to version string. It is
 * parsed by fromJson, either on its own or as an element of a containing response. cloneObject
 * copies it by reparsing its toString() text, and its postProcess is empty.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.Map;

@Instrumented
public class GetOfflineDataVersionsResponseDetails extends IAPIObject implements PostProcessable {
    public Integer dataCategory = null;

    /**
     * Keys and values are both strings as read from JSON; the field is null when the key is
     * absent.
     */
    public Map<String,String> entityVersionsByKey = null;

    public static GetOfflineDataVersionsResponseDetails fromJson(String jsonString, boolean doPostProcessing) {
        GetOfflineDataVersionsResponseDetails result = null;
        try {
            Gson gson = GsonUtils.gson;
            result = gson instanceof Gson ? gson.fromJson(jsonString, GetOfflineDataVersionsResponseDetails.class) : GsonInstrumentation.fromJson(gson, jsonString, GetOfflineDataVersionsResponseDetails.class);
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
     * Empty, so a containing response's postProcess loop changes nothing in these entries.
     */
    public void postProcess() {   }

    public GetOfflineDataVersionsResponseDetails cloneObject(boolean doPostProcessing) {
        return GetOfflineDataVersionsResponseDetails.fromJson(this.toString(), doPostProcessing);
    }
}
