/*
 * Reply to a video completion: status, CommonResponseData and programmatic video details. fromJson
 * parses the JSON and can then call postProcess, which walks into both nested objects.
 * commonResponseData hands common to code that only knows IAPIResponseObject, and cloneObject
 * repeats the parse path on this object's toString() output.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

/**
    @summary
        Returns status and common response data
    @member status
        0 -> Successful Video View!
        1 -> Video View exits, no user credit added
*/
@Instrumented
public class VideoCompletedResponse extends IAPIResponseObject implements PostProcessable {

    public Integer status;
    public CommonResponseData common;
    public ProgrammaticVideoResponseDetails progVideoResponse;

    public VideoCompletedResponse() {
    }

    /**
     * Errors in parsing or in either nested postProcess call are swallowed, and the method returns
     * null.
     */
    public static VideoCompletedResponse fromJson(String jsonString, boolean postProcess) {
        VideoCompletedResponse result = null;

        try {
            result = GsonInstrumentation.fromJson(GsonUtils.gson, jsonString, VideoCompletedResponse.class);
            if (postProcess) {
                result.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    public IAPIObject commonResponseData() {
        return common;
    }

    /**
     * Each nested object is checked for null on its own, so a reply carrying only one of common or
     * progVideoResponse still gets that one processed; common is handled first.
     */
    public void postProcess() {
        if (null != this.common) {
            this.common.postProcess();
        }
        if (null != this.progVideoResponse) {
            this.progVideoResponse.postProcess();
        }
    }

    public VideoCompletedResponse cloneObject(boolean performPostProcessing) {
        return VideoCompletedResponse.fromJson(this.toString(), performPostProcessing);
    }
};
