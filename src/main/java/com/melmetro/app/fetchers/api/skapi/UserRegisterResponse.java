/*
 * Decodes a sign-up reply holding a status, error text, the user's profile, a session key string,
 * a user id and the common block. postProcess passes on to userInfo and common when they are
 * present. So after fromJson with postProcess true, any userInfo that is present has all its
 * Boolean flags non-null. Unlike the login reply, it has no UI flags field. cloneObject makes a
 * copy by re-parsing toString().
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UserRegisterResponse extends IAPIResponseObject implements PostProcessable
{
    public Integer status;
    public String errorMsg;
    public UserInfo userInfo;
    public String sessionKeyBase64Enc;
    public String facebookAccessToken;
    public String userId;
    public CommonResponseData common;

    @Override public IAPIObject commonResponseData()
    {
        return this.common;
    }

    public static UserRegisterResponse fromJson(String jsonMessage, boolean postProcess)
    {
	    UserRegisterResponse object = null;

	    try
	    {
		    object = GsonInstrumentation.fromJson(GsonUtils.gson, jsonMessage, UserRegisterResponse.class);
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
	 * Each nested call is guarded separately, so a reply carrying only one of the two still
	 * post-processes that one.
	 */
	@Override public void postProcess()
    {
        if(this.userInfo != null)
	        this.userInfo.postProcess();
        if(this.common != null)
	        this.common.postProcess();
    }

	@Override public UserRegisterResponse cloneObject(boolean postProcess)
	{
		return fromJson(toString(), postProcess);
	}

}
