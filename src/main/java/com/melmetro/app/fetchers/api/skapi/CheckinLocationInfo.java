/*
 * A check-in location as it is shown: chain and location ids, coordinates, transmitter ids,
 * display text and image, favorite and partner flags, and department codes. postProcess defaults
 * both flags to false when missing, so after post-processing they can be unboxed safely. The two
 * lists get no default and may be null. Cloning re-parses toString output.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

@Instrumented
public class CheckinLocationInfo extends IAPIObject implements PostProcessable
{

    /**
     * Returns null if JSON cannot be parsed
     */
    public static CheckinLocationInfo fromJson(String json, boolean postProcess) 
    {
        CheckinLocationInfo result = null;

        try {
            // With postProcess false, both flags may remain null.
            result = GsonInstrumentation.fromJson(GsonUtils.gson, json, CheckinLocationInfo.class);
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
        // defaults for missing values
        if(this.isFavorite == null)
            this.isFavorite = false;
        // Checked separately from isFavorite; example: {"isFavorite":true} gives isFavorite true
        // and isPartner false.
        if(this.isPartner == null)
            this.isPartner = false;
    }

    @Override
    public CheckinLocationInfo cloneObject(boolean postProcess)
    {
        CheckinLocationInfo clonedObject = CheckinLocationInfo.fromJson(this.toString(), postProcess);
        return clonedObject;
    }

    // json fields
    public String chainId;

    public String chainName;

    public String locationId;

    public Double lat;

    public Double lng;

    /**
     * Null, not empty, when the key is absent; iterate only after a check.
     */
    public List<String> transmitterIds;

    public String mainText;

    public String leftImageUrl;

    public Boolean isFavorite;

    public Boolean isPartner;

    /**
     * Like transmitterIds, no default is applied.
     */
    public List<String> departmentCodes;

    public String departmentId;

}
