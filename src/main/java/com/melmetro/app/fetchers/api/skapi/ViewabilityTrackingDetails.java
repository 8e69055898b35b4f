package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.Map;

/**
    @summary Append all the tracking parameters appropriately for the given viewability provider
    @member viewabilityProvider  Integer describing the organization that verifies/logs when ads are viewed by users on our platform.
    Required: true
    @member viewabilityParams  Map of parameters to be added to the tracking url for a particular viewability provider.\n<strong>Remarks</strong>\nThe params may contain the following special characters: [TIMESTAMP], [RANDOM_NUMBER], and [SHORTLINK_URL]. These values are replaced by the client about [TIMESTAMP]: replaced with the current epoch timestamp in milliseconds. [RANDOM_NUMBER]: replaced with a random 64 bit integer, to be used in caching prevention [SHORTLINK_URL]: replaced with the url-encoded value of trackingUrl.
    Required: true
*/
@Instrumented
public class ViewabilityTrackingDetails extends IAPIObject implements PostProcessable {

    /**
     * Boxed Integer; its values are not checked here.
     */
    public Integer viewabilityProvider;
    /**
     * Values may hold [TIMESTAMP], [RANDOM_NUMBER] and [SHORTLINK_URL] markers. They are stored
     * unexpanded here, and substitution happens where the tracking URL is built.
     */
    public Map<String, String> viewabilityParams;

    public ViewabilityTrackingDetails() {
    }

    /**
     * Any exception during parsing or post-processing is printed and turns into a null result.
     */
    public static ViewabilityTrackingDetails fromJson(String jsonString, boolean postProcess) {
        ViewabilityTrackingDetails result = null;

        try {
            result = GsonInstrumentation.fromJson(GsonUtils.gson, jsonString, ViewabilityTrackingDetails.class);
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
     * The map holds plain strings, so there is nothing to post-process.
     */
    public void postProcess() {
    }

    /**
     * Copies by reparsing this.toString().
     */
    public ViewabilityTrackingDetails cloneObject(boolean performPostProcessing) {
        return ViewabilityTrackingDetails.fromJson(this.toString(), performPostProcessing);
    }
};
