/*
 * Parses the fulfilled-reward reply, a common block plus one redeemed reward, from JSON via Gson.
 * postProcess forwards to common and then to fulfilledReward, skipping whichever is null. fromJson
 * runs it only when its flag is true. cloneObject makes a copy by parsing this object's toString
 * output with fromJson.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class GetFulfilledRewardResponse extends IAPIResponseObject implements PostProcessable {
    public CommonResponseData common;

    /**
     * Returns the common block as is, which is null when the reply lacked it.
     */
    @Override
    public IAPIObject commonResponseData() {
        return common;
    }

    public RedeemedRewardInfo fulfilledReward;

    public static GetFulfilledRewardResponse fromJson(String jsonString, boolean postProcess) {
        try {
            // On any failure the trace is printed and null comes back rather than an exception.
            GetFulfilledRewardResponse ret = GsonInstrumentation.fromJson(GsonUtils.gson, jsonString, GetFulfilledRewardResponse.class);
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
        if (this.common != null) {
            this.common.postProcess();
        }
        if (this.fulfilledReward != null) {
            this.fulfilledReward.postProcess();
        }
    }

    @Override
    public GetFulfilledRewardResponse cloneObject(boolean cloneFields) {
        return fromJson(this.toString(), cloneFields);
    }
}
