/*
 * Carries the credentials that may accompany an account deletion: Facebook, Google and Apple
 * tokens and a password, all optional strings. fromJson parses it with the shared Gson instance.
 * Because postProcess does nothing, every field not present in the JSON stays null whatever
 * setDefaults is.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UserDeleteAccountRequest extends IAPIObject implements PostProcessable {

    public String facebookUserId;
    public String facebookAccessToken;
    public String facebookSessionKey;
    public String facebookSessionSecret;
    public String googlePlusAccessToken;
    public String googleIdToken;
    public String appleIdentityToken;
    public String appleAuthorizationCode;
    public String password;

    public static UserDeleteAccountRequest fromJson(String stringJson, boolean setDefaults) {
        try {
            UserDeleteAccountRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, stringJson, UserDeleteAccountRequest.class);
            if (setDefaults) {
                object.postProcess();
            }
            return object;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public void postProcess() {

    }

    /**
     * Copies by re-parsing the toString output. A parse error yields null rather than an
     * exception.
     */
    @Override
    public UserDeleteAccountRequest cloneObject(boolean setDefaults) {
        return fromJson(this.toString(), setDefaults);
    }

}
