package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

/**
    @summary
        Stores common response data, which contains the following: user dropoff widget configuration data, possibly the kind of dialogs that the user should be presented with, possibly notification and background actions that we want to apply to the user.
*/
@Instrumented
public class RecordAndSendInvitesResponse extends IAPIResponseObject implements PostProcessable {

    /**
     * The only payload of this response; it may be null if the server omits it.
     */
    public CommonResponseData common;

    public RecordAndSendInvitesResponse() {
    }

    /**
     * Failures are printed, not thrown; callers get null.
     */
    public static RecordAndSendInvitesResponse fromJson(String jsonString, boolean postProcess) {
        RecordAndSendInvitesResponse result = null;

        try {
            result = GsonInstrumentation.fromJson(GsonUtils.gson, jsonString, RecordAndSendInvitesResponse.class);
            if (postProcess) {
                result.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * Exposes the shared common block through the base response type.
     */
    public IAPIObject commonResponseData() {
        return common;
    }

    public void postProcess() {
        // Guarded so that a response without a common block still post-processes cleanly.
        if (null != this.common) {
            this.common.postProcess();
        }
    }

    /**
     * Copies by reparsing this.toString().
     */
    public RecordAndSendInvitesResponse cloneObject(boolean performPostProcessing) {
        return RecordAndSendInvitesResponse.fromJson(this.toString(), performPostProcessing);
    }
};
