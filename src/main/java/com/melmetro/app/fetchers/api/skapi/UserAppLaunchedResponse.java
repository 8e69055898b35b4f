/*
 * Holds the reply to the launch request: common data, a map of badge counts keyed by string, a
 * badge number and a mission flag. fromJson parses it with the shared Gson instance and can run
 * postProcess, which passes defaults down into the common block and sets isMissionActive to false
 * when it is absent.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.Map;

@Instrumented
public class UserAppLaunchedResponse extends IAPIResponseObject
        implements PostProcessable
{
    public CommonResponseData common;
    public Map<String, Integer> inAppBadgeValues;
    public Integer iosBadgingValue;
    public Boolean isMissionActive;

    public static UserAppLaunchedResponse fromJson(String stringJson, boolean setDefaults) {
        try {
            UserAppLaunchedResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, stringJson, UserAppLaunchedResponse.class);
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

    /**
     * Exposes the nested common block so shared response handling can reach it. It may be null
     * when the JSON has no such key.
     */
    @Override
    public IAPIObject commonResponseData() {
        return common;
    }

    @Override
	public void postProcess() {
        if (common != null) {
            common.postProcess();
        }

        // After this, callers that asked for defaults can unbox isMissionActive without a null
        // check.
        if (isMissionActive == null) {
            isMissionActive = false;
        }
	}
	
	@Override
	public UserAppLaunchedResponse cloneObject(boolean setDefaults)
	{
		return fromJson(this.toString(), setDefaults);
	}
}
