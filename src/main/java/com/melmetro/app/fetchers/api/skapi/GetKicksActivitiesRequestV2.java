/*
 * Has the same one-field request shape as GetKicksActivitiesRequest, a paging token read from JSON
 * with Gson. It is copied by parsing its own toString output again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class GetKicksActivitiesRequestV2 extends IAPIObject implements PostProcessable {


    // Token returned in responses for additional pages of results
    public String previousPageKey;

    /**
     * Returns null after printing the trace when anything in parsing throws.
     */
    public static GetKicksActivitiesRequestV2 fromJson(String jsonString, boolean postProcess) {
        try {
            GetKicksActivitiesRequestV2 ret = GsonInstrumentation.fromJson(GsonUtils.gson, jsonString, GetKicksActivitiesRequestV2.class);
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
     * Empty because previousPageKey needs no default, so passing true or false to fromJson gives
     * the same result.
     */
    @Override
    public void postProcess() {
    }

    @Override
    public GetKicksActivitiesRequestV2 cloneObject(boolean cloneFields) {
        return fromJson(this.toString(), cloneFields);
    }
}
