/*
 * Holds two optional text lines parsed from JSON through the shared Gson instance. fromJson builds
 * the object, postProcess has nothing to adjust, and cloneObject copies it by parsing the object's
 * toString text again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class KickgoodAppliedAccessory extends IAPIObject implements PostProcessable {

    // Line 1 of text.
    public String line1Text;

    // Line 2 of text.
    public String line2Text;

    // Factory method that knows how to instantiate this class from JSON.
    public static KickgoodAppliedAccessory fromJson(String jsonData,
                                      boolean needsPostProcess) {
        // Any exception while parsing or post-processing is printed and turned into a null return,
        // so callers must check for null rather than catch.
        KickgoodAppliedAccessory jsonObject = null;
        try {
            Gson gson = GsonUtils.gson;
            jsonObject = GsonInstrumentation.fromJson(gson, jsonData, KickgoodAppliedAccessory.class);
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

    }

    @Override
    public KickgoodAppliedAccessory cloneObject(boolean needsPostprocessing) {
        // The copy is rebuilt from the toString text, so it matches the source only as far as that
        // text parses back into these fields.
        return fromJson(toString(), needsPostprocessing);
    }


}
