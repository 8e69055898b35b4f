/*
 * Decodes a reply holding only the common CommonResponseData block. commonResponseData exposes
 * that block, and postProcess forwards to it when it is present. fromJson prints and swallows
 * parse errors and returns null; cloneObject makes a copy by re-parsing toString().
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UserLogoutResponse extends IAPIResponseObject implements PostProcessable
{
    public CommonResponseData common;

    /**
     * Returns null when the reply JSON omitted common.
     */
    @Override public IAPIObject commonResponseData()
    {
        return this.common;
    }

    public static UserLogoutResponse fromJson(String jsonMessage, boolean postProcess)
    {
	    UserLogoutResponse object = null;

	    try
	    {
		    object = GsonInstrumentation.fromJson(GsonUtils.gson, jsonMessage, UserLogoutResponse.class);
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
	 * Skipping a null common keeps a bare {} reply from throwing during post-processing.
	 */
	@Override public void postProcess()
    {
        if(this.common != null)
	        this.common.postProcess();
    }

	@Override public UserLogoutResponse cloneObject(boolean postProcess)
	{
		return fromJson(toString(), postProcess);
	}

}
