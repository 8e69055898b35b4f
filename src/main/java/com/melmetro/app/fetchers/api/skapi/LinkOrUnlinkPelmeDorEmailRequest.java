package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

/*
    Request to associate an email with the user or to remove that link.
 */
@Instrumented
public class LinkOrUnlinkPelmeDorEmailRequest extends IAPIObject implements PostProcessable {

    // Email to be linked/unlinked
    public String email;

    // eventType detailing associate or dissociate
    public Integer eventType;

    // Factory method that knows how to instantiate this class from JSON.
    public static LinkOrUnlinkPelmeDorEmailRequest fromJson(String jsonData,
                                      boolean needsPostProcess) {
        // Remains null on any parse or post-process failure, which is what the caller receives.
        LinkOrUnlinkPelmeDorEmailRequest jsonObject = null;
        try {
            Gson gson = GsonUtils.gson;
            jsonObject = GsonInstrumentation.fromJson(gson, jsonData, LinkOrUnlinkPelmeDorEmailRequest.class);
            if (needsPostProcess) {
                // Empty input leaves the object null, and this call's exception is swallowed into
                // a null return.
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

    }

    @Override
    public LinkOrUnlinkPelmeDorEmailRequest cloneObject(boolean needsPostprocessing) {
        // Cloning serializes with toString() and parses again; eventType keeps its raw Integer,
        // including null.
        return fromJson(toString(), needsPostprocessing);
    }

}
