/*
 * Holds the fields of one push message, such as its title, texts, link, badge settings and
 * timestamp, and rebuilds itself from JSON. fromJson parses the text and optionally runs
 * postProcess, which has no work to do here; cloneObject copies by reparsing the object's toString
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
public class PushMessage extends IAPIObject implements PostProcessable {
    public Integer androidBadgeDisplayType;
    public String androidBadgeValue;
    public String bigMessage;
    public String message;
    public String pushMessageId;
    public String skUrl;
    public String tickerText;
    public Long timestamp;
    public String title;

    /**
     * If Gson yields null, as it does for empty text, and postProcess is true, the call on null
     * throws and is caught, so the method still returns null.
     */
    public static PushMessage fromJson(String jsonString, boolean postProcess) {
        try {
            Gson gson = GsonUtils.gson;
            PushMessage object = !(gson instanceof Gson) ? gson.fromJson(jsonString, PushMessage.class) : GsonInstrumentation.fromJson(gson, jsonString, PushMessage.class);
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
    }

    @Override
    public PushMessage cloneObject(boolean postProcess) {
        return fromJson(toString(), postProcess);
    }
}
