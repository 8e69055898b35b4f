package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

/**
    @summary
        Specify a video completion and add shopkicks.
    @member videoId
        Will be passed in by ad action url
    @member userSpecifiedBirthdateMs
        The user's birth date in milliseconds, passed in by the new age gender screen. If user has not previously specified their age, this will be a mandatory field.
*/
@Instrumented
public class VideoCompletedRequest extends IAPIObject implements PostProcessable {

    public String videoId;
    /**
     * Boxed Long, so an unset birthdate is sent as absent rather than 0.
     */
    public Long userSpecifiedBirthdateMs;
    public ProgrammaticVideoRequestInfo progVideoInfo;

    public VideoCompletedRequest() {
    }

    /**
     * Any exception during parsing or post-processing is printed and turns into a null result.
     */
    public static VideoCompletedRequest fromJson(String jsonString, boolean postProcess) {
        VideoCompletedRequest result = null;

        try {
            result = GsonInstrumentation.fromJson(GsonUtils.gson, jsonString, VideoCompletedRequest.class);
            if (postProcess) {
                result.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    public void postProcess() {
        // The programmatic video info is optional and only post-processed when present.
        if (null != this.progVideoInfo) {
            this.progVideoInfo.postProcess();
        }
    }

    /**
     * Copies by reparsing this.toString().
     */
    public VideoCompletedRequest cloneObject(boolean performPostProcessing) {
        return VideoCompletedRequest.fromJson(this.toString(), performPostProcessing);
    }
};
