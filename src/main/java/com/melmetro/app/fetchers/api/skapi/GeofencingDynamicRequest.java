/*
 * Holds a device location sample (latitude, longitude and accuracy) plus two integer counters,
 * pnsCount and batteryLife, mapped from JSON by Gson. fromJson turns any exception into a null
 * result, and cloneObject copies the object by parsing its toString() output again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

/**
 * API Fetch Java Object
 */
public class GeofencingDynamicRequest
    extends IAPIObject
    implements PostProcessable {
    public Double latitude;
    public Double longitude;
    public Double accuracy;
    public Integer pnsCount;
    public Integer batteryLife;

    public static GeofencingDynamicRequest fromJson(final String json, final boolean isSystemResponse) {
        GeofencingDynamicRequest apiObject = null;

        try {
            apiObject = GsonUtils.gson.fromJson(json, GeofencingDynamicRequest.class);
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
     * There are no range checks or defaults, so the coordinates, accuracy and both counters keep
     * whatever the JSON supplied, including null.
     */
    @Override
    public void postProcess() {
    }

    @Override
    public GeofencingDynamicRequest cloneObject(final boolean isSystemObject) {
        return GeofencingDynamicRequest.fromJson(this.toString(), isSystemObject);
    }
}
