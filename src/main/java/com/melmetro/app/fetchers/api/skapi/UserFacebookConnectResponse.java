/*
 * Holds the reply to a Facebook connect: status, errorMsg, a facebookAccessToken and the common
 * block. fromJson parses it with the shared Gson instance. postProcess only passes defaults into
 * common, so the other three fields stay null when the JSON leaves them out.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UserFacebookConnectResponse extends IAPIResponseObject
        implements PostProcessable
{
	public Integer status;
    public String errorMsg;
    public String facebookAccessToken;
    public CommonResponseData common;

    public static UserFacebookConnectResponse fromJson(String stringJson, boolean setDefaults) {
        try {
            UserFacebookConnectResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, stringJson, UserFacebookConnectResponse.class);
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
     * Returns common for shared response handling. It may be null.
     */
    @Override
    public IAPIObject commonResponseData() {
        return common;
    }

    @Override
	public void postProcess() {
        // The null guard keeps a reply without common from throwing during post-processing.
        if (common != null) {
            common.postProcess();
        }
    }
	
	@Override
	public UserFacebookConnectResponse cloneObject(boolean setDefaults)
	{
		return fromJson(this.toString(), setDefaults);
	}
}
