/*
 * Holds one transmitter record, ids and coordinates, read from JSON through the shared Gson
 * instance; fromJson parses it and may post-process it, and cloneObject copies it by parsing its
 * own toString() text again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UltrasonicTransmitter extends IAPIObject implements PostProcessable
{
	public String chainId;
	/**
	 * Boxed types keep a coordinate that is missing from the JSON as null instead of 0.0.
	 */
	public Double latitude;
	public String locationId;
	public Double longitude;
	public Long transmitterId;

	public UltrasonicTransmitter()
	{
	}


	public static UltrasonicTransmitter fromJson(String data, boolean postProcess)
	{
		UltrasonicTransmitter obj;
		try 
		{
			obj = GsonInstrumentation.fromJson(GsonUtils.gson, data, UltrasonicTransmitter.class);
			if (postProcess)
			{
				obj.postProcess();
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			// Any exception from parsing or post-processing is printed and reported as null.
			return null;
		}
		return obj;
	}

	@Override
	public void postProcess() 
	{
		
	}
	
	@Override
	public UltrasonicTransmitter cloneObject(boolean postProcess) 
	{
		return fromJson(toString(), postProcess);
	}
}
