/*
 * Response with a status code, a common block, user info and several message strings; fromJson
 * parses it, and postProcess prepares the common block and then the user info.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UpdateUserAccountInfoResponse extends IAPIResponseObject implements PostProcessable
{
	/**
	 * Each of these message fields is a separate nullable string that stays null when the JSON
	 * omits it.
	 */
	public String birthdateMessage;
	public CommonResponseData common;
	public String emailMessage;
	public String firstNameMessage;
	public String genderMessage;
	public String lastNameMessage;
	public String phoneNumberMessage;
	public Integer status;
	public UserInfo userInfo;
	public String zipCodeMessage;

	public UpdateUserAccountInfoResponse()
	{
	}


	public static UpdateUserAccountInfoResponse fromJson(String data, boolean postProcess)
	{
		UpdateUserAccountInfoResponse obj;
		try 
		{
			obj = GsonInstrumentation.fromJson(GsonUtils.gson, data, UpdateUserAccountInfoResponse.class);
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
			common.postProcess();
		}
		// userInfo is checked on its own, so a response with common but no userInfo still
		// post-processes the common block.
		if (userInfo != null) 
		{
			userInfo.postProcess();
		}
	}
	
	@Override
	public UpdateUserAccountInfoResponse cloneObject(boolean postProcess) 
	{
		return fromJson(toString(), postProcess);
	}
}
