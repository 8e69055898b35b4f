/*
 * Carries a tag text and an integer id parsed from JSON by the shared Gson instance. postProcess
 * is empty because neither field gets a default, so both stay null when absent. cloneObject makes
 * a copy by re-parsing toString().
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UserListTag extends IAPIObject implements PostProcessable
{
    public String tagText;
    public Integer tagId;

    /**
     * Any parse error is printed and swallowed, and null is returned instead.
     */
    public static UserListTag fromJson(String jsonMessage, boolean postProcess)
    {
	    UserListTag object = null;

	    try
	    {
		    object = GsonInstrumentation.fromJson(GsonUtils.gson, jsonMessage, UserListTag.class);
		    if (postProcess)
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

    @Override public void postProcess()
    {
    }

	@Override public UserListTag cloneObject(boolean postProcess)
	{
		return fromJson(toString(), postProcess);
	}

}
