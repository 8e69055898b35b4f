/*
 * Pairs a receipt image link with its thumbnail link and rebuilds the pair from JSON text via
 * fromJson. cloneObject reparses toString output, and postProcess leaves both strings as they are.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class ReceiptImageItem extends IAPIObject implements PostProcessable {
    public String imageUrl;
    public String thumbnailUrl;

    /**
     * Parse errors and any failure after them are caught here; the stack trace is printed and null
     * is returned instead of a partial object.
     */
    public static ReceiptImageItem fromJson(String jsonString, boolean postProcess) {
        try {
            Gson gson = GsonUtils.gson;
            ReceiptImageItem object = !(gson instanceof Gson) ? gson.fromJson(jsonString, ReceiptImageItem.class) : GsonInstrumentation.fromJson(gson, jsonString, ReceiptImageItem.class);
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
    public ReceiptImageItem cloneObject(boolean postProcess) {
        return fromJson(toString(), postProcess);
    }
}
