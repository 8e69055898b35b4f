/*
 * Holds the paging inputs for a tile request: a previous page key, a cache key and a page size,
 * read from JSON by the shared Gson instance. cloneObject copies the object by parsing its string
 * form again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class GetStoryTilesRequest
        extends IAPIObject implements PostProcessable {

    public String previousPageKey;
    public String storyCacheKey;
    /**
     * Boxed, so a size missing from the JSON stays null instead of becoming zero.
     */
    public Integer pageSize;

    /**
     * Parse or post-process failures are printed and returned as null.
     */
    public static GetStoryTilesRequest fromJson(final String jsonString, final boolean postProcess) {
        GetStoryTilesRequest jsonObject = null;
        try  {
            Gson gson = GsonUtils.gson;
            jsonObject = GsonInstrumentation.fromJson(gson, jsonString, GetStoryTilesRequest.class) ;
            if (postProcess) {
                jsonObject.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Empty, so neither pageSize nor the keys get defaults; readers must allow for null.
     */
    @Override
    public void postProcess() {
    }

    @Override
    public GetStoryTilesRequest cloneObject(boolean postProcess) {
        return GetStoryTilesRequest.fromJson(this.toString(), postProcess);
    }

}
