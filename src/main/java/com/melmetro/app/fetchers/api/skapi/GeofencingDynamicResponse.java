/*
 * Parses a geofencing response holding a schedule, a list of nearby location entries and a common
 * response block. When isSystemResponse is true, postProcess runs on the common block first, then
 * on each nearby location, then on the schedule, which passes it on to its time blocks.
 * commonResponseData exposes the common block, failures return null, and cloneObject parses
 * toString() again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

/**
 * API Fetch Java Object
 */
public class GeofencingDynamicResponse
    extends IAPIResponseObject
    implements PostProcessable {
    public GeofencingSchedule geofencingSchedule;
    public List<NearbyLocationInfo> nearbyLocationInfoList;
    public CommonResponseData common;

    public static GeofencingDynamicResponse fromJson(final String json, final boolean isSystemResponse) {
        GeofencingDynamicResponse apiObject = null;

        try {
            apiObject = GsonUtils.gson.fromJson(json, GeofencingDynamicResponse.class);
            if (isSystemResponse) {
                apiObject.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            apiObject = null;
        }
        return apiObject;
    }

    /**
     * This fulfils the IAPIResponseObject contract by returning the common field as is, which is
     * null when the JSON left it out.
     */
    @Override
    public IAPIObject commonResponseData() {

        return common;
    }

    @Override
    public void postProcess() {
        if (common != null) {
            common.postProcess();
        }
        // A null list element throws here after common has already been processed; fromJson then
        // discards the object and returns null.
        if (nearbyLocationInfoList != null) {
            for (NearbyLocationInfo obj : nearbyLocationInfoList) {
                obj.postProcess();
            }
        }
        if (geofencingSchedule != null) {
            geofencingSchedule.postProcess();
        }
    }

    @Override
    public GeofencingDynamicResponse cloneObject(final boolean isSystemObject) {
        return GeofencingDynamicResponse.fromJson(this.toString(), isSystemObject);
    }
}
