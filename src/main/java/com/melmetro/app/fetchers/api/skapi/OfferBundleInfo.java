package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

/**
 * OfferBundleInfo
 * offerBundleId
 * productScanInfos: (list of ProductScanInfo)
 * bonusReceiptKicks: (Optional, number) Bonus reward specified for the receipt in kicks.
 * currentlyClaimable: (boolean) defaults to false
 * chainIds: (list of string)
 * title: (String) Offer title
 * subtitle: (String) Offer subtitle
 * mainImageUrl: (String) URL of the main image
 * largeImageUrl: (String) URL of the large image
 * additionalDetails: (String)
 * taxonomyNodeId
 * sumProductReceiptKicks
 */
@Instrumented
public class OfferBundleInfo extends IAPIObject implements PostProcessable {

    public String offerBundleId;
    public List<ProductScanInfo> productScanInfos;
    /**
     * bonusReceiptKicks and sumProductReceiptKicks are never defaulted, so they may be null. Only
     * currentlyClaimable gets a default.
     */
    public Integer bonusReceiptKicks;
    public Boolean currentlyClaimable;
    public List<String> chainIds;
    public String title;
    public String subtitle;
    public String mainImageUrl;
    public String largeImageUrl;
    public String additionalDetails;
    public String taxonomyNodeId;
    public Integer sumProductReceiptKicks;

    /**
     * Nested scan infos are processed first, then currentlyClaimable is forced to non-null. After
     * this step callers may unbox it safely.
     */
    @Override
    public void postProcess() {
        if (productScanInfos != null)
            for (ProductScanInfo obj : productScanInfos) {
                obj.postProcess();
            }
        // Absent means false, as the class comment states. Without this line an unboxing of
        // currentlyClaimable would throw.
        if (currentlyClaimable == null) 
        	currentlyClaimable = false;
    }

    /**
     * Defaults such as currentlyClaimable=false apply only when postProcess is true. Otherwise the
     * field may remain null. Failure returns null.
     */
    public static OfferBundleInfo fromJson(String str, boolean postProcess) {
        OfferBundleInfo obj = null;
        try {
            obj = GsonInstrumentation.fromJson(GsonUtils.gson, str, OfferBundleInfo.class);
            if (postProcess)
                obj.postProcess();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return obj;
    }

    /**
     * The clone is rebuilt through toString() and fromJson, returning null on parse failure.
     */
    @Override
    public OfferBundleInfo cloneObject(boolean postProcess) {
        return fromJson(this.toString(), postProcess);
    }
}
