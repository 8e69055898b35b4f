/*
 * Response with a status code, three photo URLs and a nested CommonResponseData reachable through
 * commonResponseData. fromJson parses the JSON and optionally calls postProcess, which passes the
 * call on only to common. status and the URLs receive no defaults and stay null when the JSON
 * lacks them.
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
public class ProfilesUploadPhotoResponse extends IAPIResponseObject implements PostProcessable {

    public CommonResponseData common;
    public Integer status;
    public String profilePhotoUrl;
    public String squarePhotoUrl;
    public String thumbnailPhotoUrl;

    public static ProfilesUploadPhotoResponse fromJson(String json, boolean useDefaults) {
        ProfilesUploadPhotoResponse iAPIResponseObject = null;
        try {
            iAPIResponseObject = !(GsonUtils.gson instanceof Gson) ? GsonUtils.gson.fromJson(json, ProfilesUploadPhotoResponse.class) : GsonInstrumentation.fromJson(GsonUtils.gson, json, ProfilesUploadPhotoResponse.class);
            if (useDefaults) {
                iAPIResponseObject.postProcess();
            }
        } catch (Exception e) {
            // Catching Exception here covers both malformed JSON and a NullPointerException from
            // calling postProcess on a null parse result; the caller sees null in both cases.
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

    public ProfilesUploadPhotoResponse cloneObject(boolean useDefaults) {
        return fromJson(toString(), useDefaults);
    }
}
