/*
 * Holds only the common response block of a resubscribe reply. fromJson parses JSON and, when
 * postProcess is true, calls postProcess, which forwards to common if it is set;
 * commonResponseData returns that field through the IAPIObject type, and cloneObject copies by
 * reparsing toString text.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class ResubscribePhoneCallsResponse extends IAPIResponseObject implements PostProcessable {
    public CommonResponseData common;

    public static ResubscribePhoneCallsResponse fromJson(String jsonString, boolean postProcess) {
        try {
            Gson gson = GsonUtils.gson;
            ResubscribePhoneCallsResponse object = !(gson instanceof Gson) ? gson.fromJson(jsonString, ResubscribePhoneCallsResponse.class) : GsonInstrumentation.fromJson(gson, jsonString, ResubscribePhoneCallsResponse.class);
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
    public IAPIObject commonResponseData() {
        return this.common;
    }

    /**
     * Skipping a null common lets replies without that block be post-processed without error; such
     * replies then give null from commonResponseData.
     */
    @Override
    public void postProcess() {
        if (this.common != null) {
            this.common.postProcess();
        }
    }

    @Override
    public ResubscribePhoneCallsResponse cloneObject(boolean postProcess) {
        return fromJson(toString(), postProcess);
    }
}
