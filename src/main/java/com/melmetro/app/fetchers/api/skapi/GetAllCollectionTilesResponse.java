/*
 * Parses one page of collection tiles: the tile list, a total count, a page key, empty-state
 * header and message texts, a privacy flag and a common response block. For system responses,
 * postProcess normalises common, then each TileInfoV2, then defaults friendProfilePrivate to
 * false. commonResponseData exposes the common block, failures return null, and cloneObject parses
 * toString() again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

/**
 * API Fetch Java Object
 */
public class GetAllCollectionTilesResponse
    extends IAPIResponseObject
    implements PostProcessable {
    public List<TileInfoV2> allCollectionTiles;
    public Integer totalTiles;
    public String pageKey;
    public CommonResponseData common;
    public String emptyCellHeader;
    public String emptyCellMessage;
    public Boolean friendProfilePrivate;

    public static GetAllCollectionTilesResponse fromJson(final String json, final boolean isSystemResponse) {
        GetAllCollectionTilesResponse apiObject = null;

        try {
            apiObject = GsonUtils.gson.fromJson(json, GetAllCollectionTilesResponse.class);
            if (isSystemResponse) {
                apiObject.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            apiObject = null;
        }
        return apiObject;
    }

    /**
     * This returns the common field as is for the IAPIResponseObject contract, and it is null when
     * the JSON had no common block.
     */
    @Override
    public IAPIObject commonResponseData() {

        return common;
    }

    @Override
    public void postProcess() {
        if (common != null) {
            common.postProcess();
        }
        // A null tile in the list throws here; fromJson catches it and returns null instead of a
        // partly processed page.
        if (allCollectionTiles != null) {
            for (TileInfoV2 obj : allCollectionTiles) {
                obj.postProcess();
            }
        }
        // The false default is set only on the post-processing path; after fromJson with
        // isSystemResponse false, or cloneObject with isSystemObject false, this can still be
        // null, and unboxing it would then throw.
        if (friendProfilePrivate == null) {
            friendProfilePrivate = false;
        }
    }

    @Override
    public GetAllCollectionTilesResponse cloneObject(final boolean isSystemObject) {
        return GetAllCollectionTilesResponse.fromJson(this.toString(), isSystemObject);
    }
}
