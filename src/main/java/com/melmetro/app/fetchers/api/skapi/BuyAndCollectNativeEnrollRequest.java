/*
 * Carries the data for a card enrollment: encryptedPan, the last four digits, an expiration date,
 * a ZIP code and a loyalty program id. fromJson parses with the shared Gson and can call
 * postProcess, which does nothing. cloneObject copies by reparsing toString output.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class BuyAndCollectNativeEnrollRequest extends IAPIObject  implements PostProcessable {
    /**
     * Stored exactly as given; this class does no encryption and no checks.
     */
    public String encryptedPan;

    public String panLastFour;

    public String expirationDate;

    public String zipCode;

    public Integer loyaltyProgramId;

    public static BuyAndCollectNativeEnrollRequest fromJson(String json, boolean postProcess) {
        BuyAndCollectNativeEnrollRequest object = null;
        try {
            object = GsonInstrumentation.fromJson(GsonUtils.gson, json, BuyAndCollectNativeEnrollRequest.class);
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
    public BuyAndCollectNativeEnrollRequest cloneObject(boolean postProcess) {
        return fromJson(this.toString(), postProcess);
    }
}
