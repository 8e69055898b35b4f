/*
 * Request carrying currentVersion, clientTimestamp, accuracy, lat, lng and
 * timezoneInSecondsFromUtc, read from JSON by fromJson and copied by cloneObject through toString.
 * postProcess is empty, so absent values stay null regardless of useDefaults.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class PullNotificationsRequest extends IAPIObject implements PostProcessable {

    /**
     * All six fields are boxed, so callers must null-check before unboxing a value the JSON left
     * out.
     */
    public Long currentVersion;
    public Long clientTimestamp;
    public Double accuracy;
    public Double lat;
    public Double lng;
    public Integer timezoneInSecondsFromUtc;

    public static PullNotificationsRequest fromJson(String json, boolean useDefaults) {
        PullNotificationsRequest iAPIObject = null;
        try {
            iAPIObject = !(GsonUtils.gson instanceof Gson) ? GsonUtils.gson.fromJson(json, PullNotificationsRequest.class) : GsonInstrumentation.fromJson(GsonUtils.gson, json, PullNotificationsRequest.class);
            if (useDefaults) {
                iAPIObject.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return iAPIObject;
    }

    public void postProcess() {
    }

    /**
     * The copy depends on toString emitting JSON that fromJson can parse; a failure there shows up
     * as null, not an exception.
     */
    public PullNotificationsRequest cloneObject(boolean useDefaults) {
        return fromJson(toString(), useDefaults);
    }
}
