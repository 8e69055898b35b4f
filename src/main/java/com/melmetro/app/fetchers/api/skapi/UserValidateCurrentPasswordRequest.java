/*
 * Carries the current password for a validation request. fromJson builds it from JSON using the
 * shared Gson instance and, when asked, runs postProcess, which is empty, so the flag changes
 * nothing; cloneObject copies by reparsing toString().
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UserValidateCurrentPasswordRequest extends IAPIObject implements PostProcessable
{

    public String currentPassword;

    public static UserValidateCurrentPasswordRequest fromJson(String json, boolean postProcess)
    {
        UserValidateCurrentPasswordRequest request = null;
        try
        {
            request = GsonInstrumentation.fromJson(GsonUtils.gson, json, UserValidateCurrentPasswordRequest.class);
            if (postProcess)
            {
                request.postProcess();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Catching Exception here means any failure while parsing returns null instead of
            // propagating.
            return null;
        }
        return request;
    }

    public void postProcess()
    {

    }

    @Override
    public UserValidateCurrentPasswordRequest cloneObject(boolean postProcess)
    {
        // The copy's contents depend entirely on what toString() writes for this object.
        return fromJson(this.toString(), postProcess);
    }
}
