/*
 * Holds the user's profile reply: a registration flag, name, email, phone, zip code, a nested
 * UserInfo and common data. postProcess sets isRegistered to false when it is absent. It then runs
 * the nested postProcess of userInfo and of common, each only when non-null.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UserGetInfoResponse extends IAPIResponseObject
        implements PostProcessable
{
	public Boolean isRegistered;
	public String firstName;
	public String lastName;
	public String email;
    public String phoneNumber;
	public String zipCode;
	public UserInfo userInfo;
	public CommonResponseData common;

    public static UserGetInfoResponse fromJson(String stringJson, boolean setDefaults) {
        try {
            UserGetInfoResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, stringJson, UserGetInfoResponse.class);
            if (setDefaults) {
                object.postProcess();
            }
            return object;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
	}

    @Override
    public IAPIObject commonResponseData() {
        return common;
    }

    @Override
	public void postProcess() {
        // Defaulting isRegistered lets callers unbox it after fromJson with setDefaults true. JSON
        // without the key reads as not registered.
        if (isRegistered == null) {
            isRegistered = false;
        }
        if (userInfo != null) {
            userInfo.postProcess();
        }
        if (common != null) {
            common.postProcess();
        }
	}
	
	/**
	 * Copies through toString and fromJson, so any copy returned has freshly parsed userInfo and
	 * common objects instead of sharing this instance's objects.
	 */
	@Override
	public UserGetInfoResponse cloneObject(boolean setDefaults)
	{
		return fromJson(this.toString(), setDefaults);
	}
}
