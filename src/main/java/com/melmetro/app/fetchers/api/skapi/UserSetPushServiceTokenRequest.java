/*
 * Carries a push-service token registration: the token, its type, an environment code, a bundle id
 * and a device id. fromJson turns JSON into an instance through the shared Gson instance and calls
 * postProcess when asked, though that method makes no changes; cloneObject reuses fromJson on this
 * object's toString().
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UserSetPushServiceTokenRequest extends IAPIObject implements PostProcessable {

    /**
     * environment and tokenType are boxed Integers, so codes missing from the JSON stay null
     * rather than 0.
     */
    public Integer environment;
    public String token;
    public Integer tokenType;
    public String bundleId;
    public String deviceId;

    public static UserSetPushServiceTokenRequest fromJson(final String json, final boolean postProcess) {
        UserSetPushServiceTokenRequest request = null;

        try {
            request = GsonInstrumentation.fromJson(GsonUtils.gson, json, UserSetPushServiceTokenRequest.class);
            if (postProcess) {
                request.postProcess();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return request;
    }

    @Override
    public void postProcess() {
    }

    @Override
    public UserSetPushServiceTokenRequest cloneObject(final boolean postProcess) {
        return fromJson(this.toString(), postProcess);
    }
}
