/*
 * Reply whose only field is the shared common block, which is exposed through commonResponseData.
 * fromJson parses with the shared Gson instance and, if asked, post-processes, which forwards to
 * common when it is present. cloneObject builds a separate instance by parsing the toString text
 * again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class BuyAndCollectSuccessCallbackResponse extends IAPIResponseObject implements PostProcessable
{

    /**
     * Returns null if JSON cannot be parsed
     */
    public static BuyAndCollectSuccessCallbackResponse fromJson(String json, boolean postProcess) 
    {
        BuyAndCollectSuccessCallbackResponse result = null;

        try {
            // A missing common key is not an error; the object parses with common left null.
            result = GsonInstrumentation.fromJson(GsonUtils.gson, json, BuyAndCollectSuccessCallbackResponse.class);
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
        // Gives the IAPIResponseObject view of common, null when the reply had none.
        return this.common;
    }

    // Implement the Post Process interface
    @Override
    public void postProcess() {
        // with nested objects
        if (this.common != null) {
            // Guarded because Gson leaves common null when the key is absent.
            this.common.postProcess();
        }
    }

    @Override
    public BuyAndCollectSuccessCallbackResponse cloneObject(boolean postProcess)
    {
        // A text that does not re-parse gives null, not an exception.
        BuyAndCollectSuccessCallbackResponse clonedObject = BuyAndCollectSuccessCallbackResponse.fromJson(this.toString(), postProcess);
        return clonedObject;
    }

    // json fields
    public CommonResponseData common;

}
