/*
 * Plain data holder for an image URL and an skLink. fromJson parses it from JSON, and cloneObject
 * copies it through its toString() text; postProcess does nothing, since neither field is a nested
 * API object.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

/**
    @member skLink
        melmetro:// link that can be used to return you back to the app
*/
@Instrumented
public class Walker extends IAPIObject implements PostProcessable {

    public String imageUrl;
    public String skLink;

    public Walker() {
    }

    /**
     * Returns null, after printing the stack trace, when the JSON cannot be parsed into a Walker.
     */
    public static Walker fromJson(String jsonString, boolean postProcess) {
        Walker result = null;

        try {
            result = GsonInstrumentation.fromJson(GsonUtils.gson, jsonString, Walker.class);
            if (postProcess) {
                result.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    public void postProcess() {
    }

    public Walker cloneObject(boolean performPostProcessing) {
        return Walker.fromJson(this.toString(), performPostProcessing);
    }
};
