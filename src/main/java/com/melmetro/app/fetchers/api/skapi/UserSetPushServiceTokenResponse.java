/*
 * Represents the reply to a push token registration, which carries only the common block. fromJson
 * parses it through the shared Gson instance and optionally runs postProcess, which delegates to
 * that block when present; commonResponseData returns the block, and cloneObject makes a copy by
 * reparsing the object's toString() output.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UserSetPushServiceTokenResponse extends IAPIResponseObject implements PostProcessable {

    public CommonResponseData common;

    public static UserSetPushServiceTokenResponse fromJson(final String json, final boolean postProcess) {
        UserSetPushServiceTokenResponse response = null;

        try {
            response = GsonInstrumentation.fromJson(GsonUtils.gson, json, UserSetPushServiceTokenResponse.class);
            if (postProcess) {
                response.postProcess();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Exceptions from parsing or from the common block's postProcess are printed and
            // replaced by null.
            return null;
        }
        return response;
    }

    @Override
    public IAPIObject commonResponseData() {
        // Null if the reply had no common key.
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
    public UserSetPushServiceTokenResponse cloneObject(final boolean postProcess) {
        return fromJson(this.toString(), postProcess);
    }
}
