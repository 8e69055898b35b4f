/*
 * Request body with no fields of its own; fromJson still parses it with the shared Gson instance,
 * and cloneObject copies it by parsing toString() text again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UpdatePelmeDorEmailScanTimeRequest extends IAPIObject implements PostProcessable
{
	public UpdatePelmeDorEmailScanTimeRequest()
	{
	}


	public static UpdatePelmeDorEmailScanTimeRequest fromJson(String data, boolean postProcess)
	{
		UpdatePelmeDorEmailScanTimeRequest obj;
		try 
		{
			obj = GsonInstrumentation.fromJson(GsonUtils.gson, data, UpdatePelmeDorEmailScanTimeRequest.class);
			if (postProcess)
			{
				obj.postProcess();
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			// A parse failure is printed and returns null.
			return null;
		}
		return obj;
	}

	/**
	 * There is nothing to normalise, so the postProcess flag has no effect for this class.
	 */
	@Override
	public void postProcess() 
	{
		
	}
	
	@Override
	public UpdatePelmeDorEmailScanTimeRequest cloneObject(boolean postProcess) 
	{
		return fromJson(toString(), postProcess);
	}
}
