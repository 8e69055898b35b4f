/*
 * Holds the scan tiles for one chain and location together with the shared response data. fromJson
 * parses the reply through GsonUtils.gson and, when asked, calls postProcess. postProcess handles
 * the common block first and then each tile in list order, so a single call normalises the whole
 * tree.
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
 * This class represents a response object for the API getScansForLocation
 */
@SuppressWarnings("unused")
@Instrumented
public class GetScansForLocationV2Response extends IAPIResponseObject implements PostProcessable
{
    public String chainId;

    public String locationId;

    public List<TileInfoV2> scanTiles;

    public CommonResponseData common;

    public String chainName;

    public static GetScansForLocationV2Response fromJson(String json,boolean processResponse)
    {
        try {
            GetScansForLocationV2Response response = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetScansForLocationV2Response.class);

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

        // Guarded because the tiles list may be absent. An exception from one tile stops the loop,
        // and when this is reached through fromJson it makes the result null.
        if(scanTiles != null)
        {
            for(TileInfoV2 tileInfo : scanTiles)
            {
                tileInfo.postProcess();
            }
        }
    }

    /**
     * The copy is processed again only if processResponse is true, even when this object was
     * already processed.
     */
    @Override
    public GetScansForLocationV2Response cloneObject(boolean processResponse)
    {
        return GetScansForLocationV2Response.fromJson(this.toString(), processResponse);
    }
}
