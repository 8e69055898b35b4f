/*
 * Holds the reply to a phone verification check: the common block, an integer status and an error
 * message. fromJson parses through the shared Gson instance and can run postProcess, which
 * delegates to the common block only when it is present; commonResponseData hands back that block,
 * and cloneObject copies by reparsing toString().
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UserValidatePhoneVerificationResponse extends IAPIResponseObject implements PostProcessable
{
    public CommonResponseData common;
    public Integer status;
    public String errorMsg;

    public static UserValidatePhoneVerificationResponse fromJson(String json, boolean postProcess)
    {
        UserValidatePhoneVerificationResponse response = null;
        try
        {
            response = GsonInstrumentation.fromJson(GsonUtils.gson, json, UserValidatePhoneVerificationResponse.class);
            if (postProcess)
            {
                response.postProcess();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Exceptions from parsing or post-processing end here as a printed trace and a null
            // result.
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
        // Without this check a reply lacking the common key would throw, and fromJson would turn
        // it into null.
        if (this.common != null)
        {
            this.common.postProcess();
        }
    }

    @Override
    public UserValidatePhoneVerificationResponse cloneObject(
            boolean postProcess)
    {
        return fromJson(this.toString(), postProcess);
    }
}
