/*
 * Models the online offers response: CommonResponseData, a page key, a chain id and name, a list
 * of TileInfoV2 tiles and a boxed count field. fromJson parses it with the shared Gson instance
 * and optionally post-processes it. That pass touches common and each tile but leaves the plain
 * string and number fields as parsed. commonResponseData exposes common as an IAPIObject, and
 * cloneObject copies by reparsing this object's toString() text.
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
public class GetOnlineOffersResponse extends IAPIResponseObject implements PostProcessable {
    public CommonResponseData common = null;

    public String pageKey = null;

    public String chainId = null;
    public String chainName = null;
    public List<TileInfoV2> onlineOfferTiles = null;

    /**
     * A boxed Integer, so a missing value reads as null rather than 0.
     */
    public Integer totalAvailableKicksForClickKicks = null;

    /**
     * Returns null on any exception, including one raised while post-processing a tile.
     */
    public static GetOnlineOffersResponse fromJson(String jsonString, boolean doPostProcessing) {
        GetOnlineOffersResponse result = null;
        try {
            Gson gson = GsonUtils.gson;
            result = gson instanceof Gson ? gson.fromJson(jsonString, GetOnlineOffersResponse.class) : GsonInstrumentation.fromJson(gson, jsonString, GetOnlineOffersResponse.class);
            if (doPostProcessing) {
                result.postProcess();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }


    public IAPIObject commonResponseData() {
        return common;
    }

    public void postProcess() {
        if (common != null) {
            common.postProcess();
        }

        // Tiles are processed in list order after common; an absent list is skipped.
        if (onlineOfferTiles != null) {
            for(TileInfoV2 val : onlineOfferTiles) {
                val.postProcess();
            }
        }
    }

    public GetOnlineOffersResponse cloneObject(boolean doPostProcessing) {
        return GetOnlineOffersResponse.fromJson(this.toString(), doPostProcessing);
    }
}
