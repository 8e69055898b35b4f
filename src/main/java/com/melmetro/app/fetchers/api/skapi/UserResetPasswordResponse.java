/*
 * Represents the reply to a password reset: a common block, a message, an integer status and a
 * label for a dismiss button. fromJson builds it from JSON through the shared Gson instance and
 * optionally calls postProcess, which passes work on to the common block when present;
 * commonResponseData exposes that block to code working against the base type, and cloneObject
 * copies by reparsing toString().
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UserResetPasswordResponse extends IAPIResponseObject implements PostProcessable {

    public CommonResponseData common;
    public String message;
    public Integer status;
    public String dismissButtonLabel;

    public static UserResetPasswordResponse fromJson(String json, boolean postProcess)
    {
        UserResetPasswordResponse response = null;
        try
        {
            response = GsonInstrumentation.fromJson(GsonUtils.gson, json, UserResetPasswordResponse.class);
            if (postProcess)
            {
                response.postProcess();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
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
        // The null check keeps a reply without a common block from failing post-processing, and
        // therefore from being turned into null by fromJson.
        if (this.common != null)
        {
            this.common.postProcess();
        }
    }

    @Override
    public UserResetPasswordResponse cloneObject(
            boolean postProcess)
    {
        return UserResetPasswordResponse.fromJson(toString(), postProcess);
    }

}
