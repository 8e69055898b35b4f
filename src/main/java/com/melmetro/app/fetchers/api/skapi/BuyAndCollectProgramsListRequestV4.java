/*
 * Request body with no fields of its own, parsed and cloned the same way as the other API objects.
 * Its postProcess is empty, so the postProcess flag changes nothing here except whether a null
 * parse result reaches a method call.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class BuyAndCollectProgramsListRequestV4 extends IAPIObject implements PostProcessable
{

    /**
     * Returns null if JSON cannot be parsed
     */
    public static BuyAndCollectProgramsListRequestV4 fromJson(String json, boolean postProcess) 
    {
        BuyAndCollectProgramsListRequestV4 result = null;

        try {
            // With postProcess false a null parse result is returned as is; with true it throws
            // inside the try and still comes back as null.
            result = GsonInstrumentation.fromJson(GsonUtils.gson, json, BuyAndCollectProgramsListRequestV4.class);
            if (postProcess) {
                result.postProcess();
            }
        } catch (Exception e) {
            // Failures are only printed; callers learn of them solely through the null return.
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
    public BuyAndCollectProgramsListRequestV4 cloneObject(boolean postProcess)
    {
        // A fresh instance built from the toString text, not the same reference.
        BuyAndCollectProgramsListRequestV4 clonedObject = BuyAndCollectProgramsListRequestV4.fromJson(this.toString(), postProcess);
        return clonedObject;
    }

}
