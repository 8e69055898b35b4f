/*
 * Carries the verification code entered for a phone verification check. fromJson parses it with
 * the shared Gson instance and may call postProcess, which leaves the object unchanged;
 * cloneObject produces a copy by sending toString() back through fromJson, so postProcess true and
 * false yield the same result.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UserValidatePhoneVerificationRequest extends IAPIObject implements PostProcessable
{
    public String verificationCode;

    public static UserValidatePhoneVerificationRequest fromJson(String json, boolean postProcess)
    {
        UserValidatePhoneVerificationRequest request = null;
        try
        {
            request = GsonInstrumentation.fromJson(GsonUtils.gson, json, UserValidatePhoneVerificationRequest.class);
            if (postProcess)
            {
                request.postProcess();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any exception is printed and mapped to null, so callers must check the result before
            // use.
            return null;
        }
        return request;
    }

    @Override
    public void postProcess()
    {

    }

    @Override
    public UserValidatePhoneVerificationRequest cloneObject(
            boolean postProcess)
    {
        return fromJson(this.toString(), postProcess);
    }
}
