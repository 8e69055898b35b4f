/*
 * Models one page of story tiles together with common response data and the key of the page, read
 * from JSON by the shared Gson instance. fromJson can run postProcess, which hands work down to
 * the common block and to each tile. commonResponseData returns the common block, and cloneObject
 * copies the object by parsing its string form again.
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
public class GetStoryTilesResponse
        extends IAPIResponseObject implements PostProcessable {

    public CommonResponseData common;
    public List<TileInfoV2> storyTiles;
    /**
     * Plain string that post-processing leaves alone, so it stays null when the JSON has no key.
     */
    public String pageKey;

    /**
     * Any exception is printed and becomes a null return.
     */
    public static GetStoryTilesResponse fromJson(final String jsonString, final boolean postProcess) {
        GetStoryTilesResponse jsonObject = null;
        try  {
            Gson gson = GsonUtils.gson;
            jsonObject = GsonInstrumentation.fromJson(gson, jsonString, GetStoryTilesResponse.class) ;
            if (postProcess) {
                jsonObject.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    @Override
    public IAPIObject commonResponseData() {
        return this.common;
    }

    @Override
    public void postProcess() {
        if (this.common != null) {
            this.common.postProcess();
        }
        if (this.storyTiles != null) {
            // A null tile in the list makes this call throw, and inside fromJson the whole page is
            // then returned as null.
            for (TileInfoV2 item : this.storyTiles) {
                item.postProcess();
            }
        }
    }

    @Override
    public GetStoryTilesResponse cloneObject(boolean postProcess) {
        return GetStoryTilesResponse.fromJson(this.toString(), postProcess);
    }

}
