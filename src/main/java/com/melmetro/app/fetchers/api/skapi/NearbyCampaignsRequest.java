/*
 * Carries a latitude and longitude pair for a nearby-campaigns lookup, mapped to and from JSON.
 * With no nested objects, postProcess is empty. fromJson parses with the shared Gson and returns
 * null on failure, while cloneObject reparses the toString() output.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class NearbyCampaignsRequest extends IAPIObject implements PostProcessable {

    /**
     * Boxed so that a missing coordinate stays null instead of defaulting to 0.0.
     */
    public Double latitude;
    public Double longitude;

    @Override
    public void postProcess() {
    }

    public static NearbyCampaignsRequest fromJson(String str, boolean postProcess) {
        NearbyCampaignsRequest obj = null;
        try {
            obj = GsonInstrumentation.fromJson(GsonUtils.gson, str, NearbyCampaignsRequest.class);
            if (postProcess)
                obj.postProcess();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return obj;
    }

    @Override
    public NearbyCampaignsRequest cloneObject(boolean postProcess) {
        return fromJson(this.toString(), postProcess);
    }
}
