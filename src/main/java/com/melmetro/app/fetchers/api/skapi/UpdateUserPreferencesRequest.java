/*
 * Request body with an appsflyerId string, lists of favourite chain and product category ids, and
 * a boxed preference integer; fromJson parses it with the shared Gson instance and cloneObject
 * copies it through toString().
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

@Instrumented
public class UpdateUserPreferencesRequest extends IAPIObject implements PostProcessable
{
	public String appsflyerId;
	/**
	 * Either list is null, not empty, when the JSON omits it.
	 */
	public List<String> favoritedChainIds;
	public List<String> favoritedProductCategoryIds;
	public Integer physicalAndOnlineStorePreferences;

	public UpdateUserPreferencesRequest()
	{
	}


	public static UpdateUserPreferencesRequest fromJson(String data, boolean postProcess)
	{
		UpdateUserPreferencesRequest obj;
		try 
		{
			obj = GsonInstrumentation.fromJson(GsonUtils.gson, data, UpdateUserPreferencesRequest.class);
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
		
	}
	
	@Override
	public UpdateUserPreferencesRequest cloneObject(boolean postProcess) 
	{
		// The copy gets new lists from parsing, so editing them does not change this object's
		// lists.
		return fromJson(toString(), postProcess);
	}
}
