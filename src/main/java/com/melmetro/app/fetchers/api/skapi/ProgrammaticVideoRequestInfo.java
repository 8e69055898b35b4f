/*
 * Single-field payload carrying programmaticVideoRequestId, mapped from JSON by fromJson and
 * duplicated by cloneObject through toString. postProcess does nothing, so the id stays null when
 * the key is absent.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class ProgrammaticVideoRequestInfo extends IAPIObject implements PostProcessable {

    public String programmaticVideoRequestId;

    /**
     * Returns null on any failure instead of throwing. With useDefaults true, a null parse result
     * also ends here, because the postProcess call throws and is caught.
     */
    public static ProgrammaticVideoRequestInfo fromJson(String json, boolean useDefaults) {
        ProgrammaticVideoRequestInfo iAPIObject = null;
        try {
            iAPIObject = !(GsonUtils.gson instanceof Gson) ? GsonUtils.gson.fromJson(json, ProgrammaticVideoRequestInfo.class) : GsonInstrumentation.fromJson(GsonUtils.gson, json, ProgrammaticVideoRequestInfo.class);
            if (useDefaults) {
                iAPIObject.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return iAPIObject;
    }

    public void postProcess() {
    }

    public ProgrammaticVideoRequestInfo cloneObject(boolean useDefaults) {
        return fromJson(toString(), useDefaults);
    }
}
