/*
 * Carries an id and a type string parsed from JSON with the shared Gson instance. fromJson prints
 * the stack trace and returns null instead of throwing when parsing or post-processing fails.
 * cloneObject copies by writing this object to JSON and parsing it back, so the copy is a separate
 * object graph. postProcess has no defaults to fill.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class AdInfo extends IAPIObject implements PostProcessable {
    public String id;
    public String type;

    public static AdInfo fromJson(String json, boolean setDefaultValues) {
        try {
            AdInfo obj = GsonInstrumentation.fromJson(GsonUtils.gson, json, AdInfo.class);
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
    public AdInfo cloneObject(boolean setDefaultValues) {
        return AdInfo.fromJson(this.toString(), setDefaultValues);
    }

    @Override
    public void postProcess() {
    }
}
