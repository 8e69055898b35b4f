/*
 * A check-in location: latitude and longitude, location and chain ids, a logo URL, a loiter time
 * in milliseconds and a loiter radius. postProcess is empty, so every boxed number stays null when
 * its key is missing. Cloning re-parses the toString text.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class CheckinLocation extends IAPIObject implements PostProcessable
{

    /**
     * Returns null if JSON cannot be parsed
     */
    public static CheckinLocation fromJson(String json, boolean postProcess) 
    {
        CheckinLocation result = null;

        try {
            // No range check is made on the coordinates or the loiter values.
            result = GsonInstrumentation.fromJson(GsonUtils.gson, json, CheckinLocation.class);
            if (postProcess) {
                result.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return result;
    }

    // Implement the Post Process interface
    @Override
    public void postProcess() {
    }

    @Override
    public CheckinLocation cloneObject(boolean postProcess)
    {
        CheckinLocation clonedObject = CheckinLocation.fromJson(this.toString(), postProcess);
        return clonedObject;
    }

    // json fields
    public Double latitude;

    /**
     * Boxed Double, null when absent; unboxing it without a check throws.
     */
    public Double longitude;

    public String locationId;

    public String chainId;

    public String chainWhiteLogoImageUrl;

    /**
     * Integer milliseconds, per the name; nullable.
     */
    public Integer loiterTimeMs;

    /**
     * Unit is not stated in this class; nullable.
     */
    public Integer loiterRadius;

}
