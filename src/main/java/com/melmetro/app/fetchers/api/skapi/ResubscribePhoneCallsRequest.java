/*
 * A request type that declares no fields; fromJson still builds one from JSON text, postProcess
 * does nothing, and cloneObject copies by reparsing toString output.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class ResubscribePhoneCallsRequest extends IAPIObject implements PostProcessable {
    /**
     * Any exception during parsing is printed and null is returned; with empty text Gson gives
     * null, which is returned directly or, with postProcess true, makes the call throw and be
     * caught.
     */
    public static ResubscribePhoneCallsRequest fromJson(String jsonString, boolean postProcess) {
        try {
            Gson gson = GsonUtils.gson;
            ResubscribePhoneCallsRequest object = !(gson instanceof Gson) ? gson.fromJson(jsonString, ResubscribePhoneCallsRequest.class) : GsonInstrumentation.fromJson(gson, jsonString, ResubscribePhoneCallsRequest.class);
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
    public ResubscribePhoneCallsRequest cloneObject(boolean postProcess) {
        return fromJson(toString(), postProcess);
    }
}
