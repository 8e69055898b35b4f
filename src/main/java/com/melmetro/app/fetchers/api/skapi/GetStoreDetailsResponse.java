/*
 * Holds the store-details reply in public fields that Gson fills from JSON, then normalises it.
 * fromJson parses the text through GsonUtils.gson via GsonInstrumentation and, when asked, calls
 * postProcess. postProcess passes the call on to the common block, both tile lists, the large
 * promo tile and both affiliate configurations, and turns every absent Boolean flag into false.
 * cloneObject reuses the same parse path on toString output. Text and numeric fields are never
 * given defaults.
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
public class GetStoreDetailsResponse extends IAPIResponseObject implements PostProcessable {
    /**
     * Returned by commonResponseData. It is null when the JSON has no such block, and postProcess
     * allows for that.
     */
    public CommonResponseData common;

    public String locationName;

    public Double latitude;
    public Double longitude;
    public String address;

    public String chainId;
    public String chainLogoImageUrl;
    public String locationId;

    public TileInfoV2 largePromoTileInfo;
    public List<TileInfoV2> promoTiles;
    public List<TileInfoV2> tiles;

    /**
     * Boxed so Gson can leave it null when the key is absent. postProcess replaces null with
     * false, so after post-processing this flag and every other Boolean here is non-null.
     */
    public Boolean scannedToday;

    public Boolean walkedInToday;

    public String purchasesKicksAvailable;
    public String walkinBubbleSkLink;
    public String scanBubbleSkLink;
    /**
     * postProcess gives the Integer counts no default. A missing count stays null, and unboxing it
     * into an int throws NullPointerException.
     */
    public Integer walkinCoinsAvailable;
    public Integer scanCoinsAvailable;

    public String productReceiptKickAmountText;

    public String retailerReceiptKickAmountText;
    public Boolean userReachedReceiptScanLimit;
    public String receiptKicksAvailable;
    public String receiptsTooltip;
    public Integer userWalkinCount;
    public Integer daysUntilNextWalkin;
    public Integer userScanCount;
    public String receiptBubbleSkLink;
    public String onlineStoreCategoryKicksTitle;
    public String onlineStoreAwardBackgroundColorRgb;
    public Boolean bonusWalkinKicksAvailable;

    public Boolean hasBnc;
    public String linkedCardStrikePrice;
    public Boolean linkedCardPriceHighlight;
    public String bncBubbleSkLink;
    public Boolean expiredKickbatesOnly;
    public Integer coinsGrantedToday;
    public Integer totalWalkinCoins;
    public Integer totalScanCoins;
    public Boolean isVisaOnly;
    public Boolean hasReceiptKicks;

    public String impressionId;

    public String onlineStoreWebUrl;
    public String onlineStoreMerchantId;
    public Boolean onlineStoreClickKickCompleted;
    public Integer onlineStoreClickKickDaysUntilNext;
    public Boolean onlineStoreClickKickTodayCompleted;
    public Integer onlineStoreClickKickAmount;
    public Boolean onlineStoreClickedOnlineOfferToday;
    public String onlineStoreStrikePrice;
    public Integer onlineStoreTotalAvailableOnlineOfferKicks;
    public Boolean onlineStoreEnablePriceHighlight;
    public String onlineStorePriceHighlightFlagText;
    public Boolean isPromoUnitUnpaid;
    public Boolean hasCpgOffers;

    public String onlineStorePurchaseKickAmountText;

    /**
     * Two objects of the same type, decoded from separate JSON keys. postProcess handles each on
     * its own and skips whichever one is null.
     */
    public MCommerceAffiliateDisplayConfiguration affiliateDisplayConfiguration;
    public MCommerceAffiliateDisplayConfiguration mcommerceAffiliateDisplayConfiguration;

	@Override
	public IAPIObject commonResponseData() {
		return this.common;
	}
	
	@Override
	public void postProcess() {
		if (this.common != null) this.common.postProcess();
		if (this.promoTiles != null) {
			for (TileInfoV2 tile : this.promoTiles) {
				tile.postProcess();
			}
		}
		
		// Example: if the reply has no scannedToday, Gson leaves the field null and this line sets
		// it to false. A reply carrying true keeps true.
		if (this.scannedToday == null) this.scannedToday = false;
		if (this.walkedInToday == null) this.walkedInToday = false;

		if (this.tiles != null) {
			for (TileInfoV2 tile : this.tiles) {
				tile.postProcess();
			}
		}

		if (this.hasBnc == null) this.hasBnc = false;

		if (this.largePromoTileInfo != null) this.largePromoTileInfo.postProcess();

		if (this.isVisaOnly == null) this.isVisaOnly = false;

		if (this.hasReceiptKicks == null) this.hasReceiptKicks = false;
		if (this.userReachedReceiptScanLimit == null) this.userReachedReceiptScanLimit = false;
		if (this.expiredKickbatesOnly == null) this.expiredKickbatesOnly = false;

		if (this.onlineStoreClickKickCompleted == null) this.onlineStoreClickKickCompleted = false;
		if (this.onlineStoreClickKickTodayCompleted == null) this.onlineStoreClickKickTodayCompleted = false;

		if (this.onlineStoreClickedOnlineOfferToday == null) this.onlineStoreClickedOnlineOfferToday = false;

		if (this.isPromoUnitUnpaid == null) this.isPromoUnitUnpaid = false;
		if (this.hasCpgOffers == null) this.hasCpgOffers = false;

		if (this.affiliateDisplayConfiguration != null) this.affiliateDisplayConfiguration.postProcess();
		if (this.mcommerceAffiliateDisplayConfiguration != null) this.mcommerceAffiliateDisplayConfiguration.postProcess();

		if (this.bonusWalkinKicksAvailable == null) this.bonusWalkinKicksAvailable = false;
		if (this.onlineStoreEnablePriceHighlight == null) this.onlineStoreEnablePriceHighlight = false;
		if (this.linkedCardPriceHighlight == null) this.linkedCardPriceHighlight = false;

	}
	
	@Override
	public GetStoreDetailsResponse cloneObject(boolean postProcess) {
    	// The copy is made by parsing text. If toString does not return JSON that Gson can read
    	// back, the catch in fromJson makes the clone null.
    	return GetStoreDetailsResponse.fromJson(this.toString(), postProcess);
	}

	public static GetStoreDetailsResponse fromJson(String json, boolean postProcess) {
    	GetStoreDetailsResponse response = null;
    	try {
			// Gson returns null for empty input. With postProcess true the next call then throws
			// and the catch returns null; with false, null is returned directly.
			response = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetStoreDetailsResponse.class);
	    	if (postProcess == true) {
	    		response.postProcess();
	    	}
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    		return null;
    	}

    	return response;
	}
}
