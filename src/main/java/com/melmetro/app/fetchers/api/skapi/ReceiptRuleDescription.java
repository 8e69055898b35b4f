/*
 * Holds two lines of rule text read from JSON by fromJson. Neither line is checked or filled in:
 * postProcess does nothing, so a missing line stays null, and cloneObject copies by parsing the
 * object's toString text again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class ReceiptRuleDescription extends IAPIObject implements PostProcessable {
    public String ruleTextLine_1;
    public String ruleTextLine_2;

    /**
     * Returns null rather than throwing when the text cannot be parsed; the exception is only
     * printed to the error stream.
     */
    public static ReceiptRuleDescription fromJson(String jsonString, boolean postProcess) {
        try {
            Gson gson = GsonUtils.gson;
            ReceiptRuleDescription object = !(gson instanceof Gson) ? gson.fromJson(jsonString, ReceiptRuleDescription.class) : GsonInstrumentation.fromJson(gson, jsonString, ReceiptRuleDescription.class);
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
    public ReceiptRuleDescription cloneObject(boolean postProcess) {
        return fromJson(toString(), postProcess);
    }
}
