/*
 * Pairs an integer event type with a ClientEventMatchRule, read from JSON. fromJson parses with
 * the shared Gson and can run postProcess, which only forwards to the match rule when one exists;
 * eventType is left as parsed, null included. cloneObject copies by reparsing this object's
 * toString text.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class BusinessEventEntry extends IAPIObject  implements PostProcessable {
    public Integer eventType;

    public ClientEventMatchRule matchRule;

    public static BusinessEventEntry fromJson(String json, boolean postProcess) {
        BusinessEventEntry object = null;
        try {
            object = GsonInstrumentation.fromJson(GsonUtils.gson, json, BusinessEventEntry.class);
            if (postProcess) {
                object.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return object;
    }

    @Override
    public void postProcess() {
        // Without this guard, an entry with no matchRule key would throw during post-processing,
        // and fromJson would return null.
        if (matchRule != null) {
            matchRule.postProcess();
        }
    }

    @Override
    public BusinessEventEntry cloneObject(boolean postProcess) {
        return fromJson(this.toString(), postProcess);
    }
}
