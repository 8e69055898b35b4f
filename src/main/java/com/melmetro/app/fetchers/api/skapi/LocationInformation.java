package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

/*
 ** LocationInformation ** Contains the information about the locations belonging to a chain.
 */
@Instrumented
public class LocationInformation extends IAPIObject implements PostProcessable {

    // Chain Id of the location.
    public String chainId;

    // Chain image location.
    public String chainImageUrl;

    // Chain name.
    public String chainName;

    // the order in which this brand appears in the featured brands horizontal scroll
    public String featuredOrder;

    // Merchant ID for online store use
    public String onlineStoreMerchantId;

    // Web URL of the online store
    public String onlineStoreWebUrl;

    // Purchase Kick Amount
    public String onlineStorePurchaseKickAmountText;

    // Clicking Kick
    public Integer onlineStoreClickKickAmount;

    // Clicking Kick
    public Boolean onlineStoreClickKickCompleted;

    // Clicking Kick Today
    public Boolean onlineStoreClickKickTodayCompleted;

    // Days until the next clicking kick
    public Integer onlineStoreClickKickDaysUntilNext;

    // Strikeout price
    public String onlineStoreStrikePrice;

    // Total number of online offer kicks available
    public Integer onlineStoreTotalAvailableOnlineOfferKicks;

    /**
     * Kept as the raw string from the JSON; nothing here parses or checks it.
     */
    public String onlineStoreAwardBackgroundColorRgb;

    // Whether the price highlight is enabled
    public Boolean onlineStoreEnablePriceHighlight;

    // Flag text for the price highlight
    public String onlineStorePriceHighlightFlagText;

    // The formatted Kick amount string for a product receipt.
    public String productReceiptKickAmountText;

    // Affiliate display configuration sent down with the location information.
    public MCommerceAffiliateDisplayConfiguration mcommerceAffiliateDisplayConfiguration;

    // Retailer receipt kick amount text
    public String retailerReceiptKickAmountText;

    // Category Ids.
    public List<Long> categoryIds;

    // Factory method that knows how to instantiate this class from JSON.
    public static LocationInformation fromJson(String jsonData, boolean needsPostProcess) {
        // Null on any parse or post-process failure; callers must check before use.
        LocationInformation jsonObject = null;
        try {
            Gson gson = GsonUtils.gson;
            jsonObject = GsonInstrumentation.fromJson(gson, jsonData, LocationInformation.class);
            if (needsPostProcess) {
                // Post-processing guarantees non-null flags, so it should run before those
                // Booleans are unboxed.
                jsonObject.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }

    // Post-process data after JSON parsing.
    @Override
    public void postProcess() {
        // Missing flags become false so callers can unbox them without a NullPointerException.
        if (onlineStoreClickKickCompleted == null) {
            onlineStoreClickKickCompleted = false;
        }
        if (onlineStoreClickKickTodayCompleted == null) {
            onlineStoreClickKickTodayCompleted = false;
        }
        // The nested configuration is optional; it is only post-processed if present.
        if (mcommerceAffiliateDisplayConfiguration != null) {
            mcommerceAffiliateDisplayConfiguration.postProcess();
        }
        // Defaulted like the other flags; the Integer and String fields get no default and may
        // stay null.
        if (onlineStoreEnablePriceHighlight == null) {
            onlineStoreEnablePriceHighlight = false;
        }
    }

    @Override
    public LocationInformation cloneObject(boolean needsPostprocessing) {
        // Reparses the serialized form; with post-processing on, the clone's flags are non-null
        // too.
        return fromJson(toString(), needsPostprocessing);
    }

}
