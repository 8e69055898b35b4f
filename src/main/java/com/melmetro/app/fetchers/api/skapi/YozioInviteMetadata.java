/*
 * Gson-backed data object with a web registration id and a match probability; fromJson parses it
 * and cloneObject copies it by serializing to a string and parsing that again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@SuppressWarnings("unused")
@Instrumented
public class YozioInviteMetadata extends IAPIObject implements PostProcessable
{
	public String webRegistrationId;
	public Double matchProbability;

	/**
	 * Any exception during parsing or post-processing is printed and becomes a null result, so
	 * callers must check for null.
	 */
	public static YozioInviteMetadata fromJson(String json, boolean bPostProcess)
	{
		YozioInviteMetadata obj = null;

		try
		{
			Gson gson = GsonUtils.gson;
			obj = GsonInstrumentation.fromJson(gson, json, YozioInviteMetadata.class);

			if (bPostProcess)
			{
				obj.postProcess();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			obj = null;
		}

		return obj;
	}

	@Override
	public void postProcess()
	{
	}

	@Override
	public YozioInviteMetadata cloneObject(boolean bPostProcess)
	{
		// The copy works only if toString yields JSON that fromJson accepts.
		String json = this.toString();
		return YozioInviteMetadata.fromJson(json, bPostProcess);
	}

}
