/*
 * Request body carrying one story card id, parsed from JSON by fromJson and copied by cloneObject
 * through a round trip via toString().
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UnsaveStoryCardRequest extends IAPIObject implements PostProcessable
{
	public String storyCardId;

	public UnsaveStoryCardRequest()
	{
	}


	public static UnsaveStoryCardRequest fromJson(String data, boolean postProcess)
	{
		UnsaveStoryCardRequest obj;
		try 
		{
			obj = GsonInstrumentation.fromJson(GsonUtils.gson, data, UnsaveStoryCardRequest.class);
			if (postProcess)
			{
				// postProcess has no fields to adjust here, so passing true or false gives the
				// same object.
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
		
	}
	
	@Override
	public UnsaveStoryCardRequest cloneObject(boolean postProcess) 
	{
		// A null return means the toString() output could not be parsed back.
		return fromJson(toString(), postProcess);
	}
}
