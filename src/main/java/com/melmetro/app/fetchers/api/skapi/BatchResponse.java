/*
 * Holds the reply to a batched call: a shared CommonResponseData plus a list of ApiResponse
 * entries. As an IAPIResponseObject it hands the common block to generic response code through
 * commonResponseData. fromJson parses with the shared Gson and can run postProcess, which prepares
 * common first and then each entry of apiResponses. cloneObject reparses toString output.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

@Instrumented
public class BatchResponse extends IAPIResponseObject implements PostProcessable {

    public CommonResponseData common;

    public List<ApiResponse> apiResponses;

    public static BatchResponse fromJson(String json, boolean postProcess) {
        BatchResponse object = null;
        try {
            object = GsonInstrumentation.fromJson(GsonUtils.gson, json, BatchResponse.class);
            if (postProcess) {
                object.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return object;
    }

    /**
     * Returns the field itself, which is null when the JSON had no common key.
     */
    @Override
    public IAPIObject commonResponseData() {
        return common;
    }

    @Override
    public void postProcess() {
        if (common != null) {
            common.postProcess();
        }
        if (apiResponses != null) {
            for (ApiResponse nextApiResponse : apiResponses) {
                nextApiResponse.postProcess();
            }
        }
    }

    @Override
    public BatchResponse cloneObject(boolean postProcess) {
        return fromJson(this.toString(), postProcess);
    }
}
