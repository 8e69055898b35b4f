/*
 * Gson-mapped payload carrying a scale and a friendUserId. fromJson builds it from JSON text, and
 * cloneObject copies it by serialising through toString and parsing again. postProcess sets no
 * defaults here, so fields missing from the JSON stay null whichever useDefaults value is passed.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class ProfilesInfoRequestV3 extends IAPIObject implements PostProcessable {

    public Double scale;
    public String friendUserId;

    public static ProfilesInfoRequestV3 fromJson(String json, boolean useDefaults) {
        ProfilesInfoRequestV3 iAPIObject = null;
        try {
            // A Gson instance is routed through New Relic's GsonInstrumentation wrapper; any other
            // value parses through its own fromJson directly.
            iAPIObject = !(GsonUtils.gson instanceof Gson) ? GsonUtils.gson.fromJson(json, ProfilesInfoRequestV3.class) : GsonInstrumentation.fromJson(GsonUtils.gson, json, ProfilesInfoRequestV3.class);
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

    public ProfilesInfoRequestV3 cloneObject(boolean useDefaults) {
        return fromJson(toString(), useDefaults);
    }
}
