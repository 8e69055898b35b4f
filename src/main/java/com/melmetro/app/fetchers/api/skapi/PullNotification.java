/*
 * A pulled notification with a Long displayTimestamp, a message, an skUrl and a
 * notificationIdentifier, parsed from JSON by fromJson. postProcess is empty, so useDefaults has
 * no effect and any missing field stays null. cloneObject rebuilds the object from its toString
 * output.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class PullNotification extends IAPIObject implements PostProcessable {

    /**
     * Boxed Long, so a notification without this key parses to null rather than 0.
     */
    public Long displayTimestamp;
    public String message;
    public String skUrl;
    public String notificationIdentifier;

    public static PullNotification fromJson(String json, boolean useDefaults) {
        PullNotification iAPIObject = null;
        try {
            iAPIObject = !(GsonUtils.gson instanceof Gson) ? GsonUtils.gson.fromJson(json, PullNotification.class) : GsonInstrumentation.fromJson(GsonUtils.gson, json, PullNotification.class);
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

    public PullNotification cloneObject(boolean useDefaults) {
        return fromJson(toString(), useDefaults);
    }
}
