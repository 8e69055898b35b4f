/*
 * Declares no fields, so it carries nothing beyond what IAPIObject holds. fromJson and cloneObject
 * still parse and copy through the shared Gson instance, and postProcess has nothing to default.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UserGetInfoRequest extends IAPIObject
        implements PostProcessable
{
    public static UserGetInfoRequest fromJson(String stringJson, boolean setDefaults) {
        try {
            UserGetInfoRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, stringJson, UserGetInfoRequest.class);
            if (setDefaults) {
                object.postProcess();
            }
            return object;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // A parse exception is printed and null is returned, so callers get null instead of an
            // empty request.
            return null;
        }
	}

    @Override
	public void postProcess() {

	}
	
	@Override
	public UserGetInfoRequest cloneObject(boolean setDefaults)
	{
		return fromJson(this.toString(), setDefaults);
	}
}
