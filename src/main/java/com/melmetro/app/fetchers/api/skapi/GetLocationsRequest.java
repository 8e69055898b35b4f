/*
 * Carries a list of location ids to look up. fromJson reads it from JSON with Gson, and
 * cloneObject copies it through fromJson on the toString output.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

@Instrumented
public class GetLocationsRequest extends IAPIObject implements PostProcessable {


    /**
     * Stays null when the key is missing; no empty list is substituted.
     */
    public List<String> locationIds;

    /**
     * Returns null after printing the trace if parsing throws.
     */
    public static GetLocationsRequest fromJson(String jsonString, boolean postProcess) {
        try {
            GetLocationsRequest ret = GsonInstrumentation.fromJson(GsonUtils.gson, jsonString, GetLocationsRequest.class);
            if (postProcess) {
                ret.postProcess();
            }
            return ret;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * There is nothing to default, so postProcess is empty.
     */
    @Override
    public void postProcess() {
    }

    @Override
    public GetLocationsRequest cloneObject(boolean cloneFields) {
        return fromJson(this.toString(), cloneFields);
    }
}
