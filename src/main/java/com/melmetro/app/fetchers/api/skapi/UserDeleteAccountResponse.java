/*
 * Holds the reply to an account deletion: status, errorMsg and common data. fromJson parses it
 * with the shared Gson instance. When setDefaults is true, postProcess passes defaults into common
 * only.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UserDeleteAccountResponse extends IAPIResponseObject
        implements PostProcessable
{
    public Integer status;
    public String errorMsg;
    public CommonResponseData common;

    public static UserDeleteAccountResponse fromJson(String stringJson, boolean setDefaults) {
        try {
            UserDeleteAccountResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, stringJson, UserDeleteAccountResponse.class);
            if (setDefaults) {
                object.postProcess();
            }
            return object;
        }catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Hands the common block to shared response handling. It is null when the reply had none.
     */
    @Override
    public IAPIObject commonResponseData() {
        return common;
    }

    @Override
    public void postProcess() {
        if(common != null) common.postProcess();
    }

    /**
     * Uses the same toString-then-fromJson copy as the other request and response classes, so a
     * copy comes back null if parsing fails.
     */
    @Override
    public UserDeleteAccountResponse cloneObject(boolean setDefaults) { return fromJson(this.toString(), setDefaults); }

}
