/*
 * Check-in request body made of raw location, signal and device fields, parsed from JSON by the
 * shared Gson instance. postProcess only sets the four Boolean flags comp, partialMatch, offline
 * and locationDisabled to false when they are absent, and cloneObject copies by parsing the
 * toString text again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

@Instrumented
public class LocationsCheckinRequest extends IAPIObject implements PostProcessable {

    /**
     * These fields are boxed, so an absent JSON value stays null, and postProcess leaves them
     * untouched.
     */
    public List<Double> presenceFactors;
    public String locationId;
    public Double lat;
    public Double lng;
    public Double accuracy;

    // department id
    public String departmentId;

    // what started the check-in
    public Integer checkinStarter;

    public Integer checkinType;
    public Long coordTimestamp;
    public String presenceCodeByPd;
    public Long currTimestamp;

    /**
     * Of the fields from here down, only the four Boolean flags get defaults. Every other absent
     * value stays null after postProcess.
     */
    public Integer fStatus;
    public Long msSinceSigDetection;
    public String presenceCode;
    public Integer correctedBits;
    public String presenceData;
    public String presenceFftDataId;
    public String add;
    public String carrier;
    public Integer locationListVersion;
    public Boolean comp;
    public Boolean partialMatch;
    public Boolean offline;
    public Boolean locationDisabled;
    public String beaconData;
    public Integer failureReasonCode;

    public String gamePieceSeed;

    public String kcid;
    public Integer requestRetryCount;

    // factory method that knows how to instantiate this class from JSON
    public static LocationsCheckinRequest fromJson(String jsonData, boolean needsPostProcess) {
        // Any exception is printed and becomes a null return, so callers must check the result.
        LocationsCheckinRequest jsonObject = null;
        try {
            Gson gson = GsonUtils.gson;
            jsonObject = GsonInstrumentation.fromJson(gson, jsonData,
                    LocationsCheckinRequest.class);
            if (needsPostProcess) {
                jsonObject.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }

    // post-process data after JSON parsing
    @Override
    public void postProcess() {
        // Defaulting to false lets later code unbox these flags without a null check. For example,
        // JSON with only comp set to true yields comp true and the other three false.
        if (comp == null) {
            comp = false;
        }
        if (partialMatch == null) {
            partialMatch = false;
        }
        if (offline == null) {
            offline = false;
        }
        if (locationDisabled == null) {
            locationDisabled = false;
        }
    }

    @Override
    public LocationsCheckinRequest cloneObject(boolean needsPostprocessing) {
        return fromJson(toString(), needsPostprocessing);
    }

}
