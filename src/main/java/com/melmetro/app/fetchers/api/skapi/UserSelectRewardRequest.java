/*
 * Carries the chosen reward mall item id and a selected denomination for a reward selection
 * request. fromJson turns JSON into an instance with the shared Gson instance, optionally calling
 * postProcess, which is empty here; cloneObject produces a copy by feeding this object's
 * toString() back into fromJson.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UserSelectRewardRequest extends IAPIObject implements PostProcessable
{
    public String rewardMallItemId;
    /**
     * Boxed Long, so an absent denomination stays null instead of becoming 0.
     */
    public Long selectedRewardDenomination;

    public static UserSelectRewardRequest fromJson(String json, boolean postProcess)
    {
        UserSelectRewardRequest request = null;
        try
        {
            request = GsonInstrumentation.fromJson(GsonUtils.gson, json, UserSelectRewardRequest.class);
            if (postProcess)
            {
                request.postProcess();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        return request;
    }

    @Override
    public void postProcess()
    {

    }

    @Override
    public UserSelectRewardRequest cloneObject(boolean postProcess)
    {
        // A null return means the string from toString() could not be parsed back into this class.
        return fromJson(this.toString(), postProcess);
    }
}
