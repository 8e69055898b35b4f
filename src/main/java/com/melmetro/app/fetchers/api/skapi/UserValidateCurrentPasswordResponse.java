/*
 * Models the reply to a current-password check with a common block, an integer status and an error
 * message. fromJson parses with the shared Gson instance, then optionally runs postProcess, which
 * only forwards to the common block when one exists; commonResponseData returns that block to code
 * holding the base response type, and cloneObject rebuilds via toString().
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UserValidateCurrentPasswordResponse extends IAPIResponseObject implements PostProcessable {

    public CommonResponseData common;
    public Integer status;
    public String errorMsg;

    public static UserValidateCurrentPasswordResponse fromJson(String json, boolean postProcess)
    {
        UserValidateCurrentPasswordResponse response = null;
        try
        {
            response = GsonInstrumentation.fromJson(GsonUtils.gson, json, UserValidateCurrentPasswordResponse.class);
            if (postProcess)
            {
                response.postProcess();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // On failure the stack trace is printed and null returned, so the caller cannot tell a
            // parse error from a post-process error.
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
            // Guarded because a reply without a common key would otherwise throw here and fromJson
            // would return null.
            this.common.postProcess();
        }
    }

    @Override
    public UserValidateCurrentPasswordResponse cloneObject(
            boolean postProcess)
    {
        return fromJson(this.toString(), postProcess);
    }
}
