/*
 * Describes one nearby location read from JSON: coordinates, a name, ids for chain, location,
 * district and geofencing state, message text with title and summary, a fencing radius, a template
 * id and a redirect link. All fields are flat, so postProcess is empty. fromJson returns null if
 * parsing throws, and cloneObject copies by reparsing toString().
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class NearbyLocationInfo extends IAPIObject implements PostProcessable {

    public Double latitude;
    public Double longitude;
    public String name;
    public String chainId;
    public String locationId;
    public String districtId;
    public String geofencingStateId;
    public String message;
    public String title;
    public String summary;
    /**
     * Integer rather than int, so an absent radius reads as null, not 0.
     */
    public Integer fencingRadius;
    public Integer messageTemplateId;
    public String redirectSklink;

    @Override
    public void postProcess() {
    }

    public static NearbyLocationInfo fromJson(String str, boolean postProcess) {
        NearbyLocationInfo obj = null;
        try {
            obj = GsonInstrumentation.fromJson(GsonUtils.gson, str, NearbyLocationInfo.class);
            if (postProcess)
                obj.postProcess();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return obj;
    }

    @Override
    public NearbyLocationInfo cloneObject(boolean postProcess) {
        return fromJson(this.toString(), postProcess);
    }
}
