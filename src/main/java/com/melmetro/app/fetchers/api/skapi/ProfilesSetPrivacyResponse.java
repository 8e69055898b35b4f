/*
 * Response whose only content is a nested CommonResponseData, returned by commonResponseData as an
 * IAPIObject. fromJson parses it with the shared Gson instance and runs postProcess on request.
 * Any exception is printed and swallowed, and null is returned instead. postProcess only passes
 * the call on to common when it is present.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class ProfilesSetPrivacyResponse extends IAPIResponseObject implements PostProcessable {

    public CommonResponseData common;

    public static ProfilesSetPrivacyResponse fromJson(String json, boolean useDefaults) {
        ProfilesSetPrivacyResponse iAPIResponseObject = null;
        try {
            iAPIResponseObject = !(GsonUtils.gson instanceof Gson) ? GsonUtils.gson.fromJson(json, ProfilesSetPrivacyResponse.class) : GsonInstrumentation.fromJson(GsonUtils.gson, json, ProfilesSetPrivacyResponse.class);
            if (useDefaults) {
                iAPIResponseObject.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return iAPIResponseObject;
    }

    public IAPIObject commonResponseData() {
        return this.common;
    }

    public void postProcess() {
        if (this.common != null) {
            this.common.postProcess();
        }
    }

    /**
     * The copy is built by parsing toString() again, so it relies on that inherited method
     * producing JSON this class can read; otherwise fromJson returns null.
     */
    public ProfilesSetPrivacyResponse cloneObject(boolean useDefaults) {
        return fromJson(toString(), useDefaults);
    }
}
