/*
 * Holds one transmitter's settings as read from JSON: chain, location and department ids, a
 * numeric id, two thresholds and a walk-in flag. fromJson builds an instance with the shared Gson
 * and, when asked, runs postProcess, which turns a missing supportsWalkin into false. cloneObject
 * copies the object by feeding its toString text back through fromJson.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class BTLETransmitter extends IAPIObject  implements PostProcessable {
    public String chainId;

    public String locationId;

    public String departmentId;

    public Integer btleId;

    public Double messagingThreshold;

    public Double walkinThreshold;

    public Boolean supportsWalkin;

    public static BTLETransmitter fromJson(String json, boolean postProcess) {
        BTLETransmitter object = null;
        try {
            object = GsonInstrumentation.fromJson(GsonUtils.gson, json, BTLETransmitter.class);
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
        // Gson leaves absent keys null, so this gives callers a definite false for an unset flag.
        if (supportsWalkin == null) {
            supportsWalkin = false;
        }
    }

    @Override
    public BTLETransmitter cloneObject(boolean postProcess) {
        return fromJson(this.toString(), postProcess);
    }
}
