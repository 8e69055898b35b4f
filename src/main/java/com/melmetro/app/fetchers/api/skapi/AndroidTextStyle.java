/*
 * Describes a text style: font face, size and style, colour, and a shadow with its own colour,
 * radius and offset, all read from JSON through the shared Gson instance. The sizes are boxed
 * Doubles, so an absent size or radius stays null rather than becoming zero. postProcess fills no
 * defaults and does not descend into shadowOffset. fromJson returns null on any parse failure.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class AndroidTextStyle extends IAPIObject implements PostProcessable {
    public String fontFace;
    public Double fontSize;
    public String color;
    public String shadowColor;
    public Double shadowRadius;
    public Point shadowOffset;
    public String fontStyle;

    public static AndroidTextStyle fromJson(String json, boolean setDefaultValues) {
        try {
            AndroidTextStyle obj = GsonInstrumentation.fromJson(GsonUtils.gson, json, AndroidTextStyle.class);
            if (setDefaultValues) {
                obj.postProcess();
            }
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public AndroidTextStyle cloneObject(boolean setDefaultValues) {
        return AndroidTextStyle.fromJson(this.toString(), setDefaultValues);
    }
    
    @Override
    public void postProcess() {
    }
}
