/*
 * Holds a request body listing cache keys and reads it from JSON with the shared Gson instance.
 * fromJson can run postProcess on the result, and cloneObject copies the object by parsing its
 * string form again.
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
public class GetStoriesUserDataRequest
        extends IAPIObject implements PostProcessable {

    public List<String> cacheKeys;

    /**
     * When Gson yields null, as for null input, the call returns null directly, or with
     * postProcess true it throws and is caught; either way the caller gets null.
     */
    public static GetStoriesUserDataRequest fromJson(final String jsonString, final boolean postProcess) {
        GetStoriesUserDataRequest jsonObject = null;
        try  {
            Gson gson = GsonUtils.gson;
            jsonObject = GsonInstrumentation.fromJson(gson, jsonString, GetStoriesUserDataRequest.class) ;
            if (postProcess) {
                jsonObject.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Left empty because the only field, a list of strings, needs no defaults or nested
     * post-processing.
     */
    @Override
    public void postProcess() {
    }

    @Override
    public GetStoriesUserDataRequest cloneObject(boolean postProcess) {
        return GetStoriesUserDataRequest.fromJson(this.toString(), postProcess);
    }

}
