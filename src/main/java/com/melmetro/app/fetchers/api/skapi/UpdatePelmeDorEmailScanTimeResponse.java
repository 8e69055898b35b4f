/*
 * Response carrying a status code and a nested common block; fromJson parses it, postProcess
 * forwards to the common block when present, and cloneObject copies it by parsing toString()
 * output again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UpdatePelmeDorEmailScanTimeResponse extends IAPIResponseObject implements PostProcessable
{
	public CommonResponseData common;
	/**
	 * Boxed Integer: an absent status stays null, so compare it without unboxing.
	 */
	public Integer status;

	public UpdatePelmeDorEmailScanTimeResponse()
	{
	}


	public static UpdatePelmeDorEmailScanTimeResponse fromJson(String data, boolean postProcess)
	{
		UpdatePelmeDorEmailScanTimeResponse obj;
		try 
		{
			obj = GsonInstrumentation.fromJson(GsonUtils.gson, data, UpdatePelmeDorEmailScanTimeResponse.class);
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
		// Skips the nested call when the JSON had no common block, which avoids a
		// NullPointerException that fromJson would turn into a null result.
		if (common != null) 
		{
			common.postProcess();
		}
	}
	
	@Override
	public UpdatePelmeDorEmailScanTimeResponse cloneObject(boolean postProcess) 
	{
		return fromJson(toString(), postProcess);
	}
}
