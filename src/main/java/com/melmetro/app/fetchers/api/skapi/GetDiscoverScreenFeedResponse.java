/*
 * Holds the parsed discover-screen feed reply, which is a common block plus three lists of tiles
 * and subtiles. fromJson builds an instance through Gson and, when asked, runs postProcess.
 * postProcess passes the call down to common and then to every element of each list that is
 * present. cloneObject makes a copy by feeding this object's toString output back through
 * fromJson.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

@Instrumented
public class GetDiscoverScreenFeedResponse extends IAPIResponseObject implements PostProcessable {
    public CommonResponseData common;

    @Override
    public IAPIObject commonResponseData() {
        return common;
    }

    public List<TileInfoV2> tiles;

    public List<TileInfoV2> promoTiles;

    public List<WidgetSubtiles> subtiles;

    /**
     * Returns null instead of throwing when parsing or postProcess fails, after printing the stack
     * trace.
     */
    public static GetDiscoverScreenFeedResponse fromJson(String jsonString, boolean postProcess) {
        try {
            GetDiscoverScreenFeedResponse ret = GsonInstrumentation.fromJson(GsonUtils.gson, jsonString, GetDiscoverScreenFeedResponse.class);
            if (postProcess) {
                ret.postProcess();
            }
            return ret;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public void postProcess() {
        // Keys missing from the JSON leave these fields null, so each one is checked before
        // descending into it.
        if (this.common != null) {
            this.common.postProcess();
        }
        if (this.promoTiles != null) {
            for (TileInfoV2 tmp : this.promoTiles) {
                tmp.postProcess();
            }
        }

        if (this.tiles != null) {
            for (TileInfoV2 tmp : this.tiles) {
                tmp.postProcess();
            }
        }

        if (this.subtiles != null) {
            for (WidgetSubtiles tmp : this.subtiles) {
                tmp.postProcess();
            }
        }
    }

    @Override
    public GetDiscoverScreenFeedResponse cloneObject(boolean cloneFields) {
        return fromJson(this.toString(), cloneFields);
    }
}
