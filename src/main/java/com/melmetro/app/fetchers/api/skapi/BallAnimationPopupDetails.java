/*
 * Describes a popup, read from JSON, with a sound file, ball and points details and a boogie flag.
 * fromJson parses with the shared Gson and can run postProcess, which first prepares the nested
 * BallDetails and PointsDetails and then defaults showBoogie to false. cloneObject makes a copy by
 * reparsing this object's toString output.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class BallAnimationPopupDetails extends IAPIObject  implements PostProcessable {
    public String soundFile;

    public BallDetails ballDetails;

    public Boolean showBoogie;

    public PointsDetails pointsDetails;

    public static BallAnimationPopupDetails fromJson(String json, boolean postProcess) {
        BallAnimationPopupDetails object = null;
        try {
            object = GsonInstrumentation.fromJson(GsonUtils.gson, json, BallAnimationPopupDetails.class);
            if (postProcess) {
                object.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return object;
    }

    @Override
    public void postProcess() {
        // Nested objects are post-processed only when present; a missing ballDetails or
        // pointsDetails stays null and is not created.
        if (ballDetails != null) {
            ballDetails.postProcess();
        }
        if (pointsDetails != null) {
            pointsDetails.postProcess();
        }
        if (showBoogie == null) {
            showBoogie = false;
        }
    }

    @Override
    public BallAnimationPopupDetails cloneObject(boolean postProcess) {
        return fromJson(this.toString(), postProcess);
    }
}
