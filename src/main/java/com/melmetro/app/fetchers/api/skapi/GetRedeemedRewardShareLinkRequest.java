/*
 * Holds one string key for a request and builds instances from JSON through the shared
 * GsonUtils.gson parser.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

/**
 * This class represents a request object for the API getRedeemedRewardShareLink
 */
@SuppressWarnings("unused")
@Instrumented
public class GetRedeemedRewardShareLinkRequest extends IAPIObject implements PostProcessable
{
    public String entityKey;

    /**
     * Parses json and runs postProcess only when processResponse is true. Any exception from
     * either step is printed and turned into a null result, so callers must check for null.
     */
    public static GetRedeemedRewardShareLinkRequest fromJson(String json,boolean processResponse)
    {
        try {
            GetRedeemedRewardShareLinkRequest request = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetRedeemedRewardShareLinkRequest.class);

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
    {}

    /**
     * Copies by reparsing this.toString(), so the copy holds only what that string carries; a
     * failed parse gives null.
     */
    @Override
    public GetRedeemedRewardShareLinkRequest cloneObject(boolean processResponse)
    {
        return GetRedeemedRewardShareLinkRequest.fromJson(this.toString(), processResponse);
    }
}
