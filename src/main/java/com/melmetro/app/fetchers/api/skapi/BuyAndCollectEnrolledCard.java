/*
 * Describes one enrolled card by loyalty program id, member id and the last four PAN digits as a
 * String. fromJson parses with the shared Gson and can call postProcess, which does nothing, so
 * missing keys stay null. cloneObject copies through toString and fromJson.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class BuyAndCollectEnrolledCard extends IAPIObject implements PostProcessable {
    public Integer loyaltyProgramId;

    public String loyaltyProgramMemberId;

    /**
     * As a String, a value such as 0042 keeps its leading zeros; an Integer would become 42.
     */
    public String panLastFourString;

    public static BuyAndCollectEnrolledCard fromJson(String json, boolean postProcess) {
        BuyAndCollectEnrolledCard object = null;
        try {
            object = GsonInstrumentation.fromJson(GsonUtils.gson, json, BuyAndCollectEnrolledCard.class);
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
    public BuyAndCollectEnrolledCard cloneObject(boolean postProcess) {
        return fromJson(this.toString(), postProcess);
    }
}
