/*
 * Carries an authCode and a kcid as a JSON request object. fromJson parses a string with the
 * shared Gson instance and returns null on any exception, and cloneObject copies by re-parsing the
 * toString output.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UserAuthCodeLoginRequest extends IAPIObject implements PostProcessable {

    public String authCode;
    public String kcid;

    public static UserAuthCodeLoginRequest fromJson(String stringJson, boolean setDefaults) {
        try {
            UserAuthCodeLoginRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, stringJson, UserAuthCodeLoginRequest.class);
            if (setDefaults) {
                object.postProcess();
            }
            return object;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Both fields are plain strings with no default, so this does nothing and setDefaults changes
     * nothing for this class.
     */
    @Override
    public void postProcess() {

    }

    @Override
    public UserAuthCodeLoginRequest cloneObject(boolean setDefaults) {
        return fromJson(this.toString(), setDefaults);
    }
}
