/*
 * Describes one video entry with programaticVideoUrl, programmaticVideoRequestId and a
 * programmaticVideoCompleted flag, read from JSON by fromJson. When useDefaults is true,
 * postProcess sets a missing completion flag to false; the two strings are left as parsed.
 * cloneObject reuses fromJson on the toString output.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class ProgrammaticVideo extends IAPIObject implements PostProcessable {

    public String programaticVideoUrl;
    public String programmaticVideoRequestId;
    public Boolean programmaticVideoCompleted;

    public static ProgrammaticVideo fromJson(String json, boolean useDefaults) {
        ProgrammaticVideo iAPIObject = null;
        try {
            iAPIObject = !(GsonUtils.gson instanceof Gson) ? GsonUtils.gson.fromJson(json, ProgrammaticVideo.class) : GsonInstrumentation.fromJson(GsonUtils.gson, json, ProgrammaticVideo.class);
            if (useDefaults) {
                iAPIObject.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return iAPIObject;
    }

    public void postProcess() {
        // Only a null flag is replaced: JSON with programmaticVideoCompleted true keeps true, and
        // JSON without the key ends up false.
        if (this.programmaticVideoCompleted == null) {
            this.programmaticVideoCompleted = Boolean.valueOf(false);
        }
    }

    public ProgrammaticVideo cloneObject(boolean useDefaults) {
        return fromJson(toString(), useDefaults);
    }
}
