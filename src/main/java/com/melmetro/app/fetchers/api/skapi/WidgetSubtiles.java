/*
 * Groups a widgetId with its list of TileInfoV2 tiles. fromJson parses the JSON and may run
 * postProcess, which calls postProcess on every tile in list order, so tile post-processing
 * happens only when it is requested there or called later. cloneObject re-parses toString() output
 * the same way.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

/**
    @summary
        High level widget data
    @member widgetId
        The widgetId to which these tiles belong 
    @member tiles
        The array of tiles we want to show for this response
*/
@Instrumented
public class WidgetSubtiles extends IAPIObject implements PostProcessable {

    public String widgetId;
    public List<TileInfoV2> tiles;

    public WidgetSubtiles() {
    }

    public static WidgetSubtiles fromJson(String jsonString, boolean postProcess) {
        WidgetSubtiles result = null;

        try {
            result = GsonInstrumentation.fromJson(GsonUtils.gson, jsonString, WidgetSubtiles.class);
            if (postProcess) {
                result.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    public void postProcess() {
        // A missing tiles key leaves the list null, and it is skipped; an empty list makes no
        // calls. A null entry inside the array would throw here, which fromJson turns into a null
        // result.
        if (null != this.tiles) {
            for (TileInfoV2 arrayItem : this.tiles) {
                arrayItem.postProcess();
            }
        }
    }

    public WidgetSubtiles cloneObject(boolean performPostProcessing) {
        return WidgetSubtiles.fromJson(this.toString(), performPostProcessing);
    }
};
