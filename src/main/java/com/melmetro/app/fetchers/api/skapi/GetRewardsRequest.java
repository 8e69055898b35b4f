/*
 * Carries paging and filter parameters for a rewards query, parsed from JSON; postProcess turns a
 * missing used flag into false.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

/**
 * This class represents a request object for the API getRewards
 */
@SuppressWarnings("unused")
@Instrumented
public class GetRewardsRequest extends IAPIObject implements PostProcessable
{
    /**
     * Boxed so that a value absent from the JSON stays null until postProcess runs; after
     * processing it is true or false.
     */
    public Boolean used;

    public String lastRewardId;

    public String previousPageKey;

    public String chainId;

    public Integer pageSize;

    public List<String> clientEntityKeys;

    public static GetRewardsRequest fromJson(String json, boolean processResponse) {
        try {
            GetRewardsRequest request = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetRewardsRequest.class);

            if(processResponse) {
                request.postProcess();
            }

            return request;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void postProcess()
    {
        // Only used gets a default; pageSize, chainId and the paging keys stay null when absent.
        // Example: parsing {} with processResponse true gives used=false and every other field
        // null.
        if (used == null)
        {
            used = false;
        }
    }

    @Override
    public GetRewardsRequest cloneObject(boolean processResponse)
    {
        return GetRewardsRequest.fromJson(this.toString(), processResponse);
    }
}
