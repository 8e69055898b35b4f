/*
 * Request carrying a loyalty program id and the count of cards enrolled before, parsed and cloned
 * through Gson like its sibling objects. postProcess is empty, so neither Integer gets a default
 * and either may be null when its key is missing.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class BuyAndCollectSuccessCallbackRequest extends IAPIObject implements PostProcessable
{

    /**
     * Returns null if JSON cannot be parsed
     */
    public static BuyAndCollectSuccessCallbackRequest fromJson(String json, boolean postProcess) 
    {
        BuyAndCollectSuccessCallbackRequest result = null;

        try {
            // The only post-processing step is a no-op, but a null parse result still throws here
            // and ends up as a null return.
            result = GsonInstrumentation.fromJson(GsonUtils.gson, json, BuyAndCollectSuccessCallbackRequest.class);
            if (postProcess) {
                result.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returning null here is the only failure signal; the exception itself is just
            // printed.
            return null;
        }

        return result;
    }

    // Implement the Post Process interface
    @Override
    public void postProcess() {
    }

    @Override
    public BuyAndCollectSuccessCallbackRequest cloneObject(boolean postProcess)
    {
        // Both Integer values come back only as toString writes them.
        BuyAndCollectSuccessCallbackRequest clonedObject = BuyAndCollectSuccessCallbackRequest.fromJson(this.toString(), postProcess);
        return clonedObject;
    }

    // json fields
    public Integer numCardsPreviouslyEnrolled;

    /**
     * Nullable when the key is absent; unboxing it needs a check.
     */
    public Integer loyaltyProgramId;

}
