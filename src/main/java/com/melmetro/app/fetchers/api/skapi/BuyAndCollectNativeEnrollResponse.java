/*
 * Holds a server reply to an enrollment call: the shared common block, an error message and a
 * status code. fromJson parses it with the shared Gson instance and, if asked, runs postProcess,
 * which only forwards to common. cloneObject writes the object out with toString and parses that
 * text back, so a copy exists only if the string re-parses.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class BuyAndCollectNativeEnrollResponse extends IAPIResponseObject implements PostProcessable
{

    /**
     * Returns null if JSON cannot be parsed
     */
    public static BuyAndCollectNativeEnrollResponse fromJson(String json, boolean postProcess) 
    {
        BuyAndCollectNativeEnrollResponse result = null;

        try {
            // An exception from parsing or from postProcess lands in the same catch, so a failure
            // during post-processing throws away an object that had already parsed.
            result = GsonInstrumentation.fromJson(GsonUtils.gson, json, BuyAndCollectNativeEnrollResponse.class);
            if (postProcess) {
                result.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return result;
    }

    @Override
    public IAPIObject commonResponseData() {
        // Null when the JSON has no common key, because Gson leaves absent fields null; callers
        // must check before use.
        return this.common;
    }

    // Implement the Post Process interface
    @Override
    public void postProcess() {
        // with nested objects
        if (this.common != null) {
            this.common.postProcess();
        }
    }

    @Override
    public BuyAndCollectNativeEnrollResponse cloneObject(boolean postProcess)
    {
        BuyAndCollectNativeEnrollResponse clonedObject = BuyAndCollectNativeEnrollResponse.fromJson(this.toString(), postProcess);
        return clonedObject;
    }

    // json fields
    public CommonResponseData common;

    public String errorMsg;

    public Integer status;

}
