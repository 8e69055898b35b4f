/*
 * Response carrying a common block, error header and message strings, and nested story user data;
 * fromJson parses it, and postProcess prepares the common block first and then the story user
 * data.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UnsaveStoryResponse extends IAPIResponseObject implements PostProcessable
{
	public CommonResponseData common;
	public String errorHeader;
	public String errorMessage;
	/**
	 * Null when the JSON omits it; postProcess skips it in that case.
	 */
	public StoryUserData storyUserData;

	public UnsaveStoryResponse()
	{
	}


	public static UnsaveStoryResponse fromJson(String data, boolean postProcess)
	{
		UnsaveStoryResponse obj;
		try 
		{
			obj = GsonInstrumentation.fromJson(GsonUtils.gson, data, UnsaveStoryResponse.class);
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
	public IAPIObject commonResponseData()
	{
		return common;
	}


	@Override
	public void postProcess() 
	{
		if (common != null) 
		{
			// Each nested object is checked separately, so one missing block does not stop the
			// other from being post-processed.
			common.postProcess();
		}
		if (storyUserData != null) 
		{
			storyUserData.postProcess();
		}
	}
	
	@Override
	public UnsaveStoryResponse cloneObject(boolean postProcess) 
	{
		return fromJson(toString(), postProcess);
	}
}
