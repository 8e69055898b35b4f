/*
 * Holds one user's profile and account flags, decoded from JSON with the shared Gson instance and
 * used as the nested userInfo of the login and register replies. fromJson parses the text and can
 * then call postProcess, which turns every null Boolean flag into false. cloneObject makes a copy
 * by passing toString() back through fromJson.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

@Instrumented
public class UserInfo extends IAPIObject implements PostProcessable
{
    public String email;
    public String firstName;
    public String lastName;
    public String zipCode;
    public String phoneNumber;
    public Integer country;
    public Boolean isRegistered;
    public Boolean isPhoneNumberVerified;
    public Boolean isEmailVerified;
    public Boolean isFacebookConnected;
    public Boolean isFacebookPrimaryHandle;
    public Boolean isBuyAndCollectEnrolled;
    public Boolean isGooglePlusConnected;
    public Integer gender;
    public Long createdTsUtc;
    public Boolean isUserBanned;
    public Boolean isAppleConnected;
    public Boolean hasPassword;
	/**
	 * Left null when the JSON lacks it, because postProcess does not default it, so callers must
	 * check it before iterating.
	 */
	public List<Integer> enrolledLoyaltyProgramIds;

    /**
     * Returns null when parsing or postProcess throws; the exception is printed, not rethrown. If
     * Gson yields null (as it does for null input) and postProcess is true, the resulting
     * NullPointerException is caught in the same way.
     */
    public static UserInfo fromJson(String jsonMessage, boolean postProcess)
    {
	    UserInfo object = null;

	    try
	    {
		    object = GsonInstrumentation.fromJson(GsonUtils.gson, jsonMessage, UserInfo.class);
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
     * Only null fields are touched, so a second call changes nothing. Example: parsing
     * {"isRegistered":true} leaves isRegistered true and sets the other nine flags to false.
     */
    @Override public void postProcess()
    {
        if(this.isRegistered == null)
	        this.isRegistered = false;
        if(this.isPhoneNumberVerified == null)
	        this.isPhoneNumberVerified = false;
        if(this.isFacebookConnected == null)
	        this.isFacebookConnected = false;
        if(this.isFacebookPrimaryHandle == null)
	        this.isFacebookPrimaryHandle = false;
        if(this.isBuyAndCollectEnrolled == null)
	        this.isBuyAndCollectEnrolled = false;
        if(this.isGooglePlusConnected == null)
	        this.isGooglePlusConnected = false;
        if(this.isEmailVerified == null)
	        this.isEmailVerified = false;
		if(this.isUserBanned == null)
        {
	        this.isUserBanned = false;
        }
		if(this.isAppleConnected == null)
		{
			this.isAppleConnected = false;
		}

		if(this.hasPassword == null)
		{
			this.hasPassword = false;
		}

    }

	@Override public UserInfo cloneObject(boolean postProcess)
	{
		return fromJson(toString(), postProcess);
	}

}
