/*
 * Holds one name/value pair parsed from JSON with the shared Gson instance. ApiRequest keeps a
 * list of these and calls their postProcess, which fills nothing in.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class ApiHeader extends IAPIObject implements PostProcessable {
    public String name;
    public String value;

    /**
     * Returns null instead of throwing when the JSON cannot be parsed.
     */
    public static ApiHeader fromJson(String json, boolean setDefaultValues) {
        try {
            ApiHeader obj = GsonInstrumentation.fromJson(GsonUtils.gson, json, ApiHeader.class);
            if (setDefaultValues) {
                obj.postProcess();
            }
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public ApiHeader cloneObject(boolean setDefaultValues) {
        return ApiHeader.fromJson(this.toString(), setDefaultValues);
    }
    
    @Override
    public void postProcess() {
    }
}
