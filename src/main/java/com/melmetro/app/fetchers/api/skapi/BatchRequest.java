/*
 * Bundles several ApiRequest objects into one JSON payload. fromJson parses with the shared Gson
 * and can run postProcess, which gives each request in apiRequests its own postProcess call in
 * list order. cloneObject reparses this object's toString text.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

@Instrumented
public class BatchRequest extends IAPIObject  implements PostProcessable {
    public List<ApiRequest> apiRequests;

    public static BatchRequest fromJson(String json, boolean postProcess) {
        BatchRequest object = null;
        try {
            object = GsonInstrumentation.fromJson(GsonUtils.gson, json, BatchRequest.class);
            // If parsing yields no object and postProcess is requested, the call on null throws,
            // the exception is printed and caught, and null is returned; without postProcess, a
            // null parse result is returned as it is.
            if (postProcess) {
                object.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return object;
    }

    @Override
    public void postProcess() {
        if (apiRequests != null) {
            for (ApiRequest nextApiRequest : apiRequests) {
                nextApiRequest.postProcess();
            }
        }
    }

    @Override
    public BatchRequest cloneObject(boolean postProcess) {
        return fromJson(this.toString(), postProcess);
    }
}
