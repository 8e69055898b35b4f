/*
 * Holds the answer to a card deletion: a CommonResponseData plus a list of
 * BuyAndCollectDeleteCardStatus entries. As an IAPIResponseObject it exposes the common block
 * through commonResponseData. fromJson parses with the shared Gson and can run postProcess, which
 * prepares common and then each status, and each status in turn post-processes its
 * cardToBeDeleted. cloneObject copies through toString.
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
public class BuyAndCollectDeleteCardResponse extends IAPIResponseObject  implements PostProcessable {
    public CommonResponseData common;

    public List<BuyAndCollectDeleteCardStatus> deleteCardStatuses;

    public static BuyAndCollectDeleteCardResponse fromJson(String json, boolean postProcess) {
        BuyAndCollectDeleteCardResponse object = null;
        try {
            object = GsonInstrumentation.fromJson(GsonUtils.gson, json, BuyAndCollectDeleteCardResponse.class);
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
     * Gives generic response handling the common block, which is null when the JSON left it out.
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
        // Statuses are visited in list order; an empty list does nothing.
        if (deleteCardStatuses != null) {
            for (BuyAndCollectDeleteCardStatus nextBuyAndCollectDeleteCardStatus : deleteCardStatuses) {
                nextBuyAndCollectDeleteCardStatus.postProcess();
            }
        }
    }

    @Override
    public BuyAndCollectDeleteCardResponse cloneObject(boolean postProcess) {
        return fromJson(this.toString(), postProcess);
    }
}
