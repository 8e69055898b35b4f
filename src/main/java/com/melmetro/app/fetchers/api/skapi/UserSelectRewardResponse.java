/*
 * Models the reply to a reward selection, echoing an item id and denomination alongside the common
 * block. Parsing runs through fromJson with the shared Gson instance; when postProcess is
 * requested it reaches the common block only if one was present, and commonResponseData hands that
 * block to callers that see the object only as a response type. cloneObject round-trips through
 * toString().
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UserSelectRewardResponse extends IAPIResponseObject implements PostProcessable {

    public CommonResponseData common;
    public String rewardMallItemId;
    public Long selectedRewardDenomination;

    public static UserSelectRewardResponse fromJson(String json, boolean postProcess)
    {
        UserSelectRewardResponse response = null;
        try
        {
            response = GsonInstrumentation.fromJson(GsonUtils.gson, json, UserSelectRewardResponse.class);
            if (postProcess)
            {
                response.postProcess();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // A parse error or a failure in post-processing is printed and swallowed, leaving null
            // as the only signal to the caller.
            return null;
        }
        return response;
    }

    @Override
    public IAPIObject commonResponseData() {
        return this.common;
    }

    @Override
    public void postProcess()
    {
        if (this.common != null)
        {
            this.common.postProcess();
        }
    }

    @Override
    public UserSelectRewardResponse cloneObject(boolean postProcess)
    {
        return fromJson(this.toString(), postProcess);
    }
}
