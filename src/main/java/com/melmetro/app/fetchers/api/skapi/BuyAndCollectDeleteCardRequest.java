/*
 * Carries the cards to delete as one String field, cardsToBeDeleted, read from JSON. fromJson
 * parses with the shared Gson and can call postProcess, which does nothing, so the field stays
 * null if its key is missing. cloneObject copies through toString and fromJson.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class BuyAndCollectDeleteCardRequest extends IAPIObject implements PostProcessable {
    /**
     * Kept as raw text; this class does no splitting or checking of it.
     */
    public String cardsToBeDeleted;

    public static BuyAndCollectDeleteCardRequest fromJson(String json, boolean postProcess) {
        BuyAndCollectDeleteCardRequest object = null;
        try {
            object = GsonInstrumentation.fromJson(GsonUtils.gson, json, BuyAndCollectDeleteCardRequest.class);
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
    }

    @Override
    public BuyAndCollectDeleteCardRequest cloneObject(boolean postProcess) {
        return fromJson(this.toString(), postProcess);
    }
}
