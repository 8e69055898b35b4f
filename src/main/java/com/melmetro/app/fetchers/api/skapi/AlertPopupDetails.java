/*
 * Holds a popup title and message read from JSON through the shared Gson instance; both stay null
 * when their keys are absent.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class AlertPopupDetails extends IAPIObject implements PostProcessable {
    public String title;
    public String message;

    /**
     * Any exception from parsing is printed and turned into a null result, so callers must check
     * for null.
     */
    public static AlertPopupDetails fromJson(String json, boolean setDefaultValues) {
        try {
            AlertPopupDetails obj = GsonInstrumentation.fromJson(GsonUtils.gson, json, AlertPopupDetails.class);
            if (setDefaultValues) {
                obj.postProcess();
            }
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies by a JSON round trip through toString, so the clone shares no objects with this one.
     */
    @Override
    public AlertPopupDetails cloneObject(boolean setDefaultValues) {
        return AlertPopupDetails.fromJson(this.toString(), setDefaultValues);
    }
    
    @Override
    public void postProcess() {
    }
}
