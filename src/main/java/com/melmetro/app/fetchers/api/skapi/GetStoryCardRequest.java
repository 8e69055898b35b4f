/*
 * Carries the single story card id for a request and reads it from JSON with the shared Gson
 * instance. cloneObject copies the object by parsing its string form again, with the same
 * null-on-failure rule as fromJson.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class GetStoryCardRequest
        extends IAPIObject implements PostProcessable {

    public String storyCardId;

    /**
     * Failures are printed and returned as null; a missing storyCardId in the JSON is not a
     * failure and simply leaves the field null.
     */
    public static GetStoryCardRequest fromJson(final String jsonString, final boolean postProcess) {
        GetStoryCardRequest jsonObject = null;
        try  {
            Gson gson = GsonUtils.gson;
            jsonObject = GsonInstrumentation.fromJson(gson, jsonString, GetStoryCardRequest.class) ;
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
     * Empty because a single string field has nothing to default.
     */
    @Override
    public void postProcess() {
    }

    @Override
    public GetStoryCardRequest cloneObject(boolean postProcess) {
        return GetStoryCardRequest.fromJson(this.toString(), postProcess);
    }

}
