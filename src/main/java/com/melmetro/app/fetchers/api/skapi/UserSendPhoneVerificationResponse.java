/*
 * Holds the reply to a send-phone-verification call: an integer status, an error message and the
 * common block. fromJson reads it with the shared Gson instance and may call postProcess, which
 * forwards to the common block only when it is non-null; commonResponseData returns that same
 * block, possibly null, and cloneObject rebuilds a copy by parsing toString().
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UserSendPhoneVerificationResponse extends IAPIResponseObject implements PostProcessable
{
    public Integer status;
    public String errorMsg;
    public CommonResponseData common;

    public static UserSendPhoneVerificationResponse fromJson(String json, boolean postProcess)
    {
        UserSendPhoneVerificationResponse response = null;
        try
        {
            response = GsonInstrumentation.fromJson(GsonUtils.gson, json, UserSendPhoneVerificationResponse.class);
            if (postProcess)
            {
                response.postProcess();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Callers get null both for unreadable JSON and for exceptions raised while
            // post-processing the common block.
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
        // Skipping a missing common block keeps a reply with only status and errorMsg from
        // throwing and being discarded as null.
        if (this.common != null)
        {
            this.common.postProcess();
        }
    }

    @Override
    public UserSendPhoneVerificationResponse cloneObject(
            boolean postProcess)
    {
        return UserSendPhoneVerificationResponse.fromJson(toString(), postProcess);
    }
}
