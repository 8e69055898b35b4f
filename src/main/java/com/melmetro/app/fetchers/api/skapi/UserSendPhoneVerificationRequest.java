/*
 * Builds the request that asks for a phone verification to be sent, holding just a debug-app flag.
 * fromJson parses it with the shared Gson instance and, if requested, postProcess fills a missing
 * flag with false; cloneObject reparses toString(), so a clone made with postProcess true also
 * carries a non-null flag.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UserSendPhoneVerificationRequest extends IAPIObject implements PostProcessable
{
    /**
     * Boxed Boolean, so it is null when the JSON omits it, until postProcess runs.
     */
    public Boolean isDebugApp;

    public static UserSendPhoneVerificationRequest fromJson(String json, boolean postProcess)
    {
        UserSendPhoneVerificationRequest request = null;
        try
        {
            request = GsonInstrumentation.fromJson(GsonUtils.gson, json, UserSendPhoneVerificationRequest.class);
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
        if (isDebugApp == null)
        {
            // Example: parsing an object with no isDebugApp key and postProcess false leaves the
            // field null, while postProcess true makes it Boolean.FALSE.
            isDebugApp = Boolean.valueOf(false);
        }
    }

    @Override
    public UserSendPhoneVerificationRequest cloneObject(
            boolean postProcess)
    {
        return UserSendPhoneVerificationRequest.fromJson(toString(), postProcess);
    }
}
