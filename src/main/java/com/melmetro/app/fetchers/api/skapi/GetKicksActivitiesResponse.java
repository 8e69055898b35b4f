/*
 * Parses one page of kicks activities: common data, a list of activity tiles, the token for the
 * next page, and a waitingForPopulation flag. fromJson reads it with Gson and, when asked, runs
 * postProcess. postProcess forwards to common and to each tile, then fills in the flag.
 * cloneObject copies via fromJson on the toString output.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

@Instrumented
public class GetKicksActivitiesResponse extends IAPIResponseObject implements PostProcessable {
    public CommonResponseData common;

    @Override
    public IAPIObject commonResponseData() {
        return common;
    }

    // List of activities the user has done to earn kicks
    public List<TileInfoV2> kicksActivities;

    // Token to provide to the server to get additional pages of results
    public String pageKey;

    public Boolean waitingForPopulation;

    /**
     * Any exception, including one from postProcess, ends in a printed trace and a null return.
     */
    public static GetKicksActivitiesResponse fromJson(String jsonString, boolean postProcess) {
        try {
            GetKicksActivitiesResponse ret = GsonInstrumentation.fromJson(GsonUtils.gson, jsonString, GetKicksActivitiesResponse.class);
            if (postProcess) {
                ret.postProcess();
            }
            return ret;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public void postProcess() {
        if (this.common != null) {
            this.common.postProcess();
        }
        if (this.kicksActivities != null) {
            for (TileInfoV2 tmp : this.kicksActivities) {
                tmp.postProcess();
            }
        }

        // A reply without waitingForPopulation reads as false after postProcess, so the field can
        // be unboxed. If postProcess was skipped, the field may still be null.
        if (this.waitingForPopulation == null) {
            this.waitingForPopulation = Boolean.FALSE;
        }
    }

    @Override
    public GetKicksActivitiesResponse cloneObject(boolean cloneFields) {
        return fromJson(this.toString(), cloneFields);
    }
}
