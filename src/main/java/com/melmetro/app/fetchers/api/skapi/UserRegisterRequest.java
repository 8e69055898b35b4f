/*
 * Carries sign-up data, parsed and copied through JSON with the shared Gson instance. It holds
 * name, email and phone fields, an optional location as lat, lng and accuracy, and credentials for
 * password, Facebook, Google or Apple sign-up. It also holds four integer flowOrigin values.
 * postProcess defaults only makePublic, the single Boolean field, to false. cloneObject makes a
 * copy by re-parsing toString().
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UserRegisterRequest extends IAPIObject implements PostProcessable
{
    public String fullName;
    public String email;
    public String zipCode;
    /**
     * The boxed Doubles stay null when absent, so a missing location can be told apart from 0.0.
     */
    public Double lat;
    public Double lng;
    public Double accuracy;
    public String password;
    public String add;
    public String facebookUserId;
    public String facebookSessionKey;
    public String facebookAccessToken;
    public String facebookSessionSecret;
    public String googlePlusAccessToken;
    public String googlePlusUserId;
    public String googleIdToken;
	public String appleIdentityToken;
	public String appleAuthorizationCode;
    public Integer flowOriginElement;
    public Integer flowOriginElementId;
    public Integer flowOriginOverlay;
    public Integer flowOriginScreen;
    public Boolean makePublic;
    public String firstName;
    public String lastName;
    public String phoneNumber;

    public static UserRegisterRequest fromJson(String jsonMessage, boolean postProcess)
    {
	    UserRegisterRequest object = null;

	    try
	    {
		    object = GsonInstrumentation.fromJson(GsonUtils.gson, jsonMessage, UserRegisterRequest.class);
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
	 * Example: JSON without makePublic gives makePublic=false, while the Double and Integer fields
	 * stay null.
	 */
	@Override public void postProcess()
    {
        if(this.makePublic == null)
	        this.makePublic = false;
    }

	@Override public UserRegisterRequest cloneObject(boolean postProcess)
	{
		return fromJson(toString(), postProcess);
	}

}
