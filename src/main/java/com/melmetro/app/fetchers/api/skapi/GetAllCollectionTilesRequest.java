/*
 * Holds the inputs for a collection-tiles page request, a target user id and a previous page key,
 * mapped from JSON by Gson. fromJson returns null instead of throwing on bad input, and
 * cloneObject copies the request by parsing its toString() text again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

/**
 * API Fetch Java Object
 */
public class GetAllCollectionTilesRequest
    extends IAPIObject
    implements PostProcessable {
    public String targetUserId;
    public String previousPageKey;

    public static GetAllCollectionTilesRequest fromJson(final String json, final boolean isSystemResponse) {
        GetAllCollectionTilesRequest apiObject = null;

        try {
            apiObject = GsonUtils.gson.fromJson(json, GetAllCollectionTilesRequest.class);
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
     * Neither field gets a default, so a null targetUserId or previousPageKey stays null after
     * post-processing.
     */
    @Override
    public void postProcess() {
    }

    @Override
    public GetAllCollectionTilesRequest cloneObject(final boolean isSystemObject) {
        return GetAllCollectionTilesRequest.fromJson(this.toString(), isSystemObject);
    }
}
