/*
 * Carries paging, chain, location and coordinate parameters for fetching selectable receipt scan
 * items, parsed from JSON with no normalisation.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@SuppressWarnings("unused")
@Instrumented
public class GetSelectableReceiptScanItemsRequest extends IAPIObject implements PostProcessable
{
    public String previousPageKey;
    public String chainId;
    public String locationId;
    /**
     * Coordinates are boxed, so an omitted value stays null rather than 0.0.
     */
    public Double latitude;
    public Double longitude;

    /**
     * Prints the stack trace and returns null on any parse failure; processResponse has no effect
     * because postProcess is empty.
     */
    public static GetSelectableReceiptScanItemsRequest fromJson(String json, boolean processResponse)
    {
        try {
            GetSelectableReceiptScanItemsRequest request = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetSelectableReceiptScanItemsRequest.class);

            if(processResponse) {
                request.postProcess();
            }

            return request;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void postProcess()
    {}

    /**
     * Copies by reparsing this.toString(), and gives null if that fails.
     */
    @Override
    public GetSelectableReceiptScanItemsRequest cloneObject(boolean processResponse)
    {
        return GetSelectableReceiptScanItemsRequest.fromJson(this.toString(), processResponse);
    }
}
