/*
 * Holds a group type string and a thumbnail flag, read from JSON by the shared Gson instance.
 * postProcess makes sure the flag is set, and cloneObject copies the object by parsing its string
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
public class GroupDetails
        extends IAPIObject implements PostProcessable {

    public String groupType;
    public Boolean isThumbnailElement;

    /**
     * Failures are printed and returned as null; only a call with postProcess true applies the
     * flag default.
     */
    public static GroupDetails fromJson(final String jsonString, final boolean postProcess) {
        GroupDetails jsonObject = null;
        try  {
            Gson gson = GsonUtils.gson;
            jsonObject = GsonInstrumentation.fromJson(gson, jsonString, GroupDetails.class) ;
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
    public void postProcess() {
        // A flag missing from the JSON becomes false, so after post-processing it can be unboxed
        // safely; groupType gets no default and may stay null.
        if (this.isThumbnailElement == null) { this.isThumbnailElement = false; }
    }

    @Override
    public GroupDetails cloneObject(boolean postProcess) {
        return GroupDetails.fromJson(this.toString(), postProcess);
    }

}
