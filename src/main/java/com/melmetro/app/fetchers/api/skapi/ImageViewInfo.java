package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

// Image that is placed on to the popup.
@Instrumented
public class ImageViewInfo extends IAPIObject implements PostProcessable {

    // The url of the image to load.
    public String imageUrl;

    // Rectangle that contains the frame where the image resides.
    public Rectangle frame;

    // Optional period for pulsating the image.
    public Double pulsatePeriod;

    // Optional min alpha value for pulsating.
    public Double pulsateMinAlpha;

    // Factory method that knows how to instantiate this class from JSON.
    public static ImageViewInfo fromJson(String jsonData,
                                      boolean needsPostProcess) {
        // Stays null if parsing throws, so any failure below ends in the catch and returns null.
        ImageViewInfo jsonObject = null;
        try {
            Gson gson = GsonUtils.gson;
            jsonObject = GsonInstrumentation.fromJson(gson, jsonData, ImageViewInfo.class);
            if (needsPostProcess) {
                // Gson returns null for empty input, so this call throws a NullPointerException
                // that the catch turns into a null result.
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
    public ImageViewInfo cloneObject(boolean needsPostprocessing) {
        // The clone is a JSON round trip through toString(), so it is only as deep as that string
        // serializes the fields.
        return fromJson(toString(), needsPostprocessing);
    }

}
