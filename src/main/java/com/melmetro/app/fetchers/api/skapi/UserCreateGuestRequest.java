/*
 * Carries the device details, optional coordinates and country choice sent to create a guest user.
 * fromJson parses it with the shared Gson instance. postProcess defaults only comp to false,
 * leaving the coordinates and every other field null when missing.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UserCreateGuestRequest extends IAPIObject
        implements PostProcessable
{
	public String deviceId;
	public String macAddress;
	public String simCountry;
	public String deviceModel;
	/**
	 * Boxed Doubles let lat, lng and accuracy stay null when no location is included, instead of
	 * reading as 0.0.
	 */
	public Double lat;
	public Double lng;
	public Double accuracy;
	public String add;
	public String kcid;
	public Boolean comp;
	public String androidId;
	public Integer fStatus;
	public Integer userSelectedCountry;

    public static UserCreateGuestRequest fromJson(String stringJson, boolean setDefaults) {
        try {
            UserCreateGuestRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, stringJson, UserCreateGuestRequest.class);
            if (setDefaults) {
                object.postProcess();
            }
            return object;
        }
        catch (Exception ex) {
            // Parse failures print a stack trace and return null.
            ex.printStackTrace();
            return null;
        }
	}

    @Override
	public void postProcess() {
		if(this.comp == null) this.comp = false;
	}
	
	@Override
	public UserCreateGuestRequest cloneObject(boolean setDefaults)
	{
		return fromJson(this.toString(), setDefaults);
	}
}
