/*
 * Declares no fields of its own. fromJson still yields an instance for well-formed JSON such as
 * {}, and returns null after printing the error for malformed text. postProcess has nothing to
 * default, and cloneObject makes a copy by re-parsing toString().
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UserLogoutRequest extends IAPIObject implements PostProcessable
{
    public static UserLogoutRequest fromJson(String jsonMessage, boolean postProcess)
    {
	    UserLogoutRequest object = null;

	    try
	    {
		    object = GsonInstrumentation.fromJson(GsonUtils.gson, jsonMessage, UserLogoutRequest.class);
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
	 * Empty, because with no fields there are no nulls to replace.
	 */
	@Override public void postProcess()
    {
    }

	@Override public UserLogoutRequest cloneObject(boolean postProcess)
	{
		return fromJson(toString(), postProcess);
	}

}
