/*
 * A campaign: start and end values, a type code, a zone query, a detection threshold and a nested
 * message, read from JSON. Post-processing only forwards to message. The numeric fields are boxed
 * and stay null when absent. Cloning parses the toString text again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class Campaign extends IAPIObject implements PostProcessable
{

    /**
     * Returns null if JSON cannot be parsed
     */
    public static Campaign fromJson(String json, boolean postProcess) 
    {
        Campaign result = null;

        try {
            // A nested message that fails in its own postProcess makes this method return null for
            // the whole campaign.
            result = GsonInstrumentation.fromJson(GsonUtils.gson, json, Campaign.class);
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
        // with nested objects
        if (this.message != null) {
            this.message.postProcess();
        }
    }

    @Override
    public Campaign cloneObject(boolean postProcess)
    {
        Campaign clonedObject = Campaign.fromJson(this.toString(), postProcess);
        return clonedObject;
    }

    // json fields
    public Long start;

    /**
     * Boxed Long; nothing here checks it against start.
     */
    public Long end;

    public Integer type;

    public String zoneQuery;

    /**
     * Nullable; no default is set.
     */
    public Integer detectionThreshold;

    public Message message;

}
