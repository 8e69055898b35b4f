/*
 * Holds the reply to a profile update: the common block, an integer status and an error message.
 * fromJson reads it through the shared Gson instance and may call postProcess, which forwards to
 * the common block if present; commonResponseData exposes that block and cloneObject copies by
 * reparsing toString().
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UserUpdateResponse extends IAPIResponseObject implements PostProcessable {

    public CommonResponseData common;
    public Integer status;
    public String errorMsg;

    public static UserUpdateResponse fromJson(final String json, final boolean postProcess) {
        UserUpdateResponse response = null;

        try {
            response = GsonInstrumentation.fromJson(GsonUtils.gson, json, UserUpdateResponse.class);
            if (postProcess) {
                response.postProcess();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Null here stands for both malformed JSON and a failure in the common block's own
            // post-processing.
            return null;
        }
        return response;
    }

    @Override
    public IAPIObject commonResponseData() {
        return this.common;
    }

    @Override
    public void postProcess() {
        if (this.common != null) {
            // handle post processing of common response data
            this.common.postProcess();
        }
    }

    @Override
    public UserUpdateResponse cloneObject(final boolean postProcess) {
        // A copy holds only what toString() writes out, and is null if that string does not parse
        // back.
        return fromJson(this.toString(), postProcess);
    }
}
