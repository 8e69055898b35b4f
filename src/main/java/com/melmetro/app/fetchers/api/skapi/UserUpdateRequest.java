/*
 * Carries profile fields to update: first and last names, a birthdate, a zip code and a numeric
 * gender code. fromJson parses it with the shared Gson instance and calls postProcess when asked,
 * which does nothing here; cloneObject copies by passing toString() back into fromJson.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UserUpdateRequest extends IAPIObject implements PostProcessable {

    /**
     * Kept as a string; this class does no date parsing or format check.
     */
    public String birthdate;
    public Integer gender;
    public String zipCode;
    public String lastName;
    public String firstName;

    public static UserUpdateRequest fromJson(final String json, final boolean postProcess) {
        UserUpdateRequest request = null;

        try {
            request = GsonInstrumentation.fromJson(GsonUtils.gson, json, UserUpdateRequest.class);
            if (postProcess) {
                request.postProcess();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Returns null on any parse failure, so callers must check before reading fields.
            return null;
        }
        return request;
    }

    @Override
    public void postProcess() {
    }

    @Override
    public UserUpdateRequest cloneObject(final boolean postProcess) {
        return fromJson(this.toString(), postProcess);
    }
}
