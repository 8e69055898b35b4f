/*
 * Holds the reply to a password change: a status code, an error message and the common response
 * block. fromJson parses it with the shared Gson instance and can run postProcess, which only
 * forwards to the common block. status and errorMsg stay null when absent.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UserChangePasswordResponse extends IAPIResponseObject
        implements PostProcessable
{
    public Integer status;
    public String errorMsg;
    public CommonResponseData common;


    public static UserChangePasswordResponse fromJson(String stringJson, boolean setDefaults) {
        try {
            UserChangePasswordResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, stringJson, UserChangePasswordResponse.class);
            if (setDefaults) {
                object.postProcess();
            }
            return object;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the nested common block for shared response handling, or null if the JSON lacked it.
     */
    @Override
    public IAPIObject commonResponseData() {
        return common;
    }

    @Override
    public void postProcess() {
        // The null check keeps a reply without a common block from throwing here.
        if (common != null) {
            common.postProcess();
        }
    }

    @Override
    public UserChangePasswordResponse cloneObject(boolean setDefaults) {
        return fromJson(this.toString(), setDefaults);
    }
}
