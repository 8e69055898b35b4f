/*
 * Request with a photo string, an integer squareOffsetX and a contentType, mapped to and from JSON
 * through the shared GsonUtils.gson. postProcess is empty, so fields absent from the JSON stay
 * null whether or not useDefaults is set. cloneObject is a parse of the toString output.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class ProfilesUploadPhotoRequest extends IAPIObject implements PostProcessable {

    public String photo;
    public Integer squareOffsetX;
    public String contentType;

    public static ProfilesUploadPhotoRequest fromJson(String json, boolean useDefaults) {
        ProfilesUploadPhotoRequest iAPIObject = null;
        try {
            // The instanceof test routes a Gson instance through New Relic's GsonInstrumentation
            // wrapper; any other value parses through its own fromJson.
            iAPIObject = !(GsonUtils.gson instanceof Gson) ? GsonUtils.gson.fromJson(json, ProfilesUploadPhotoRequest.class) : GsonInstrumentation.fromJson(GsonUtils.gson, json, ProfilesUploadPhotoRequest.class);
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

    public ProfilesUploadPhotoRequest cloneObject(boolean useDefaults) {
        return fromJson(toString(), useDefaults);
    }
}
