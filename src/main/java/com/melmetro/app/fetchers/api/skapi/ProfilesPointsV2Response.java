/*
 * Response holding coin counts (coinsBalance, lifetimeCoins, escrowCoins) and a nested
 * CommonResponseData, which commonResponseData returns typed as IAPIObject. fromJson parses with
 * the shared Gson instance and, with useDefaults, runs postProcess, which only passes the call on
 * to common. The coin counts get no defaults, so an absent key leaves its Integer null and callers
 * must check before unboxing.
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
public class ProfilesPointsV2Response extends IAPIResponseObject implements PostProcessable {

    public CommonResponseData common;
    public Integer coinsBalance;
    public Integer lifetimeCoins;
    public Integer escrowCoins;

    public static ProfilesPointsV2Response fromJson(String json, boolean useDefaults) {
        ProfilesPointsV2Response iAPIResponseObject = null;
        try {
            iAPIResponseObject = !(GsonUtils.gson instanceof Gson) ? GsonUtils.gson.fromJson(json, ProfilesPointsV2Response.class) : GsonInstrumentation.fromJson(GsonUtils.gson, json, ProfilesPointsV2Response.class);
            if (useDefaults) {
                iAPIResponseObject.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return iAPIResponseObject;
    }

    public IAPIObject commonResponseData() {
        return this.common;
    }

    public void postProcess() {
        // The check is needed because common is null when the JSON omits it; without it
        // postProcess would throw, and fromJson would return null for an otherwise readable
        // response.
        if (this.common != null) {
            this.common.postProcess();
        }
    }

    public ProfilesPointsV2Response cloneObject(boolean useDefaults) {
        return fromJson(toString(), useDefaults);
    }
}
