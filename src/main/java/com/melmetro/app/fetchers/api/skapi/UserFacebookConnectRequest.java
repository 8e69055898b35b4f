/*
 * Carries four Facebook strings (facebookUserId, access token, session key and session secret) for
 * a connect request. fromJson reads them from JSON through the shared Gson instance.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UserFacebookConnectRequest extends IAPIObject
        implements PostProcessable
{
	public String facebookUserId;
	public String facebookAccessToken;
	public String facebookSessionKey;
	public String facebookSessionSecret;
	
    public static UserFacebookConnectRequest fromJson(String stringJson, boolean setDefaults) {
        try {
            UserFacebookConnectRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, stringJson, UserFacebookConnectRequest.class);
            if (setDefaults) {
                object.postProcess();
            }
            return object;
        }
        catch (Exception ex) {
            // Exceptions are printed, then null is returned.
            ex.printStackTrace();
            return null;
        }
	}

    /**
     * No defaults are applied, so any missing Facebook field stays null even when fromJson is
     * called with setDefaults true.
     */
    @Override
	public void postProcess() {

	}
	
	@Override
	public UserFacebookConnectRequest cloneObject(boolean setDefaults)
	{
		return fromJson(this.toString(), setDefaults);
	}
}
