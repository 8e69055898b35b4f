package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

/**
    @summary
        A map of the components of an associated io.yozio.YozioAppManager JSON metadata object. The app should get this object using the Yozio sdk and then  send it to the server to get properly attributed the event for the web invite flow.
    @member webRegistrationId
        Will code from email
    @member lat
        latitude
    @member lng
        longitude
    @member accuracy
        accuracy of latitude and longitude
*/
@Instrumented
public class UserWebRegistrationRequest extends IAPIObject implements PostProcessable {

    /**
     * Fields are public and filled by Gson from matching JSON keys, so renaming one changes the
     * wire format.
     */
    public String webRegistrationId;
    public Double lat;
    public Double lng;
    public Double accuracy;
    public YozioInviteMetadata inviteMetadata;

    public UserWebRegistrationRequest() {
    }

    /**
     * Returns null on any parse or post-process failure instead of throwing, so callers must check
     * for null.
     */
    public static UserWebRegistrationRequest fromJson(String jsonString, boolean postProcess) {
        UserWebRegistrationRequest result = null;

        try {
            result = GsonInstrumentation.fromJson(GsonUtils.gson, jsonString, UserWebRegistrationRequest.class);
            if (postProcess) {
                // Only the nested invite metadata needs post-processing; see postProcess below.
                result.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    public void postProcess() {
        // The invite metadata is optional, so it is skipped when absent rather than failing.
        if (null != this.inviteMetadata) {
            this.inviteMetadata.postProcess();
        }
    }

    /**
     * Copies by reparsing this.toString(), so the copy holds only what that string carries.
     */
    public UserWebRegistrationRequest cloneObject(boolean performPostProcessing) {
        return UserWebRegistrationRequest.fromJson(this.toString(), performPostProcessing);
    }
};
