/*
 * Describes a rectangle by x, y, width and height as nullable Double values read from JSON.
 * fromJson parses, optionally calls an empty postProcess, and cloneObject reparses the toString
 * output to make a copy.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class Rectangle extends IAPIObject implements PostProcessable {
    /**
     * Boxed Doubles let an absent JSON field stay null rather than become 0.0, so readers must
     * check before unboxing.
     */
    public Double height;
    public Double width;
    public Double x;
    public Double y;

    public static Rectangle fromJson(String jsonString, boolean postProcess) {
        try {
            Gson gson = GsonUtils.gson;
            Rectangle object = !(gson instanceof Gson) ? gson.fromJson(jsonString, Rectangle.class) : GsonInstrumentation.fromJson(gson, jsonString, Rectangle.class);
            if (postProcess) {
                object.postProcess();
            }
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void postProcess() {
    }

    @Override
    public Rectangle cloneObject(boolean postProcess) {
        return fromJson(toString(), postProcess);
    }
}
