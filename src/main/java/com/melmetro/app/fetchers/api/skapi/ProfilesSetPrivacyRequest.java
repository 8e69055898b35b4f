/*
 * Request carrying three Boolean settings, isPrivate, crashReportingDisabled and
 * deEmailSubscriptionEnabled, parsed by fromJson and copied by cloneObject via toString. When
 * useDefaults is true, postProcess fills each missing setting with false, so a successful parse
 * with defaults holds no null flag.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class ProfilesSetPrivacyRequest extends IAPIObject implements PostProcessable {

    public Boolean isPrivate;
    public Boolean crashReportingDisabled;
    public Boolean deEmailSubscriptionEnabled;

    public static ProfilesSetPrivacyRequest fromJson(String json, boolean useDefaults) {
        ProfilesSetPrivacyRequest iAPIObject = null;
        try {
            iAPIObject = !(GsonUtils.gson instanceof Gson) ? GsonUtils.gson.fromJson(json, ProfilesSetPrivacyRequest.class) : GsonInstrumentation.fromJson(GsonUtils.gson, json, ProfilesSetPrivacyRequest.class);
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
        // Example: parsing {"isPrivate":true} with defaults gives isPrivate true and the other two
        // false; without defaults those two stay null. Each field is checked on its own, so
        // explicit values are not overwritten.
        if (this.isPrivate == null) {
            this.isPrivate = Boolean.valueOf(false);
        }
        if (this.crashReportingDisabled == null) {
            this.crashReportingDisabled = Boolean.valueOf(false);
        }
        if (this.deEmailSubscriptionEnabled == null) {
            this.deEmailSubscriptionEnabled = Boolean.valueOf(false);
        }
    }

    public ProfilesSetPrivacyRequest cloneObject(boolean useDefaults) {
        return fromJson(toString(), useDefaults);
    }
}
