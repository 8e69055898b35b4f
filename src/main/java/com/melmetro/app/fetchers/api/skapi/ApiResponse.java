/*
 * Holds a status code, a retry flag and a response body parsed from JSON with the shared Gson
 * instance. Only retry gets a default: postProcess sets it to false when the key was absent, while
 * statusCode and responseBody stay null. cloneObject repeats the parse and the defaults through a
 * JSON round trip.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class ApiResponse extends IAPIObject implements PostProcessable {
    public Integer statusCode;
    public Boolean retry;
    public String responseBody;

    public static ApiResponse fromJson(String json, boolean setDefaultValues) {
        try {
            ApiResponse obj = GsonInstrumentation.fromJson(GsonUtils.gson, json, ApiResponse.class);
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
    public ApiResponse cloneObject(boolean setDefaultValues) {
        return ApiResponse.fromJson(this.toString(), setDefaultValues);
    }
    
    @Override
    public void postProcess() {
        if (this.retry == null) {
            this.retry = false;
        }
    }
}
