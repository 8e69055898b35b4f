/*
 * Holds a width and a height read from JSON by the shared Gson instance. cloneObject copies the
 * object by parsing its string form again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class ImageDimension
        extends IAPIObject implements PostProcessable {

    /**
     * Boxed and never defaulted, so a missing dimension stays null, and unboxing it to int would
     * throw NullPointerException.
     */
    public Integer width;
    public Integer height;

    /**
     * Failures are printed and returned as null.
     */
    public static ImageDimension fromJson(final String jsonString, final boolean postProcess) {
        ImageDimension jsonObject = null;
        try  {
            Gson gson = GsonUtils.gson;
            jsonObject = GsonInstrumentation.fromJson(gson, jsonString, ImageDimension.class) ;
            if (postProcess) {
                jsonObject.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Empty, so absent width or height is not replaced.
     */
    @Override
    public void postProcess() {
    }

    @Override
    public ImageDimension cloneObject(boolean postProcess) {
        return ImageDimension.fromJson(this.toString(), postProcess);
    }

}
