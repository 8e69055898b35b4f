/*
 * A title and a detail text for showing a check-in status, parsed from JSON with the shared Gson
 * instance. postProcess is empty, so either string may be null. Cloning re-parses toString output
 * and gives null on failure.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class CheckinStatusDisplay extends IAPIObject implements PostProcessable
{

    /**
     * Returns null if JSON cannot be parsed
     */
    public static CheckinStatusDisplay fromJson(String json, boolean postProcess) 
    {
        CheckinStatusDisplay result = null;

        try {
            // Post-processing adds nothing here, but a null parse result still ends as a null
            // return.
            result = GsonInstrumentation.fromJson(GsonUtils.gson, json, CheckinStatusDisplay.class);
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
    public CheckinStatusDisplay cloneObject(boolean postProcess)
    {
        CheckinStatusDisplay clonedObject = CheckinStatusDisplay.fromJson(this.toString(), postProcess);
        return clonedObject;
    }

    // json fields
    public String title;

    /**
     * Null when the key is missing; no fallback text is set.
     */
    public String detailText;

}
