/*
 * Models a response that pairs common response data with a list of per-story social entries, read
 * from JSON by the shared Gson instance. fromJson builds the object and can run postProcess, which
 * hands work down to the common block and to each list item so they can fill their own defaults.
 * commonResponseData returns the common block through the base type. cloneObject makes a copy by
 * parsing this object's string form again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

@Instrumented
public class GetStoriesSocialDataResponse
        extends IAPIResponseObject implements PostProcessable {

    public CommonResponseData common;
    public List<StorySocialData> storiesSocialData;

    /**
     * Any exception from parsing or post-processing is printed and turned into a null return, so
     * callers must check for null; a Gson null result for null input also ends as null.
     */
    public static GetStoriesSocialDataResponse fromJson(final String jsonString, final boolean postProcess) {
        GetStoriesSocialDataResponse jsonObject = null;
        try  {
            Gson gson = GsonUtils.gson;
            jsonObject = GsonInstrumentation.fromJson(gson, jsonString, GetStoriesSocialDataResponse.class) ;
            if (postProcess) {
                jsonObject.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    @Override
    public IAPIObject commonResponseData() {
        return this.common;
    }

    @Override
    public void postProcess() {
        if (this.common != null) {
            this.common.postProcess();
        }
        if (this.storiesSocialData != null) {
            // A null element in the list makes item.postProcess() throw, and inside fromJson that
            // turns the whole result into null.
            for (StorySocialData item : this.storiesSocialData) {
                item.postProcess();
            }
        }
    }

    @Override
    public GetStoriesSocialDataResponse cloneObject(boolean postProcess) {
        return GetStoriesSocialDataResponse.fromJson(this.toString(), postProcess);
    }

}
