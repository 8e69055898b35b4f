/*
 * Holds the single paging token sent when asking for further pages of kicks activities. fromJson
 * reads it with Gson, and cloneObject copies it by re-parsing the toString output.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class GetKicksActivitiesRequest extends IAPIObject implements PostProcessable {


    // Token returned in responses for additional pages of results
    public String previousPageKey;

    /**
     * A parse failure prints the stack trace and returns null, so callers must check the result.
     */
    public static GetKicksActivitiesRequest fromJson(String jsonString, boolean postProcess) {
        try {
            GetKicksActivitiesRequest ret = GsonInstrumentation.fromJson(GsonUtils.gson, jsonString, GetKicksActivitiesRequest.class);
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
     * There is nothing to default or forward, so the postProcess flag of fromJson has no effect
     * here.
     */
    @Override
    public void postProcess() {
    }

    @Override
    public GetKicksActivitiesRequest cloneObject(boolean cloneFields) {
        return fromJson(this.toString(), cloneFields);
    }
}
