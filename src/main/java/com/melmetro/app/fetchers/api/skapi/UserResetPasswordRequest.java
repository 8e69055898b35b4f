/*
 * Carries the email and device id for a password reset request and recreates itself from JSON.
 * fromJson parses through the shared Gson instance and, when asked, runs postProcess, which does
 * nothing here, so the flag has no effect on the result; cloneObject reparses the object's
 * toString() output.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UserResetPasswordRequest extends IAPIObject implements PostProcessable {

    public String email;
    public String deviceId;

    public static UserResetPasswordRequest fromJson(String json, boolean postProcess)
    {
        UserResetPasswordRequest request = null;
        try
        {
            request = GsonInstrumentation.fromJson(GsonUtils.gson, json, UserResetPasswordRequest.class);
            if (postProcess)
            {
                request.postProcess();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Returns null on any parse exception instead of throwing, so a malformed string and a
            // failed clone look the same to the caller.
            return null;
        }
        return request;
    }

    public void postProcess()
    {
    }

    @Override
    public UserResetPasswordRequest cloneObject(
            boolean postProcess)
    {
        return UserResetPasswordRequest.fromJson(toString(), postProcess);
    }

}
