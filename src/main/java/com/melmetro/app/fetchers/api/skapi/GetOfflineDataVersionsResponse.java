/*
 * Represents the versions response: the shared CommonResponseData block plus a list of
 * GetOfflineDataVersionsResponseDetails entries. fromJson parses with the shared Gson instance
 * and, if asked, calls postProcess. postProcess runs common's postProcess before each details
 * entry's, in list order. commonResponseData returns the common block typed as IAPIObject, and
 * cloneObject builds a copy by sending this object's toString() text back through fromJson.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

@Instrumented
public class GetOfflineDataVersionsResponse extends IAPIResponseObject implements PostProcessable {
    public CommonResponseData common = null;

    /**
     * Each entry pairs a category number with a key-to-version map; the field is null if the JSON
     * has no responseDetails.
     */
    public List<GetOfflineDataVersionsResponseDetails> responseDetails = null;

    /**
     * Prints the stack trace and returns null in three cases: malformed text, a null parse result
     * with post-processing on, or a throw from any nested postProcess.
     */
    public static GetOfflineDataVersionsResponse fromJson(String jsonString, boolean doPostProcessing) {
        GetOfflineDataVersionsResponse result = null;
        try {
            Gson gson = GsonUtils.gson;
            result = gson instanceof Gson ? gson.fromJson(jsonString, GetOfflineDataVersionsResponse.class) : GsonInstrumentation.fromJson(gson, jsonString, GetOfflineDataVersionsResponse.class);
            if (doPostProcessing) {
                result.postProcess();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }


    public IAPIObject commonResponseData() {
        return common;
    }

    public void postProcess() {
        if (common != null) {
            common.postProcess();
        }

        // Null-guarded only at list level; entries are called without a null check.
        if (responseDetails != null) {
            for(GetOfflineDataVersionsResponseDetails val : responseDetails) {
                val.postProcess();
            }
        }
    }

    public GetOfflineDataVersionsResponse cloneObject(boolean doPostProcessing) {
        return GetOfflineDataVersionsResponse.fromJson(this.toString(), doPostProcessing);
    }
}
