/*
 * Holds a page of similar-product tiles with a page key and the shared response data. postProcess
 * processes the common block and then every tile, so the page is normalised in one call.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

@SuppressWarnings("unused")
@Instrumented
public class GetSimilarProductsResponse extends IAPIResponseObject implements PostProcessable
{
    public CommonResponseData common;
    public List<TileInfoV2> similarProducts;
    public String pageKey;

    /**
     * With processResponse true, a failure inside any tile's postProcess is caught and the whole
     * result becomes null.
     */
    public static GetSimilarProductsResponse fromJson(String json,boolean processResponse)
    {
        try {
            GetSimilarProductsResponse response = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetSimilarProductsResponse.class);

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
     * Null when the JSON carried no common field.
     */
    @Override
    public IAPIObject commonResponseData()
    {
        return this.common;
    }


    @Override
    public void postProcess()
    {
        if(common != null)
        {
            common.postProcess();
        }

        // Skipped when the list is absent; an empty list does nothing.
        if(similarProducts != null )
        {
            for(TileInfoV2 tileInfo :similarProducts ){
                tileInfo.postProcess();
            }
        }
    }

    /**
     * Reparses the toString output and gives null on failure.
     */
    @Override
    public GetSimilarProductsResponse cloneObject(boolean processResponse)
    {
        return GetSimilarProductsResponse.fromJson(this.toString(), processResponse);
    }
}
