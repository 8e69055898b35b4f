/*
 * Carries a user id, a code and two password strings as a JSON-mapped object with no defaults.
 * postProcess is empty, so any field the JSON omits stays null. fromJson prints and swallows parse
 * errors and returns null; cloneObject makes a copy by re-parsing toString().
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UserResetPasswordFromClientRequest extends IAPIObject implements PostProcessable
{
    public String userId;
    public String code;
    public String password;
    public String password2;

    /**
     * Nothing in this class compares password and password2; the object only holds them.
     */
    public static UserResetPasswordFromClientRequest fromJson(String jsonMessage, boolean postProcess)
    {
	    UserResetPasswordFromClientRequest object = null;

	    try
	    {
		    object = GsonInstrumentation.fromJson(GsonUtils.gson, jsonMessage, UserResetPasswordFromClientRequest.class);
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

	@Override public UserResetPasswordFromClientRequest cloneObject(boolean postProcess)
	{
		return fromJson(toString(), postProcess);
	}

}
