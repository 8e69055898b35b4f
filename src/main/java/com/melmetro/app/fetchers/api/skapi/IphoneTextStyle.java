package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

/**
 * Text styling parsed from JSON; postProcess() leaves every field as parsed, so absent values stay
 * null.
 */
@Instrumented
public class IphoneTextStyle extends IAPIObject implements PostProcessable {

    // This is the name of the font that need to be used.
    public String fontName;

    // This is the size of the font.
    public Double fontSize;

    // Color of the text.
    public String color;

    // Offset for the text.
    public Point offset;

    // Color of the shadow followed by the shadow offsets.
    public String shadowColor;
    public Point shadowOffset;

    // Factory method that knows how to instantiate this class from JSON.
    public static IphoneTextStyle fromJson(String jsonData,
                                      boolean needsPostProcess) {
        IphoneTextStyle jsonObject = null;
        try {
            Gson gson = GsonUtils.gson;
            jsonObject = GsonInstrumentation.fromJson(gson, jsonData, IphoneTextStyle.class);
            if (needsPostProcess) {
                // Empty input gives a null object here; the resulting exception is caught and null
                // is returned.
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
    public IphoneTextStyle cloneObject(boolean needsPostprocessing) {
        // Copies by reserializing via toString() and parsing again, so a failed parse gives null,
        // not an exception.
        return fromJson(toString(), needsPostprocessing);
    }


}
