package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

/**
 * Category id and name pair; neither is defaulted after parsing.
 */
@Instrumented
public class LocationCategory extends IAPIObject implements PostProcessable {

    // The ID for the category of a location.
    public Long categoryId;

    // The name for the category of a location.
    public String categoryName;

    // Factory method that knows how to instantiate this class from JSON.
    public static LocationCategory fromJson(String jsonData,
            boolean needsPostProcess) {
        LocationCategory jsonObject = null;
        try {
            Gson gson = GsonUtils.gson;
            jsonObject = GsonInstrumentation.fromJson(gson, jsonData, LocationCategory.class);
            if (needsPostProcess) {
                // Throws when parsing yields nothing; the catch reports that as a null result.
                jsonObject.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }

    // Post-process data after JSON parsing.
    @Override
    public void postProcess() {

    }

    @Override
    public LocationCategory cloneObject(boolean needsPostprocessing) {
        // JSON round-trip clone returning null on failure.
        return fromJson(toString(), needsPostprocessing);
    }

}
