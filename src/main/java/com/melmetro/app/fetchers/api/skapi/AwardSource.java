/*
 * The source of an award: an integer type plus text, parsed from JSON with the shared Gson
 * instance. Award calls its postProcess, which fills nothing. fromJson returns null on any
 * failure, and cloneObject copies through a JSON round trip.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class AwardSource extends IAPIObject implements PostProcessable {
    /**
     * The type is boxed, so an absent type stays null rather than 0.
     */
    public Integer type;
    public String text;

    public static AwardSource fromJson(String json, boolean setDefaultValues) {
        try {
            AwardSource obj = GsonInstrumentation.fromJson(GsonUtils.gson, json, AwardSource.class);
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
    public AwardSource cloneObject(boolean setDefaultValues) {
        return AwardSource.fromJson(this.toString(), setDefaultValues);
    }
    
    @Override
    public void postProcess() {
    }
}
