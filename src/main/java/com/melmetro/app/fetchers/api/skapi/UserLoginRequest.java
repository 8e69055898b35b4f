/*
 * Carries sign-in credentials for several methods: email and password, or Facebook, Google and
 * Apple tokens, plus device identifiers, as a plain JSON-mapped object. postProcess is empty, so
 * unused credential fields simply stay null. fromJson returns null on any parse error, and
 * cloneObject makes a copy by re-parsing toString().
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UserLoginRequest extends IAPIObject implements PostProcessable
{
    public String email;
    public String password;
    public String add;
    public String facebookUserId;
    public String facebookSessionKey;
    public String facebookAccessToken;
    public String facebookSessionSecret;
    public String googleIdToken;
    public String googlePlusAccessToken;
    public String appleAuthorizationCode;
    public String appleIdentityToken;
    public String deviceId;
    public String kcid;
    public String deviceModel;

    /**
     * If postProcess is true and the parse result is null, the NullPointerException from the call
     * is caught and null is returned.
     */
    public static UserLoginRequest fromJson(String jsonMessage, boolean postProcess)
    {
	    UserLoginRequest object = null;

	    try
	    {
		    object = GsonInstrumentation.fromJson(GsonUtils.gson, jsonMessage, UserLoginRequest.class);
			if(postProcess)
			{
				object.postProcess();
			}
	    }
	    catch(Exception e)
	    {
		    e.printStackTrace();
		    return null;
	    }

	    return object;
    }

	@Override public void postProcess()
    {
    }

	@Override public UserLoginRequest cloneObject(boolean postProcess)
	{
		return fromJson(toString(), postProcess);
	}

}
