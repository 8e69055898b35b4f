package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

/**
 * Location record; ids and coordinates are boxed, so a missing value is null, never zero.
 */
@Instrumented
public class Location extends IAPIObject implements PostProcessable {

    // Search locationId.
    public Long locationId;

    // Name of the location.
    public String name;

    // Formatted Address, which is human readable.
    public String formattedAddress;

    // Latitude.
    public Double latitude;

    // Longitude
    public Double longitude;

    // Name / id of the 105x105 icon.
    public String icon105X105Filename;

    // Name / id to the icon - we use this to display different icons.
    public String iconThumbnailFilename;

    // Name / id to the icon - we use this to display different icons.
    public String iconFullSizeFilename;

    // City
    public String city;

    // State
    public String state;

    // Country
    public String country;

    // Street Address
    public String streetAddress;

    // Street Address
    public String streetAddress2;

    // Postal Code
    public String postalCode;

    // Chain Id
    public Long chainId;

    // Factory method that knows how to instantiate this class from JSON.
    public static Location fromJson(String jsonData, boolean needsPostProcess) {
        // Null is returned both for unparsable input and for a post-process exception.
        Location jsonObject = null;
        try {
            Gson gson = GsonUtils.gson;
            jsonObject = GsonInstrumentation.fromJson(gson, jsonData, Location.class);
            if (needsPostProcess) {
                // Empty input makes jsonObject null, and the resulting exception is swallowed
                // below.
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
    public Location cloneObject(boolean needsPostprocessing) {
        // Copy through JSON; latitude and longitude survive as parsed doubles, nulls included.
        return fromJson(toString(), needsPostprocessing);
    }

}
