/*
 * Holds the guest-creation reply: userId, sessionKeyBase64Enc, a country code, UI flags, a
 * launchSafari flag and common data. postProcess runs the nested postProcess of common and of
 * clientAppUiFlags when they are present. It also sets launchSafari to false when null, so callers
 * that asked fromJson for defaults can unbox it directly.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UserCreateGuestResponse extends IAPIResponseObject
        implements PostProcessable
{
    public Boolean launchSafari;
    public CommonResponseData common;
	public String userId;
	public String sessionKeyBase64Enc;
	public Integer country;
	public ClientAppUIFlags clientAppUiFlags;

    public static UserCreateGuestResponse fromJson(String stringJson, boolean setDefaults) {
        try {
            UserCreateGuestResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, stringJson, UserCreateGuestResponse.class);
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
        // Nested objects are post-processed only when non-null. An absent clientAppUiFlags or
        // common stays null rather than being created.
        if (common != null) {
            common.postProcess();
        }
        if (launchSafari == null) {
            launchSafari = false;
        }
        if (clientAppUiFlags != null) {
            clientAppUiFlags.postProcess();
        }
	}
	
	@Override
	public UserCreateGuestResponse cloneObject(boolean setDefaults)
	{
		return fromJson(this.toString(), setDefaults);
	}
}
