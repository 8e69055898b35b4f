/*
 * Decodes a reply whose only field is the common CommonResponseData block. commonResponseData
 * exposes that block through the IAPIObject type the base class expects. postProcess forwards to
 * the block when it is present, so a reply without common parses and post-processes without error.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UserLogAcquisitionEventResponse extends IAPIResponseObject implements PostProcessable
{
    public CommonResponseData common;

    /**
     * Returns null when the JSON had no common field.
     */
    @Override public IAPIObject commonResponseData()
    {
        return this.common;
    }

    public static UserLogAcquisitionEventResponse fromJson(String jsonMessage, boolean postProcess)
    {
	    UserLogAcquisitionEventResponse object = null;

	    try
	    {
		    object = GsonInstrumentation.fromJson(GsonUtils.gson, jsonMessage, UserLogAcquisitionEventResponse.class);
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
	 * The null check lets a body like {} go through post-processing without a
	 * NullPointerException.
	 */
	@Override public void postProcess()
    {
        if(this.common != null)
	        this.common.postProcess();
    }

	@Override public UserLogAcquisitionEventResponse cloneObject(boolean postProcess)
	{
		return fromJson(toString(), postProcess);
	}

}
