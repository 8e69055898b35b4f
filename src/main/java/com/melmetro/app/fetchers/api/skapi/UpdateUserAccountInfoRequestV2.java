/*
 * Request body with profile fields, all nullable strings except the boxed gender integer; fromJson
 * parses it, postProcess changes nothing, and cloneObject copies it by parsing toString() again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UpdateUserAccountInfoRequestV2 extends IAPIObject implements PostProcessable
{
	public String birthdate;
	public String email;
	public String firstName;
	/**
	 * Boxed so an absent gender stays null instead of 0.
	 */
	public Integer gender;
	public String lastName;
	public String phoneNumber;
	public String zipCode;

	public UpdateUserAccountInfoRequestV2()
	{
	}


	public static UpdateUserAccountInfoRequestV2 fromJson(String data, boolean postProcess)
	{
		UpdateUserAccountInfoRequestV2 obj;
		try 
		{
			obj = GsonInstrumentation.fromJson(GsonUtils.gson, data, UpdateUserAccountInfoRequestV2.class);
			if (postProcess)
			{
				obj.postProcess();
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			// Errors during parsing are printed and reported only as a null result.
			return null;
		}
		return obj;
	}

	@Override
	public void postProcess() 
	{
		
	}
	
	@Override
	public UpdateUserAccountInfoRequestV2 cloneObject(boolean postProcess) 
	{
		return fromJson(toString(), postProcess);
	}
}
