/*
 * Holds the reply, which has a string URL field and the shared common response data. It is parsed
 * from JSON, and postProcess passes processing on to the common block.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

/**
 * This class represents a response object for the API getRedeemedRewardShareLink
 */
@SuppressWarnings("unused")
@Instrumented
public class GetRedeemedRewardShareLinkResponse extends IAPIResponseObject implements PostProcessable
{
    public CommonResponseData common;

    public String skUrl;

    /**
     * With processResponse true, an exception thrown inside postProcess is also caught here, so
     * the whole result becomes null rather than a half-processed object.
     */
    public static GetRedeemedRewardShareLinkResponse fromJson(String json, boolean processResponse) {
        try {
            GetRedeemedRewardShareLinkResponse response = GsonInstrumentation.fromJson(GsonUtils.gson,  json, GetRedeemedRewardShareLinkResponse.class);

            if(processResponse) {
                response.postProcess();
            }

            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Exposes the common block to code that works on the IAPIResponseObject type; it is null when
     * the JSON had no common field.
     */
    @Override
    public IAPIObject commonResponseData()
    {
        return this.common;
    }

    @Override
    public void postProcess()
    {
        // The common field may be missing from the JSON, so it is processed only when present.
        if (common != null)
        {
            common.postProcess();
        }
    }

    @Override
    public GetRedeemedRewardShareLinkResponse cloneObject(boolean processResponse)
    {
        return GetRedeemedRewardShareLinkResponse.fromJson(this.toString(), processResponse);
    }
}
