/*
 * Request body with one opt-out flag; fromJson parses it and, when asked, postProcess replaces a
 * missing flag with false, and cloneObject copies it by parsing toString() output again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UpdateDataOptOutStateRequest extends IAPIObject implements PostProcessable
{
	public Boolean optOutState;

	public UpdateDataOptOutStateRequest()
	{
	}


	public static UpdateDataOptOutStateRequest fromJson(String data, boolean postProcess)
	{
		UpdateDataOptOutStateRequest obj;
		try 
		{
			obj = GsonInstrumentation.fromJson(GsonUtils.gson, data, UpdateDataOptOutStateRequest.class);
			if (postProcess)
			{
				obj.postProcess();
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			return null;
		}
		return obj;
	}

	@Override
	public void postProcess() 
	{
		// Example: parsing {} with postProcess true gives optOutState false, while postProcess
		// false leaves it null.
		if (optOutState == null) 
		{
			optOutState = false;
		}
	}
	
	@Override
	public UpdateDataOptOutStateRequest cloneObject(boolean postProcess) 
	{
		// Passing true here also fills a null flag in the copy with false.
		return fromJson(toString(), postProcess);
	}
}
