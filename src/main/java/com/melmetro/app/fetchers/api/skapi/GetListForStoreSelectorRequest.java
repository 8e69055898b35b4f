/*
 * Carries a latitude, longitude and paging token for fetching the store selector list. fromJson
 * reads it with Gson, and cloneObject duplicates it by re-parsing the toString output.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class GetListForStoreSelectorRequest extends IAPIObject implements PostProcessable {


    /**
     * Both coordinates are boxed Doubles with no default, so either can be null after parsing.
     */
    public Double latitude;

    public Double longitude;

    // Token returned in responses for additional pages of results
    public String previousPageKey;

    /**
     * Failure prints the trace and yields null.
     */
    public static GetListForStoreSelectorRequest fromJson(String jsonString, boolean postProcess) {
        try {
            GetListForStoreSelectorRequest ret = GsonInstrumentation.fromJson(GsonUtils.gson, jsonString, GetListForStoreSelectorRequest.class);
            if (postProcess) {
                ret.postProcess();
            }
            return ret;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * No fields are defaulted here, so the postProcess flag of fromJson has no effect.
     */
    @Override
    public void postProcess() {
    }

    @Override
    public GetListForStoreSelectorRequest cloneObject(boolean cloneFields) {
        return fromJson(this.toString(), cloneFields);
    }
}
