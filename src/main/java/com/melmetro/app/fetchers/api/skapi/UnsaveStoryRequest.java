/*
 * Request body carrying a single cacheKey string, parsed by fromJson with the shared Gson instance
 * and copied by cloneObject via its toString() text.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UnsaveStoryRequest extends IAPIObject implements PostProcessable
{
	public String cacheKey;

	public UnsaveStoryRequest()
	{
	}


	public static UnsaveStoryRequest fromJson(String data, boolean postProcess)
	{
		UnsaveStoryRequest obj;
		try 
		{
			obj = GsonInstrumentation.fromJson(GsonUtils.gson, data, UnsaveStoryRequest.class);
			if (postProcess)
			{
				obj.postProcess();
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			// Errors are printed and swallowed; callers see only null.
			return null;
		}
		return obj;
	}

	@Override
	public void postProcess() 
	{
		
	}
	
	@Override
	public UnsaveStoryRequest cloneObject(boolean postProcess) 
	{
		// Because the copy is a newly parsed object, changing it leaves the source object
		// untouched.
		return fromJson(toString(), postProcess);
	}
}
