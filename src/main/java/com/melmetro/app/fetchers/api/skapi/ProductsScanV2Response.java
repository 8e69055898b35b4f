/*
 * Holds the reply to a product scan: chain name, status, kicks totals and texts, receipt-scan
 * availability flags, an updated location id, an updated offer tile and updated offer user data,
 * along with the common response block. postProcess passes the call on to whichever of the three
 * nested objects are present, then defaults the three availability flags to false.
 * commonResponseData hands the common block to the response base type.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class ProductsScanV2Response extends IAPIResponseObject implements PostProcessable {
    public String chainName;
    public CommonResponseData common;
    public Boolean isKickbateReceiptKicksAvailable;
    public Boolean isReceiptScanAvailable;
    public Boolean isRetailerReceiptKicksAvailable;
    public String partnerSkUrl;
    public Integer receiptKicksAvailable;
    public String receiptKicksAvailableText;
    public Integer status;
    public Integer totalKicksThisTrip;
    public Integer totalReceiptKicksAvailableForScannedItems;
    public String totalReceiptKicksAvailableForScannedItemsText;
    public String updatedLocationId;
    public TileInfoV2 updatedOfferTile;
    public OfferV3UserData updatedOfferUserData;

    public static ProductsScanV2Response fromJson(String str, boolean applyDefaultValues) {
        ProductsScanV2Response returnVal = null;
        try {
            returnVal = GsonInstrumentation.fromJson(GsonUtils.gson, str, ProductsScanV2Response.class);
            if (applyDefaultValues) {
                returnVal.postProcess();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Clearing the result here means that a parse which succeeded but whose postProcess
            // threw still returns null, rather than the half-defaulted object the other types in
            // this package return.
            returnVal = null;
        }
        return returnVal;
    }

    @Override
    public IAPIObject commonResponseData() {
        return this.common;
    }

    @Override
    public void postProcess() {
        if (common != null) {
            common.postProcess();
        }
        if (updatedOfferUserData != null) {
            updatedOfferUserData.postProcess();
        }
        if (updatedOfferTile != null) {
            updatedOfferTile.postProcess();
        }
        // These flags are set after the nested calls, so they are reached only if those calls
        // complete. For example, a throwing updatedOfferTile leaves them null, but fromJson then
        // discards the object anyway.
        if (isReceiptScanAvailable == null) {
            isReceiptScanAvailable = false;
        }
        if (isKickbateReceiptKicksAvailable == null) {
            isKickbateReceiptKicksAvailable = false;
        }
        if (isRetailerReceiptKicksAvailable == null) {
            isRetailerReceiptKicksAvailable = false;
        }
    }

    @Override
    public ProductsScanV2Response cloneObject(boolean applyDefaultValues) {
        return ProductsScanV2Response.fromJson(this.toString(), applyDefaultValues);
    }
}
