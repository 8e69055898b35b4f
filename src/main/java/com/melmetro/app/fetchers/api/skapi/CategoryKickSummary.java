/*
 * Per-category summary: an id, a name and a total kick count, parsed from JSON through the shared
 * Gson instance. postProcess is empty, so missing keys stay null. Cloning re-parses toString
 * output and gives null if that fails.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class CategoryKickSummary extends IAPIObject implements PostProcessable
{

    /**
     * Returns null if JSON cannot be parsed
     */
    public static CategoryKickSummary fromJson(String json, boolean postProcess) 
    {
        CategoryKickSummary result = null;

        try {
            // Unknown keys are not required; absent ones leave their fields null.
            result = GsonInstrumentation.fromJson(GsonUtils.gson, json, CategoryKickSummary.class);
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
    public CategoryKickSummary cloneObject(boolean postProcess)
    {
        // A new instance, so changing it leaves this summary as it was.
        CategoryKickSummary clonedObject = CategoryKickSummary.fromJson(this.toString(), postProcess);
        return clonedObject;
    }

    // json fields
    public String categoryId;

    /**
     * A boxed Integer; null, not 0, when the key is missing.
     */
    public Integer totalKicks;

    public String categoryName;

}
