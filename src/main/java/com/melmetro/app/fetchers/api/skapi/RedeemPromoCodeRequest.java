/*
 * Wraps a single promo code string for a redeem request and can be rebuilt from JSON. fromJson
 * parses and may call postProcess, which is empty; cloneObject copies by parsing toString text.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class RedeemPromoCodeRequest extends IAPIObject implements PostProcessable {
    public String promoCode;

    public static RedeemPromoCodeRequest fromJson(String jsonString, boolean postProcess) {
        try {
            Gson gson = GsonUtils.gson;
            RedeemPromoCodeRequest object = !(gson instanceof Gson) ? gson.fromJson(jsonString, RedeemPromoCodeRequest.class) : GsonInstrumentation.fromJson(gson, jsonString, RedeemPromoCodeRequest.class);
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

    /**
     * Because the copy comes from reparsing text, it is a separate object with its own string
     * reference, and it is null if the toString output fails to parse.
     */
    @Override
    public RedeemPromoCodeRequest cloneObject(boolean postProcess) {
        return fromJson(toString(), postProcess);
    }
}
