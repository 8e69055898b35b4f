/*
 * A presence code with a timestamp, parsed from JSON through the shared Gson instance. postProcess
 * is empty, so both fields stay null when missing. Cloning re-parses the toString text.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class CheckinStamp extends IAPIObject implements PostProcessable
{

    /**
     * Returns null if JSON cannot be parsed
     */
    public static CheckinStamp fromJson(String json, boolean postProcess) 
    {
        CheckinStamp result = null;

        try {
            // A failed parse gives null; callers must check before reading fields.
            result = GsonInstrumentation.fromJson(GsonUtils.gson, json, CheckinStamp.class);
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
    public CheckinStamp cloneObject(boolean postProcess)
    {
        CheckinStamp clonedObject = CheckinStamp.fromJson(this.toString(), postProcess);
        return clonedObject;
    }

    // json fields
    public String presenceCode;

    /**
     * Boxed Long; its unit is not stated here.
     */
    public Long timestamp;

}
