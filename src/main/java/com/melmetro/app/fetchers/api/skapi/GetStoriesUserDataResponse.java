/*
 * Models a response that pairs common response data with a list of per-story user entries, read
 * from JSON by the shared Gson instance. fromJson can run postProcess, which hands work down to
 * the common block and to each list entry. commonResponseData returns the common block through the
 * base type, and cloneObject copies the object by parsing its string form again.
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
public class GetStoriesUserDataResponse
        extends IAPIResponseObject implements PostProcessable {

    public CommonResponseData common;
    public List<StoryUserData> storiesUserData;

    /**
     * Exceptions from parsing or from post-processing are printed and become a null return, so a
     * null result is the only failure signal.
     */
    public static GetStoriesUserDataResponse fromJson(final String jsonString, final boolean postProcess) {
        GetStoriesUserDataResponse jsonObject = null;
        try  {
            Gson gson = GsonUtils.gson;
            jsonObject = GsonInstrumentation.fromJson(gson, jsonString, GetStoriesUserDataResponse.class) ;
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
        if (this.storiesUserData != null) {
            // A null element in the list makes item.postProcess() throw, which fromJson turns into
            // a null result.
            for (StoryUserData item : this.storiesUserData) {
                item.postProcess();
            }
        }
    }

    @Override
    public GetStoriesUserDataResponse cloneObject(boolean postProcess) {
        return GetStoriesUserDataResponse.fromJson(this.toString(), postProcess);
    }

}
