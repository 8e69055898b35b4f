/*
 * Represents a request that has no fields of its own, read from JSON by the shared Gson instance.
 * Its methods only create or copy an empty instance, and cloneObject does so by parsing its string
 * form again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class GetUserPersonalizationScreensRequest
        extends IAPIObject implements PostProcessable {


    /**
     * An empty JSON object gives an instance with nothing set; a null or unparsable input gives
     * null, with any exception printed.
     */
    public static GetUserPersonalizationScreensRequest fromJson(final String jsonString, final boolean postProcess) {
        GetUserPersonalizationScreensRequest jsonObject = null;
        try  {
            Gson gson = GsonUtils.gson;
            jsonObject = GsonInstrumentation.fromJson(gson, jsonString, GetUserPersonalizationScreensRequest.class) ;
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
     * Empty because the class declares no fields to default.
     */
    @Override
    public void postProcess() {
    }

    @Override
    public GetUserPersonalizationScreensRequest cloneObject(boolean postProcess) {
        return GetUserPersonalizationScreensRequest.fromJson(this.toString(), postProcess);
    }

}
