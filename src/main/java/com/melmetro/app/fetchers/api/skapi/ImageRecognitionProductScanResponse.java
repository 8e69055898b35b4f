/*
 * Models the result of an image-based product scan: a status, a chain name, receipt kick counts
 * with display text, availability flags, common response data, a URL, an updated location id, and
 * updated offer user data and tile. fromJson can run postProcess, which hands work down to the
 * three nested objects that are present and then sets the three Boolean flags to false if they are
 * missing. commonResponseData returns the common block, and cloneObject copies the object by
 * parsing its string form again.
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
public class ImageRecognitionProductScanResponse
        extends IAPIResponseObject implements PostProcessable {

    public Integer status;
    public String chainName;
    /**
     * Integer counts are boxed and not defaulted, so a count the JSON leaves out stays null rather
     * than 0.
     */
    public Integer totalReceiptKicksAvailableForScannedItems;
    public String totalReceiptKicksAvailableForScannedItemsText;
    public Boolean isReceiptScanAvailable;
    public Boolean isKickbateReceiptKicksAvailable;
    public Boolean isRetailerReceiptKicksAvailable;
    public Integer receiptKicksAvailable;
    public String receiptKicksAvailableText;
    public Integer totalKicksThisTrip;
    public CommonResponseData common;
    public String partnerSkUrl;
    public String updatedLocationId;
    public OfferV3UserData updatedOfferUserData;
    public TileInfoV2 updatedOfferTile;

    /**
     * Any exception is printed and becomes a null return, so callers must check for null.
     */
    public static ImageRecognitionProductScanResponse fromJson(final String jsonString, final boolean postProcess) {
        ImageRecognitionProductScanResponse jsonObject = null;
        try  {
            Gson gson = GsonUtils.gson;
            jsonObject = GsonInstrumentation.fromJson(gson, jsonString, ImageRecognitionProductScanResponse.class) ;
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
        // The nested objects are processed first; the flag defaults after them touch only this
        // object's own fields, so swapping the two groups changes nothing.
        if (this.common != null) {
            this.common.postProcess();
        }
        if (this.updatedOfferUserData != null) {
            this.updatedOfferUserData.postProcess();
        }
        if (this.updatedOfferTile != null) {
            this.updatedOfferTile.postProcess();
        }
        // Only these three Booleans get defaults; status and the Integer counts are left as
        // parsed.
        if (this.isReceiptScanAvailable == null) { this.isReceiptScanAvailable = false; }
        if (this.isKickbateReceiptKicksAvailable == null) { this.isKickbateReceiptKicksAvailable = false; }
        if (this.isRetailerReceiptKicksAvailable == null) { this.isRetailerReceiptKicksAvailable = false; }
    }

    @Override
    public ImageRecognitionProductScanResponse cloneObject(boolean postProcess) {
        return ImageRecognitionProductScanResponse.fromJson(this.toString(), postProcess);
    }

}
