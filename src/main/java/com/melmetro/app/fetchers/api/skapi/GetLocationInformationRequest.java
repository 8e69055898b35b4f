/*
 * Holds one boxed storeType for a location information request. It is read from JSON with Gson and
 * copied by re-parsing its toString output.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class GetLocationInformationRequest extends IAPIObject implements PostProcessable {


    /**
     * Not defaulted, so a body without the key leaves it null.
     */
    public Integer storeType;

    /**
     * Prints the trace and returns null on any parse failure.
     */
    public static GetLocationInformationRequest fromJson(String jsonString, boolean postProcess) {
        try {
            GetLocationInformationRequest ret = GsonInstrumentation.fromJson(GsonUtils.gson, jsonString, GetLocationInformationRequest.class);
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
     * Empty, so the postProcess flag of fromJson changes nothing.
     */
    @Override
    public void postProcess() {
    }

    @Override
    public GetLocationInformationRequest cloneObject(boolean cloneFields) {
        return fromJson(this.toString(), cloneFields);
    }
}
