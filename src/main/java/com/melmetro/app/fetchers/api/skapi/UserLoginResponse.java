/*
 * Decodes a sign-in reply holding a status and error text, the user's profile, a session key
 * string, UI flags and the common block. postProcess passes on to each of the three nested objects
 * that have their own postProcess and skips any that are null. So the UserInfo flags get their
 * false defaults only when userInfo is present. cloneObject makes a copy by re-parsing toString().
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UserLoginResponse extends IAPIResponseObject implements PostProcessable
{
    public Integer status;
    public String errorMsg;
    public UserInfo userInfo;
    /**
     * Kept as the encoded string; nothing in this class decodes it.
     */
    public String sessionKeyBase64Enc;
    public String facebookAccessToken;
    public ClientAppUIFlags clientAppUiFlags;
    public String userId;
    public CommonResponseData common;

    @Override public IAPIObject commonResponseData()
    {
        return this.common;
    }

    public static UserLoginResponse fromJson(String jsonMessage, boolean postProcess)
    {
	    UserLoginResponse object = null;

	    try
	    {
		    object = GsonInstrumentation.fromJson(GsonUtils.gson, jsonMessage, UserLoginResponse.class);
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

	/**
	 * The three calls are independent of each other, so their order does not matter.
	 */
	@Override public void postProcess()
    {
        if(this.userInfo != null)
	        this.userInfo.postProcess();
        if(this.common != null)
	        this.common.postProcess();
        if(this.clientAppUiFlags != null)
	        this.clientAppUiFlags.postProcess();
    }

	@Override public UserLoginResponse cloneObject(boolean postProcess)
	{
		return fromJson(toString(), postProcess);
	}

}
