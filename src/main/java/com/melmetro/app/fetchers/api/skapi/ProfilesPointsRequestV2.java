/*
 * Request body with no fields of its own, read from JSON by fromJson and copied by cloneObject
 * through its toString output. Its postProcess does nothing, so useDefaults does not change the
 * result.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class ProfilesPointsRequestV2 extends IAPIObject implements PostProcessable {

    public static ProfilesPointsRequestV2 fromJson(String json, boolean useDefaults) {
        ProfilesPointsRequestV2 iAPIObject = null;
        try {
            iAPIObject = !(GsonUtils.gson instanceof Gson) ? GsonUtils.gson.fromJson(json, ProfilesPointsRequestV2.class) : GsonInstrumentation.fromJson(GsonUtils.gson, json, ProfilesPointsRequestV2.class);
            if (useDefaults) {
                // With useDefaults true, a null parse result makes this call throw; the catch
                // below then returns null.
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

    public ProfilesPointsRequestV2 cloneObject(boolean useDefaults) {
        return fromJson(toString(), useDefaults);
    }
}
