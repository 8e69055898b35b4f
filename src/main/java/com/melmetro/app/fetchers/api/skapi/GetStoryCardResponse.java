/*
 * Models a response with common response data and one story card tile, read from JSON by the
 * shared Gson instance. fromJson can run postProcess, which hands work down to whichever of the
 * two nested objects is present. commonResponseData returns the common block, and cloneObject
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

@Instrumented
public class GetStoryCardResponse
        extends IAPIResponseObject implements PostProcessable {

    public CommonResponseData common;
    public TileInfoV2 storyCardTile;

    /**
     * Any exception is printed and becomes a null return, so callers check for null instead of
     * catching.
     */
    public static GetStoryCardResponse fromJson(final String jsonString, final boolean postProcess) {
        GetStoryCardResponse jsonObject = null;
        try  {
            Gson gson = GsonUtils.gson;
            jsonObject = GsonInstrumentation.fromJson(gson, jsonString, GetStoryCardResponse.class) ;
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
        // An absent tile is skipped rather than defaulted, so storyCardTile can still be null
        // after post-processing.
        if (this.storyCardTile != null) {
            this.storyCardTile.postProcess();
        }
    }

    @Override
    public GetStoryCardResponse cloneObject(boolean postProcess) {
        return GetStoryCardResponse.fromJson(this.toString(), postProcess);
    }

}
