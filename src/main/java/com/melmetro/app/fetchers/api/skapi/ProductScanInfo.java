/*
 * Describes a product scan offer: its barcodes, chains, images and expiry, and the kicks and
 * completion state for each scan kind (barcode, receipt, image recognition, shelf image
 * recognition and video), plus three sets of viewability tracking details. fromJson parses it with
 * the shared Gson instance. postProcess defaults five completion and expiry flags to false and
 * passes the call on to whichever tracking details are present. The three shelf fields are
 * annotated Nullable and are not touched by postProcess, so they stay null when absent, even after
 * defaults are applied.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

import javax.annotation.Nullable;

@Instrumented
public class ProductScanInfo extends IAPIObject implements PostProcessable {
    public String additionalDetails;
    public Boolean barcodeScanCompleted;
    public Integer barcodeScanKicks;
    public List<String> barcodes;
    public String campaignId;
    public List<String> chainIds;
    public Double countdownBonusScanMultiplier;
    public String displayProductHierarchyId;
    public String displayTaxonomyNodeId;
    public Long expirationTimestamp;
    public Boolean imageRecognitionScanCompleted;
    public String imageRecognitionScanDescriptionText;
    public Integer imageRecognitionScanKicks;
    public String imageRecognitionScanLargeImageUrl;
    public String imageRecognitionScanThumbnailImageUrl;
    public String imageRecognitionScanTokenId;
    public Boolean isExpired;
    public String largeImageUrl;
    public Integer minimumAgeForKicks;
    public Integer minimumPurchaseRequirement;
    public List<String> offerBundleIds;
    public String postScanImageUrl;
    public String productCategory;
    public String productFamilyId;
    public String productHierarchyId;
    public Boolean receiptScanCompleted;
    public Integer receiptScanKicks;
    public String receiptScanKicksText;
    public ViewabilityTrackingDetails scanDetailViewabilityTrackingDetails;
    public ViewabilityTrackingDetails scanPostRewardOverlayViewabilityTrackingDetails;
    @Nullable
    public String shelfImageRecScanAdId;
    @Nullable
    public Boolean shelfImageRecScanCompleted;
    @Nullable
    public Integer shelfImageRecScanKicks;
    public String smallImageUrl;
    public String subtitle;
    public String taxonomyNodeId;
    public String title;
    public Boolean videoCompleted;
    public String videoDescriptionText;
    public Long videoId;
    public Integer videoKicks;
    public String videoThumbnailImageUrl;
    public String videoUrl;
    public Integer videoUrlType;
    public ViewabilityTrackingDetails viewabilityTrackingDetails;

    public static ProductScanInfo fromJson(String str, boolean applyDefaultValues) {
        ProductScanInfo returnVal = null;
        try {
            returnVal = GsonInstrumentation.fromJson(GsonUtils.gson, str, ProductScanInfo.class);
            if (applyDefaultValues) {
                returnVal.postProcess();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return returnVal;
    }

    @Override
    public void postProcess() {
        // Only Boolean flags are defaulted; the Integer kicks counts, the Double
        // countdownBonusScanMultiplier and the Long timestamps stay null when the JSON omits them.
        if (barcodeScanCompleted == null) {
            barcodeScanCompleted = false;
        }
        if (receiptScanCompleted == null) {
            receiptScanCompleted = false;
        }
        if (isExpired == null) {
            isExpired = false;
        }
        // The tracking calls sit between the flag defaults. If one of them throws inside fromJson,
        // barcodeScanCompleted, receiptScanCompleted and isExpired are already false, while
        // imageRecognitionScanCompleted and videoCompleted are still null on the returned object.
        if (viewabilityTrackingDetails != null) {
            viewabilityTrackingDetails.postProcess();
        }
        if (scanDetailViewabilityTrackingDetails != null) {
            scanDetailViewabilityTrackingDetails.postProcess();
        }
        if (scanPostRewardOverlayViewabilityTrackingDetails != null) {
            scanPostRewardOverlayViewabilityTrackingDetails.postProcess();
        }
        if (imageRecognitionScanCompleted == null) {
            imageRecognitionScanCompleted = false;
        }
        if (videoCompleted == null) {
            videoCompleted = false;
        }
    }

    /**
     * Makes a deep copy through toString and fromJson, so nested tracking details and lists are
     * rebuilt rather than shared, provided toString emits JSON.
     */
    @Override
    public ProductScanInfo cloneObject(boolean applyDefaultValues) {
        return ProductScanInfo.fromJson(this.toString(), applyDefaultValues);
    }
}
