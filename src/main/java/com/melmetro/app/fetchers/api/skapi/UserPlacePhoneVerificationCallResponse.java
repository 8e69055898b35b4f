/*
 * Decodes a reply with an integer status, an error message and the common block. Only the common
 * block is post-processed, so status and errorMsg stay null when the JSON omits them. Callers must
 * therefore null-check status before unboxing it. cloneObject makes a copy by re-parsing
 * toString().
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UserPlacePhoneVerificationCallResponse extends IAPIResponseObject implements PostProcessable
{
    public Integer status;
    public String errorMsg;
    public CommonResponseData common;

    /**
     * Gives base-class code the common block typed as IAPIObject, or null if it is absent.
     */
    @Override public IAPIObject commonResponseData()
    {
        return this.common;
    }

    public static UserPlacePhoneVerificationCallResponse fromJson(String jsonMessage, boolean postProcess)
    {
	    UserPlacePhoneVerificationCallResponse object = null;

	    try
	    {
		    object = GsonInstrumentation.fromJson(GsonUtils.gson, jsonMessage, UserPlacePhoneVerificationCallResponse.class);
			if(postProcess)
			{
				object.postProcess();
			}
	    }
	    catch(Exception e)
	    {
		    e.printStackTrace();
		    return null;
	    }

	    return object;
    }

	/**
	 * A null common is skipped, so replies without it still go through post-processing without
	 * error.
	 */
	@Override public void postProcess()
    {
        if(this.common != null)
	        this.common.postProcess();
    }

	@Override public UserPlacePhoneVerificationCallResponse cloneObject(boolean postProcess)
	{
		return fromJson(toString(), postProcess);
	}

}
