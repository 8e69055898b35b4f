/*
 * Holds a time window given by startTime and endTime, an EntityToken and TrackingInfo, read from
 * JSON. fromJson parses and, when postProcess is true, calls postProcess, which finishes token
 * first and then trackingInfo, skipping either when null. cloneObject makes a copy by parsing the
 * object's toString text, so nested objects are rebuilt rather than shared.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class RedesignedStoryConfigData extends IAPIObject implements PostProcessable {
    /**
     * Both times are boxed Long values, so a missing bound stays null; nothing here checks that
     * startTime comes before endTime.
     */
    public Long endTime;
    public Long startTime;
    public EntityToken token;
    public TrackingInfo trackingInfo;

    public static RedesignedStoryConfigData fromJson(String jsonString, boolean postProcess) {
        RedesignedStoryConfigData object;
        try {
            Gson gson = GsonUtils.gson;
            if (!(gson instanceof Gson)) {
                object = gson.fromJson(jsonString, RedesignedStoryConfigData.class);
            } else {
                object = GsonInstrumentation.fromJson(gson, jsonString, RedesignedStoryConfigData.class);
            }
            if (postProcess) {
                object.postProcess();
            }
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void postProcess() {
        if (this.token != null) {
            this.token.postProcess();
        }
        if (this.trackingInfo != null) {
            this.trackingInfo.postProcess();
        }
    }

    @Override
    public RedesignedStoryConfigData cloneObject(boolean postProcess) {
        return fromJson(toString(), postProcess);
    }
}
