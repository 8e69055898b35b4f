/*
 * Holds an amount as a number, a text form and an integer unit code, parsed from JSON through
 * fromJson. postProcess is empty, so the postProcess flag changes nothing, and cloneObject makes a
 * copy by parsing toString output again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class Quantity extends IAPIObject implements PostProcessable {
    public Double number;
    public String stringQuantity;
    public Integer unit;

    public static Quantity fromJson(String jsonString, boolean postProcess) {
        try {
            Gson gson = GsonUtils.gson;
            Quantity object = !(gson instanceof Gson) ? gson.fromJson(jsonString, Quantity.class) : GsonInstrumentation.fromJson(gson, jsonString, Quantity.class);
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

    /**
     * The copy holds only what toString writes out; if that text does not parse, the result is
     * null.
     */
    @Override
    public Quantity cloneObject(boolean postProcess) {
        return fromJson(toString(), postProcess);
    }
}
