package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

/**
 * Item with a link, an image and a key for finding its Offer; all fields may be null after
 * parsing.
 */
@Instrumented
public class LikeItem extends IAPIObject implements PostProcessable {

    // SKLink
    public String skLink;

    // Image Url for the item.
    public String imageUrl;

    // Offer cache key to look up the Offer object.
    public String offerCacheKey;

    // Factory method that knows how to instantiate this class from JSON.
    public static LikeItem fromJson(String jsonData,
                                      boolean needsPostProcess) {
        LikeItem jsonObject = null;
        try {
            Gson gson = GsonUtils.gson;
            jsonObject = GsonInstrumentation.fromJson(gson, jsonData, LikeItem.class);
            if (needsPostProcess) {
                // Fails with a caught exception when the input yields no object, so the method
                // returns null.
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

    }

    @Override
    public LikeItem cloneObject(boolean needsPostprocessing) {
        // Deep copy through JSON; any parse failure yields null instead of throwing.
        return fromJson(toString(), needsPostprocessing);
    }

}
