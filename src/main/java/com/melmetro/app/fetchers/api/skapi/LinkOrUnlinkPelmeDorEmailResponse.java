/*
 * Reply to the email link or unlink request, carrying only the common response data. fromJson
 * parses it with the shared Gson instance and, when asked, post-processes the nested common block,
 * which commonResponseData then exposes.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class LinkOrUnlinkPelmeDorEmailResponse extends IAPIResponseObject
        implements PostProcessable {

    // Common response data.
    public CommonResponseData common;

    // Factory method that knows how to instantiate this class from JSON.
    public static LinkOrUnlinkPelmeDorEmailResponse fromJson(String jsonData,
                                      boolean needsPostProcess) {
        // Returns null on any exception. With needsPostProcess set, a null parse result throws in
        // postProcess, and that is also turned into null.
        LinkOrUnlinkPelmeDorEmailResponse jsonObject = null;
        try {
            Gson gson = GsonUtils.gson;
            jsonObject = GsonInstrumentation.fromJson(gson, jsonData, LinkOrUnlinkPelmeDorEmailResponse.class);
            if (needsPostProcess) {
                jsonObject.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }

    // Post-process data after JSON parsing.
    @Override
    public void postProcess() {
        // The common block may be absent from the JSON, so it is post-processed only when present.
        if (common != null) {
            common.postProcess();
        }
    }

    @Override
    public IAPIObject commonResponseData() {
        // May be null when the reply carried no common block.
        return common;
    }

    @Override
    public LinkOrUnlinkPelmeDorEmailResponse cloneObject(boolean needsPostprocessing) {
        return fromJson(toString(), needsPostprocessing);
    }

}
