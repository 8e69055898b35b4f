/*
 * Carries the fields sent when the app launches: device identifiers, permission and notification
 * codes, badge values and flags. fromJson parses a JSON string with the shared Gson instance and,
 * when asked, runs postProcess, which replaces each null Boolean flag with false. Integer and
 * String fields are left as parsed. cloneObject makes a copy by feeding the toString output back
 * through fromJson.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UserAppLaunchedRequest extends IAPIObject
        implements PostProcessable
{
    public String add;
    public String kcid;
    public Boolean pnsInitiated;		// was triggered by push notification
    public String pnsParam;
    public Integer pnsSource;
    public String deviceId;
    public String macAddress;
    public String androidId;
    public Boolean isFreshInstall;
    public Boolean btEnabled;
    public Boolean comp;
    public Integer fStatus;
    public Boolean pnsEnabled;
    public Boolean hasInstagram;
    public Integer microphonePermission;	// user's microphone permission settings
    public Integer notificationTypesEnabled;	// user's notification settings
    public Integer gpsPermissionStatus;	// user's location permissions
    public Integer androidBadgeDisplayType; // android badging preference
    public Boolean supportsAppIconBadging; // app supports icon badging
    public Integer currentBadgeValue;

    public static UserAppLaunchedRequest fromJson(String stringJson, boolean setDefaults) {
        try {
            UserAppLaunchedRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, stringJson, UserAppLaunchedRequest.class);
            if (setDefaults) {
                object.postProcess();
            }
            return object;
        }
        catch (Exception ex) {
            // Parse failures are logged and reported as null rather than thrown.
            ex.printStackTrace();
            return null;
        }
	}

    @Override
	public void postProcess() {
        // Only the seven Boolean fields get defaults, one per block, and a flag that is already
        // true or false keeps its parsed value. For example, JSON holding only {"btEnabled":true}
        // ends with btEnabled true and the six other flags false.
        if (pnsInitiated == null) {
            pnsInitiated = false;
        }
        if (isFreshInstall == null) {
            isFreshInstall = false;
        }
        if (btEnabled == null) {
            btEnabled = false;
        }
        if (comp == null) {
            comp = false;
        }
        if (pnsEnabled == null) {
            pnsEnabled = false;
        }
        if (hasInstagram == null) {
            hasInstagram = false;
        }
        if (supportsAppIconBadging == null) {
            supportsAppIconBadging = false;
        }
	}
	
	@Override
	public UserAppLaunchedRequest cloneObject(boolean setDefaults)
	{
		return fromJson(this.toString(), setDefaults);
	}
}
