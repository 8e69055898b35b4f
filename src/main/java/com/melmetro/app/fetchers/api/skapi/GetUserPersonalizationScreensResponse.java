/*
 * Models a response with a status, common response data, popular store details and a list of
 * screen names, read from JSON by the shared Gson instance. fromJson can run postProcess, which
 * hands work down to the common block and to each store detail. commonResponseData returns the
 * common block, and cloneObject copies the object by parsing its string form again.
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
public class GetUserPersonalizationScreensResponse
        extends IAPIResponseObject implements PostProcessable {

    /**
     * Boxed and never defaulted, so a missing status stays null.
     */
    public Integer status;
    public CommonResponseData common;
    public List<FirstUsePopularStoreDetail> popularStoreDetails;
    /**
     * Plain strings, so post-processing skips this list.
     */
    public List<String> personalizationScreens;

    /**
     * Exceptions are printed and turned into a null return.
     */
    public static GetUserPersonalizationScreensResponse fromJson(final String jsonString, final boolean postProcess) {
        GetUserPersonalizationScreensResponse jsonObject = null;
        try  {
            Gson gson = GsonUtils.gson;
            jsonObject = GsonInstrumentation.fromJson(gson, jsonString, GetUserPersonalizationScreensResponse.class) ;
            if (postProcess) {
                jsonObject.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    @Override
    public IAPIObject commonResponseData() {
        return this.common;
    }

    @Override
    public void postProcess() {
        if (this.common != null) {
            this.common.postProcess();
        }
        if (this.popularStoreDetails != null) {
            // A null element here throws, which fromJson turns into a null result.
            for (FirstUsePopularStoreDetail item : this.popularStoreDetails) {
                item.postProcess();
            }
        }
    }

    @Override
    public GetUserPersonalizationScreensResponse cloneObject(boolean postProcess) {
        return GetUserPersonalizationScreensResponse.fromJson(this.toString(), postProcess);
    }

}
