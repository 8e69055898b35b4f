/*
 * Holds the reply to a promo code redemption: the common response block, an integer redemption
 * status and an error message. fromJson parses JSON and, when asked, calls postProcess, which
 * hands on to common if present; commonResponseData exposes that same common object through the
 * IAPIObject type, and cloneObject copies by reparsing toString text.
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
public class RedeemPromoCodeResponse extends IAPIResponseObject implements PostProcessable {
    public CommonResponseData common;
    public String errorMessage;
    public Integer redemptionStatus;

    public static RedeemPromoCodeResponse fromJson(String jsonString, boolean postProcess) {
        try {
            Gson gson = GsonUtils.gson;
            RedeemPromoCodeResponse object = !(gson instanceof Gson) ? gson.fromJson(jsonString, RedeemPromoCodeResponse.class) : GsonInstrumentation.fromJson(gson, jsonString, RedeemPromoCodeResponse.class);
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
    public IAPIObject commonResponseData() {
        return this.common;
    }

    /**
     * A reply without a common block is allowed; only a present one is post-processed, and the
     * other fields are left as parsed.
     */
    @Override
    public void postProcess() {
        if (this.common != null) {
            this.common.postProcess();
        }
    }

    @Override
    public RedeemPromoCodeResponse cloneObject(boolean postProcess) {
        return fromJson(toString(), postProcess);
    }
}
