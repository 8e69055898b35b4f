/*
 * Names a missing product by chain, location and product family IDs for a report request, and
 * rebuilds that request from JSON. fromJson parses and may call postProcess, which is empty, and
 * cloneObject copies by reparsing toString output.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class ReportMissingItemRequest extends IAPIObject implements PostProcessable {
    public String chainId;
    public String locationId;
    public String productFamilyId;

    /**
     * All three IDs stay null if absent from the JSON; no check is made on them, and any parse
     * exception yields null.
     */
    public static ReportMissingItemRequest fromJson(String jsonString, boolean postProcess) {
        try {
            Gson gson = GsonUtils.gson;
            ReportMissingItemRequest object = !(gson instanceof Gson) ? gson.fromJson(jsonString, ReportMissingItemRequest.class) : GsonInstrumentation.fromJson(gson, jsonString, ReportMissingItemRequest.class);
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
    public ReportMissingItemRequest cloneObject(boolean postProcess) {
        return fromJson(toString(), postProcess);
    }
}
