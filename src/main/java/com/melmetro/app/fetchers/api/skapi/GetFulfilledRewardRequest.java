/*
 * Carries a fulfilled-reward request made of an entity key and a flag that allows an unfulfilled
 * reward, read from JSON with Gson by fromJson.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class GetFulfilledRewardRequest extends IAPIObject implements PostProcessable {


    public String entityKey;

    public Boolean allowUnfulfilledReward;

    /**
     * Any exception is caught and reported by printing its trace, and null is returned.
     */
    public static GetFulfilledRewardRequest fromJson(String jsonString, boolean postProcess) {
        try {
            GetFulfilledRewardRequest ret = GsonInstrumentation.fromJson(GsonUtils.gson, jsonString, GetFulfilledRewardRequest.class);
            if (postProcess) {
                ret.postProcess();
            }
            return ret;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public void postProcess() {
        // A missing flag becomes false, so a body without the key reads as false once postProcess
        // has run. With postProcess false, the field can stay null.
        if (this.allowUnfulfilledReward == null) {
            this.allowUnfulfilledReward = Boolean.FALSE;
        }
    }

    @Override
    public GetFulfilledRewardRequest cloneObject(boolean cloneFields) {
        return fromJson(this.toString(), cloneFields);
    }
}
