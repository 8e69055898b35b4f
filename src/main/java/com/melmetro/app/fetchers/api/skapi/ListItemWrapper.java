/*
 * Wraps one list entry whose payload sits in one of three nested objects, tile, productScanInfo or
 * offerBundleInfo, next to an integer type. Parsing goes through the shared Gson instance, and
 * postProcess passes the call on to every payload that is present.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class ListItemWrapper extends IAPIObject implements PostProcessable {

    // Type of list-item.
    public Integer type;

    // Tile List-item.
    public TileInfoV2 tile;

    /**
     * Like tile, this payload stays null when the JSON lacks it.
     */
    public ProductScanInfo productScanInfo;

    public OfferBundleInfo offerBundleInfo;

    // Factory method that knows how to instantiate this class from JSON.
    public static ListItemWrapper fromJson(String jsonData,
            boolean needsPostProcess) {
        ListItemWrapper jsonObject = null;
        try {
            Gson gson = GsonUtils.gson;
            jsonObject = GsonInstrumentation.fromJson(gson, jsonData, ListItemWrapper.class);
            if (needsPostProcess) {
                jsonObject.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }

    // Post-process data after JSON parsing.
    @Override
    public void postProcess() {
        // The payloads are checked one by one rather than chosen by type, so an entry carrying
        // more than one nested object has each of them post-processed.
        if (tile != null) {
            tile.postProcess();
        }
        if (productScanInfo != null) {
            productScanInfo.postProcess();
        }
        if (offerBundleInfo != null) {
            offerBundleInfo.postProcess();
        }
    }

    @Override
    public ListItemWrapper cloneObject(boolean needsPostprocessing) {
        return fromJson(toString(), needsPostprocessing);
    }

}
