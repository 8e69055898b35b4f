package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

/**
 * Detail view of one receipt: timestamps, store, status, totals, items and images.
 */
@Instrumented
public class GetKicksActivityReceiptDetailsResponse extends IAPIResponseObject implements PostProcessable {
    public CommonResponseData common;

    @Override
    public IAPIObject commonResponseData() {
        return common;
    }

    // Timestamp that receipt was submitted
    public Long submissionTimestamp;

    // Timestamp that receipt was purchased
    public Long purchaseTimestamp;

    // Name of store associated with receipt
    public String storeName;

    // String describing the status of the receipt
    public String statusText;

    // Status of the receipt
    public Integer receiptStatus;

    /**
     * Both the numeric totalKicks and the preformatted totalKicksString are kept; nothing here
     * derives one from the other.
     */
    public Integer totalKicks;

    public String totalKicksString;

    // Total receipt amount
    public String receiptTotal;

    // List of items on the receipt
    public List<TileInfoV2> receiptItemDetails;

    // List of receipt images associated with the receipt
    public List<ReceiptImageItem> receiptImages;

    // Link for viewing the associated store
    public String storeSkLink;

    // Whether this is an e-receipt
    public Boolean isPelmeDor;

    // Timestamp that receipt was processed
    public Long processedTimestamp;

    public static GetKicksActivityReceiptDetailsResponse fromJson(String jsonString, boolean postProcess) {
        try {
            // Any exception, including a bad field type, makes this return null.
            GetKicksActivityReceiptDetailsResponse ret = GsonInstrumentation.fromJson(GsonUtils.gson, jsonString, GetKicksActivityReceiptDetailsResponse.class);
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
        // Items and images are each optional; a null element in either list throws out of
        // postProcess.
        if (this.receiptItemDetails != null) {
            for (TileInfoV2 tmp : this.receiptItemDetails) {
                tmp.postProcess();
            }
        }
        if (this.receiptImages != null) {
            for (ReceiptImageItem tmp : this.receiptImages) {
                tmp.postProcess();
            }
        }

        // Only isPelmeDor gets a default; the Long and Integer fields stay null when absent, so
        // unboxing them needs a check.
        if (this.isPelmeDor == null) {
            this.isPelmeDor = Boolean.FALSE;
        }
    }

    @Override
    public GetKicksActivityReceiptDetailsResponse cloneObject(boolean cloneFields) {
        // Without cloneFields the copy may still hold a null isPelmeDor.
        return fromJson(this.toString(), cloneFields);
    }
}
