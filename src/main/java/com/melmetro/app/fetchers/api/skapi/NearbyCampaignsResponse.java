/*
 * Parses a response holding a list of campaigns and a common response block. postProcess processes
 * the common block first and then each campaign in list order. commonResponseData exposes the
 * common block through the IAPIResponseObject contract. fromJson drives the whole pass when asked,
 * returning null on any exception, including ones raised inside the nested processing.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

/**
 * NearbyCampaignsResponse
 * campaigns: (list of Campaign)
 * common: (CommonResponseData)
 */
@Instrumented
public class NearbyCampaignsResponse extends IAPIResponseObject implements PostProcessable {

    public List<Campaign> campaigns;
    public CommonResponseData common;

    @Override
    public void postProcess() {
        if (common != null) common.postProcess();
        // A missing campaigns key leaves the list null, so the loop is skipped rather than
        // iterated.
        if (campaigns != null) {
            for (Campaign campaign : campaigns) {
                campaign.postProcess();
            }
        }
    }

    @Override
    public IAPIObject commonResponseData() {
        // May return null when the response had no common block.
        return common;
    }

    public static NearbyCampaignsResponse fromJson(String str, boolean postProcess) {
        NearbyCampaignsResponse obj = null;
        try {
            obj = GsonInstrumentation.fromJson(GsonUtils.gson, str, NearbyCampaignsResponse.class);
            if (postProcess)
                obj.postProcess();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return obj;
    }

    @Override
    public NearbyCampaignsResponse cloneObject(boolean postProcess) {
        return fromJson(this.toString(), postProcess);
    }
}
