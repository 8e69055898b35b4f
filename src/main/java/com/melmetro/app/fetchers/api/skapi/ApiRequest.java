/*
 * Describes a request as data: a path, a list of headers, a POST flag, a body and its content
 * type, parsed from JSON with the shared Gson instance. postProcess is the only default step: a
 * missing usePost becomes false, and each header is post-processed in turn.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

@Instrumented
public class ApiRequest extends IAPIObject implements PostProcessable {
    public String requestPath;
    public List<ApiHeader> headers;
    public Boolean usePost;
    public String requestBody;
    public String contentType;

    public static ApiRequest fromJson(String json, boolean setDefaultValues) {
        try {
            ApiRequest obj = GsonInstrumentation.fromJson(GsonUtils.gson, json, ApiRequest.class);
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
    public ApiRequest cloneObject(boolean setDefaultValues) {
        return ApiRequest.fromJson(this.toString(), setDefaultValues);
    }
    
    @Override
    public void postProcess() {
        // Only an absent flag is defaulted; an explicit true or false from the JSON is kept.
        if (this.usePost == null) {
            this.usePost = false;
        }
        if (this.headers != null) {
            // A null entry in the list throws NullPointerException here, which fromJson catches
            // and turns into a null result.
            for (ApiHeader obj : this.headers) {
                obj.postProcess();
            }
        }
    }
}
