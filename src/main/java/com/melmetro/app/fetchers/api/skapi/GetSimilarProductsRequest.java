/*
 * Carries chain, product, paging and coordinate parameters for a similar-products lookup, parsed
 * from JSON with no normalisation step.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@SuppressWarnings("unused")
@Instrumented
public class GetSimilarProductsRequest extends IAPIObject implements PostProcessable
{
    public String chainId;
    public String productId;
    public String previousPageKey;
    /**
     * Boxed so that missing coordinates stay null instead of 0.0.
     */
    public Double latitude;
    public Double longitude;

    /**
     * Failures are printed and returned as null, so callers must check the result.
     */
    public static GetSimilarProductsRequest fromJson(String json, boolean processResponse)
    {
        try {
            GetSimilarProductsRequest request = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetSimilarProductsRequest.class);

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
     * Copies via toString and fromJson, so it is null if that string does not parse back.
     */
    @Override
    public GetSimilarProductsRequest cloneObject(boolean processResponse)
    {
        return GetSimilarProductsRequest.fromJson(this.toString(), processResponse);
    }
}
