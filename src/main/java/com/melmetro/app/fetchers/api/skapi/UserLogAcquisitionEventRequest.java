/*
 * Carries an event payload of device, advertising and attribution fields, mostly strings, parsed
 * from or copied through JSON with the shared Gson instance. fromJson can run postProcess, which
 * defaults only the three Boolean fields s9, comp and advertisingIdEnabled to false. Every String
 * and Integer field stays null when the JSON omits it. cloneObject makes a copy by re-parsing
 * toString().
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UserLogAcquisitionEventRequest extends IAPIObject implements PostProcessable
{
    public Integer eventType;
    public String deviceId;
    public String iadAttribution;
    public String iadConversionDate;
    public String iadCampaignId;
    public String iadCampaignName;
    public String iadAdgroupId;
    public String iadAdgroupName;
    public String iadKeyword;
    public String iadLineitemId;
    public String iadLineitemName;
    public Boolean s9;
    public Integer secsFromUtc;

    public String deviceModel;
    public String phoneName;
    public String macAddress;
    public String androidId;
    public String deviceFamily;
    public String androidOsName;
    public String referrer;
    public String advertisingId;
    public Boolean advertisingIdEnabled;
    public String idfv;
    public Integer fStatus;
    public String kcid;
    public String ua;
    public String tz;
    public String lang;
    public String iadClickDate;
    public String country;
    public Boolean comp;
    public String counter;
    public String iadOrgName;
    /**
     * Like the other Integer fields, this stays null when absent, since postProcess does not fill
     * it.
     */
    public Integer att;

    /**
     * Returns null, after printing the exception, when parsing or postProcess throws.
     */
    public static UserLogAcquisitionEventRequest fromJson(String jsonMessage, boolean postProcess)
    {
	    UserLogAcquisitionEventRequest object = null;

	    try
	    {
		    object = GsonInstrumentation.fromJson(GsonUtils.gson, jsonMessage, UserLogAcquisitionEventRequest.class);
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
	 * The order of the three checks does not matter, since each touches only its own field. For
	 * example, {"comp":true} yields s9=false, comp=true and advertisingIdEnabled=false.
	 */
	@Override public void postProcess()
    {
        if(this.s9 == null)
	        this.s9 = false;
        if(this.comp == null)
	        this.comp = false;
        if(this.advertisingIdEnabled == null)
	        this.advertisingIdEnabled = false;
    }

	@Override public UserLogAcquisitionEventRequest cloneObject(boolean postProcess)
	{
		return fromJson(toString(), postProcess);
	}

}
