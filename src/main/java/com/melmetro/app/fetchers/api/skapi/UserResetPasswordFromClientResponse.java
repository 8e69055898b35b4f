/*
 * Holds the reply to a client-initiated password reset, carrying the shared common block plus an
 * email address, a status code and an error message. Instances are built by fromJson from a JSON
 * string through the shared Gson instance, optionally followed by postProcess, which only forwards
 * to the common block; cloneObject reuses that same path on the object's own string form.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UserResetPasswordFromClientResponse  extends IAPIResponseObject implements PostProcessable
{
    public CommonResponseData common;
    public String emailAddress;
    public Integer status;
    public String errorMessage;

    public static UserResetPasswordFromClientResponse fromJson(String json, boolean postProcess)
    {
        UserResetPasswordFromClientResponse response = null;
        try
        {
            response = GsonInstrumentation.fromJson(GsonUtils.gson, json, UserResetPasswordFromClientResponse.class);
            if (postProcess)
            {
                response.postProcess();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any failure during parsing or post-processing, including a null parse result
            // reaching postProcess, is logged and turned into null, so callers must check for
            // null.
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
    public UserResetPasswordFromClientResponse cloneObject(
            boolean postProcess)
    {
        // The copy is rebuilt by reparsing toString(), so it holds only what that string contains
        // and is null if it cannot be parsed.
        return UserResetPasswordFromClientResponse.fromJson(toString(), postProcess);
    }
}
