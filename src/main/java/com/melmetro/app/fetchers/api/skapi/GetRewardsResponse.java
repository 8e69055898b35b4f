/*
 * Holds one page of redeemed rewards with a page key, a count and the shared response data.
 * postProcess walks the common block and then each reward entry, so one call normalises the nested
 * objects.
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
 * This class represents a response object for the API getRewards
 */
@SuppressWarnings("unused")
@Instrumented
public class GetRewardsResponse extends IAPIResponseObject implements PostProcessable
{
    public String pageKey;

    public Integer numRewards;

    public CommonResponseData common;

    public List<RedeemedRewardInfo> redeemedRewardInfos;

    /**
     * Returns null instead of throwing when parsing or processing fails, including a failure
     * inside any reward's postProcess.
     */
    public static GetRewardsResponse fromJson(String json,boolean processResponse)
    {
        try {
            GetRewardsResponse response = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetRewardsResponse.class);

            if(processResponse) {
                response.postProcess();
            }

            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public IAPIObject commonResponseData()
    {
        return this.common;
    }

    @Override
    public void postProcess()
    {
        if (common != null)
        {
            common.postProcess();
        }

        // The list is skipped when the JSON omits it; an empty list runs the loop zero times.
        if(redeemedRewardInfos != null  ){
            for(RedeemedRewardInfo redeemedRewardInfo:redeemedRewardInfos){
                redeemedRewardInfo.postProcess();
            }
        }
    }

    /**
     * Copies through toString and fromJson, so processResponse decides whether the copy's nested
     * entries are processed again.
     */
    @Override
    public GetRewardsResponse cloneObject(boolean processResponse)
    {
        return GetRewardsResponse.fromJson(this.toString(), processResponse);
    }
}
