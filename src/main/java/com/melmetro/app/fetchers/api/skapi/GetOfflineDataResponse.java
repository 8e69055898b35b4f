/*
 * Carries an offline data response: the CommonResponseData block and a list of OfflineDataEntity
 * items. After fromJson parses the text, postProcess runs when requested, on common first and then
 * on every entity in list order. commonResponseData exposes the common block as an IAPIObject, and
 * cloneObject copies by parsing this object's toString() text again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

@Instrumented
public class GetOfflineDataResponse extends IAPIResponseObject implements PostProcessable {
    public CommonResponseData common = null;

    public List<OfflineDataEntity> entities = null;

    /**
     * A null result means the text failed to parse or some nested postProcess threw; the cause is
     * only printed.
     */
    public static GetOfflineDataResponse fromJson(String jsonString, boolean doPostProcessing) {
        GetOfflineDataResponse result = null;
        try {
            Gson gson = GsonUtils.gson;
            result = gson instanceof Gson ? gson.fromJson(jsonString, GetOfflineDataResponse.class) : GsonInstrumentation.fromJson(gson, jsonString, GetOfflineDataResponse.class);
            if (doPostProcessing) {
                result.postProcess();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }


    public IAPIObject commonResponseData() {
        return common;
    }

    public void postProcess() {
        if (common != null) {
            common.postProcess();
        }

        // Skips the loop when the entities key was absent; an empty list simply makes no calls.
        if (entities != null) {
            for(OfflineDataEntity val : entities) {
                val.postProcess();
            }
        }
    }

    public GetOfflineDataResponse cloneObject(boolean doPostProcessing) {
        return GetOfflineDataResponse.fromJson(this.toString(), doPostProcessing);
    }
}
