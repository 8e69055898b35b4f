/*
 * Reports an integer status for one card deletion together with the BuyAndCollectCardToBeDeleted
 * it refers to. fromJson parses with the shared Gson and can run postProcess, which forwards to
 * the card when present; status gets no default and stays null if missing. cloneObject copies by
 * reparsing toString output.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class BuyAndCollectDeleteCardStatus extends IAPIObject  implements PostProcessable {
    public Integer status;

    public BuyAndCollectCardToBeDeleted cardToBeDeleted;

    public static BuyAndCollectDeleteCardStatus fromJson(String json, boolean postProcess) {
        BuyAndCollectDeleteCardStatus object = null;
        try {
            object = GsonInstrumentation.fromJson(GsonUtils.gson, json, BuyAndCollectDeleteCardStatus.class);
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
        // The card's own postProcess is empty, so this call leaves the card unchanged.
        if (cardToBeDeleted != null) {
            cardToBeDeleted.postProcess();
        }
    }

    @Override
    public BuyAndCollectDeleteCardStatus cloneObject(boolean postProcess) {
        return fromJson(this.toString(), postProcess);
    }
}
