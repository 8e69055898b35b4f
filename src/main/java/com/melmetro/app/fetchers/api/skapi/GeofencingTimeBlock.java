/*
 * Describes one geofencing time block: a weekday, starting and ending hours, a location id and a
 * probability value, all parsed from JSON by Gson. fromJson returns null on failure, and
 * cloneObject rebuilds the block from its own text.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

/**
 * API Fetch Java Object
 */
public class GeofencingTimeBlock
    extends IAPIObject
    implements PostProcessable {
    public Integer weekday;
    public Integer startingHour;
    public Integer endingHour;
    public Long locationId;
    public Double probabilityOfGeofencing;

    public static GeofencingTimeBlock fromJson(final String json, final boolean isSystemResponse) {
        GeofencingTimeBlock apiObject = null;

        try {
            apiObject = GsonUtils.gson.fromJson(json, GeofencingTimeBlock.class);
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
     * GeofencingSchedule calls this for each block, but it neither checks nor clamps the weekday,
     * the hours or probabilityOfGeofencing, so out-of-range or null values pass through.
     */
    @Override
    public void postProcess() {
    }

    @Override
    public GeofencingTimeBlock cloneObject(final boolean isSystemObject) {
        return GeofencingTimeBlock.fromJson(this.toString(), isSystemObject);
    }
}
