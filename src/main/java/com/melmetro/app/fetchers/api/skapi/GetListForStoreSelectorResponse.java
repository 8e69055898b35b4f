/*
 * Parses a page of store selector tiles together with common data, a next-page token, and an error
 * dialog header and body. postProcess forwards to common and to each tile in listTiles. The paging
 * token and dialog strings are left as parsed, null when missing. fromJson runs postProcess only
 * on request, and cloneObject copies through fromJson on the toString output.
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
public class GetListForStoreSelectorResponse extends IAPIResponseObject implements PostProcessable {
    public CommonResponseData common;

    @Override
    public IAPIObject commonResponseData() {
        return common;
    }

    // List of all tiles to populate
    public List<TileInfoV2> listTiles;

    // Token to provide to the server to get additional pages of results
    public String pageKey;

    public String errorDialogHeader;

    public String errorDialogBody;

    /**
     * Exceptions are swallowed after printing, so a null return is the only sign of failure.
     */
    public static GetListForStoreSelectorResponse fromJson(String jsonString, boolean postProcess) {
        try {
            GetListForStoreSelectorResponse ret = GsonInstrumentation.fromJson(GsonUtils.gson, jsonString, GetListForStoreSelectorResponse.class);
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
        if (this.common != null) {
            this.common.postProcess();
        }
        // A missing list is skipped rather than replaced with an empty one, so listTiles can still
        // be null afterwards.
        if (this.listTiles != null) {
            for (TileInfoV2 tmp : this.listTiles) {
                tmp.postProcess();
            }
        }

    }

    @Override
    public GetListForStoreSelectorResponse cloneObject(boolean cloneFields) {
        return fromJson(this.toString(), cloneFields);
    }
}
