/*
 * Wraps a list of GeofencingTimeBlock entries parsed from JSON by Gson. postProcess passes on to
 * each block, fromJson returns null on any exception, and cloneObject makes a copy by parsing this
 * object's toString() text again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

/**
 * API Fetch Java Object
 */
public class GeofencingSchedule
    extends IAPIObject
    implements PostProcessable {
    public List<GeofencingTimeBlock> timeBlocks;

    public static GeofencingSchedule fromJson(final String json, final boolean isSystemResponse) {
        GeofencingSchedule apiObject = null;

        try {
            apiObject = GsonUtils.gson.fromJson(json, GeofencingSchedule.class);
            if (isSystemResponse) {
                apiObject.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            apiObject = null;
        }
        return apiObject;
    }

    @Override
    public void postProcess() {
        // An absent timeBlocks field stays null rather than becoming an empty list, so readers
        // must handle both null and empty.
        if (timeBlocks != null) {
            for (GeofencingTimeBlock obj : timeBlocks) {
                obj.postProcess();
            }
        }
    }

    @Override
    public GeofencingSchedule cloneObject(final boolean isSystemObject) {
        return GeofencingSchedule.fromJson(this.toString(), isSystemObject);
    }
}
