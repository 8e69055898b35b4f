/*
 * Holds a logging configuration parsed from JSON into two lists, one of UI event entries and one
 * of business event entries. fromJson builds an instance with the shared Gson object, and
 * cloneObject copies one by reparsing its toString() text. postProcess has nothing to fix up here,
 * so its flag changes nothing for this type.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

/**
 * LogConfig
 * uiEventEntries: (list of UIEventEntry) List of ui logging actions
 * businessEventEntries: (list of BusinessEventEntry) List of business logging actions
 */
@Instrumented
public class LogConfig extends IAPIObject implements PostProcessable {

    public List<UIEventEntry> uiEventEntries;
    public List<BusinessEventEntry> businessEventEntries;

    @Override
    public void postProcess() {
    }

    /**
     * Returns null instead of throwing when parsing fails, and Gson leaves either list null when
     * its key is absent from the JSON.
     */
    public static LogConfig fromJson(String str, boolean postProcess) {
        LogConfig obj = null;
        try {
            obj = GsonInstrumentation.fromJson(GsonUtils.gson, str, LogConfig.class);
            if (postProcess)
                obj.postProcess();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return obj;
    }

    @Override
    public LogConfig cloneObject(boolean postProcess) {
        return fromJson(this.toString(), postProcess);
    }
}
