/*
 * Carries the old and new password strings for a password change as a JSON request object.
 * fromJson parses it through the shared Gson instance.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UserChangePasswordRequest extends IAPIObject
        implements PostProcessable
{
	public String oldPassword;
	public String newPassword;

    public static UserChangePasswordRequest fromJson(String stringJson, boolean setDefaults) {
        try {
            UserChangePasswordRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, stringJson, UserChangePasswordRequest.class);
            if (setDefaults) {
                object.postProcess();
            }
            return object;
        }
        catch (Exception ex) {
            // Errors are printed and turned into a null return.
            ex.printStackTrace();
            return null;
        }
	}

    /**
     * Sets no defaults: a password missing from the JSON stays null, and no check for emptiness or
     * for the two values matching is made here.
     */
    @Override
	public void postProcess() {

	}
	
	@Override
	public UserChangePasswordRequest cloneObject(boolean setDefaults)
	{
		return fromJson(this.toString(), setDefaults);
	}
}
