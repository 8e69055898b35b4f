/*
 * Declares no fields of its own. fromJson parses text into an instance and returns null, after
 * printing the exception, on malformed input. cloneObject makes a copy by re-parsing toString().
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UserPlacePhoneVerificationCallRequest extends IAPIObject implements PostProcessable
{
    /**
     * If postProcess is true and Gson returns null, the NullPointerException from postProcess is
     * caught and null comes back, the same outcome as a parse failure.
     */
    public static UserPlacePhoneVerificationCallRequest fromJson(String jsonMessage, boolean postProcess)
    {
	    UserPlacePhoneVerificationCallRequest object = null;

	    try
	    {
		    object = GsonInstrumentation.fromJson(GsonUtils.gson, jsonMessage, UserPlacePhoneVerificationCallRequest.class);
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

	@Override public UserPlacePhoneVerificationCallRequest cloneObject(boolean postProcess)
	{
		return fromJson(toString(), postProcess);
	}

}
