/*
 * Holds the reply to a missing-item report: the common response block and an integer status.
 * fromJson parses JSON and, if asked, runs postProcess, which passes on to common only when it is
 * present. commonResponseData returns that same common field, and cloneObject copies by parsing
 * toString text again.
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
public class ReportMissingItemResponse extends IAPIResponseObject implements PostProcessable {
    public CommonResponseData common;
    public Integer status;

    public static ReportMissingItemResponse fromJson(String jsonString, boolean postProcess) {
        try {
            Gson gson = GsonUtils.gson;
            ReportMissingItemResponse object = !(gson instanceof Gson) ? gson.fromJson(jsonString, ReportMissingItemResponse.class) : GsonInstrumentation.fromJson(gson, jsonString, ReportMissingItemResponse.class);
            if (postProcess) {
                object.postProcess();
            }
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the field itself, not a copy, so changes made through the result show up in this
     * response; it is null when the reply had no common block.
     */
    @Override
    public IAPIObject commonResponseData() {
        return this.common;
    }

    @Override
    public void postProcess() {
        if (this.common != null) {
            this.common.postProcess();
        }
    }

    @Override
    public ReportMissingItemResponse cloneObject(boolean postProcess) {
        return fromJson(toString(), postProcess);
    }
}
