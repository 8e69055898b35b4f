/*
 * Models one feed tile from JSON with a wide, flat set of optional fields covering offers, scans,
 * videos, online stores, locations and tracking. Most of these fields are filled only by some tile
 * kinds. Construction sets three flags to false, and fromJson parses through the shared Gson
 * instance and can then run postProcess. postProcess defaults a fixed set of Boolean flags to
 * false, sets bonusAmountType to 0 and normalizes several nested objects. Other fields, including
 * numbers, strings and lists, stay null when their keys are absent, so readers must guard them.
 * cloneObject copies the tile by re-parsing its string form.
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
public class TileInfoV2 extends IAPIObject implements PostProcessable
{
	/**
	 * Marked nullable and not post-processed, so a tile with no ad has a null adInfo.
	 */
	@Nullable
	public AdInfo adInfo;
	public String title;
	public String subtitle;
	public String mainImageUrl;
	public String largeImageUrl;
	public String logoImageUrl;
	public String footerText;
	public String skLink;
	/**
	 * Boxed and never defaulted, so a missing amount is null, and unboxing it into an int throws
	 * NullPointerException.
	 */
	public Integer kickAmount;
	public String kickAmountText;
	public Integer scanKickAmount;
	public Integer numScans;
	public String impressionId;
	public String instantBonusId;
	public Boolean isSaved;
	public Integer quantity;
	public String brandName;
	public Integer dataPos;
	public String trackingUrl;
	public EntityToken token;
	public Integer section;
	public Long refreshTimestamp;
	public Long globalSaveCount;
	public String flagText;
	public String flagTextColor;
	public String flagBackgroundColor;
	// aggregate tiles: the items they show
	public List<ScanItem> scanItems;
	public List<LikeItem> likeItems;
	public List<DealItem> dealItems;
	public String userListId;
	public Boolean expiredKickbatesOnly;
	public String postScanImageUrl;
	public String postScanTrackingUrl;
	public String completedText;
	public String teaserText;
	public Boolean isExpired;
	public String expiredText;
	public String priority;
	public String imageRecScanDescriptionText;
	public String imageRecScanTokenId;
	public String imageRecScanThumbnailImageUrl;
	public String imageRecScanLargeImageUrl;
	public Boolean isDisabled;
	public String productId;
	public String originalPrice;
	public String currentPrice;
	public String dealId;
	public ViewabilityTrackingDetails viewabilityTrackingDetails;
	public String taxonomyNodeId;
	public String displayTaxonomyNodeId;
	public String headerText;
	public String descriptionText;
	public String descriptionHtml;
	public Integer challengeType;
	public Integer layoutVersion;
	public Integer imageRecScanKicks;
	public String userId;
	public String profileImageUrl;
	public Integer receiptScanKicks;
	public Boolean scanCompleted;
	public Integer missionBonusKicks;
	public Integer totalNumMissionItems;
	public Boolean receiptScanCompleted;
	public String productHierarchyId;
	public Boolean imageRecScanCompleted;
	public Boolean isSpecial;
	public Boolean displayBackgroundImage;
	public String backgroundColor;
	public String primaryBackgroundColor;
	public Integer height;
	public Integer baseReceiptKicks;
	public Integer bonusReceiptKicks;
	public Boolean hasWalkinBonus;
	public Integer countdownBonusWalkinKicks;
	public String retailerReceiptKickAmountText;
	public String receiptKickAmountText;
	public String productReceiptKickAmountText;
	public String purchaseKickAmountText;
	public Integer type;
	public String melmetroAffiliateBarcode;
	public String melmetroAffiliateBarcodeImageUrl;
	public MCommerceAffiliateDisplayConfiguration mcommerceAffiliateDisplayConfiguration;
	public String sharingSkLink;
	/**
	 * The availability and expiration times are boxed Longs in milliseconds with no default;
	 * postProcess leaves them null when absent.
	 */
	public Long availabilityTimestampMs;
	public Long expirationTimestampMs;
	public Integer minimumPurchaseRequirement;
	public Integer minimumAgeForKicks;
	public Boolean bonusWalkinKicksAvailable;
	public Integer videoKicks;
	public String onlineOfferMerchantUrl;
	@Nullable
	public String productFamilyId;
	public String logoImageInfo;
	public String videoId;
	public String videoDescriptionText;
	public String videoThumbnailImageUrl;
	public Boolean linkedCardPriceHighlight;
	public String linkedCardStrikePrice;
	public Integer videoUrlType;
	public String videoUrl;
	public Boolean hasCollectedInstantBonus;
	public String onlineStoreStrikePrice;
	public String onlineStoreMerchantId;
	public String onlineStoreDescription;
	public Boolean onlineStoreClickKickCompleted;
	public Integer onlineStoreClickKickAmount;
	public Integer onlineStoreClickKickDaysUntilNext;
	public String onlineStorePurchaseKickAmountText;
	public String onlineStoreAwardBackgroundColorRgb;
	public Boolean onlineStoreEnablePriceHighlight;
	public String onlineStorePriceHighlightFlagText;
	public String buttonTitle;
	public String buttonSkLink;
	/**
	 * A Double multiplier, unlike the Integer kick values, and it has no default.
	 */
	public Double countdownBonusScanMultiplier;
	public Integer walkinKickAmount;
	public Integer countdownBonusType;
	public Integer kicksActivityType;
	public Boolean programmaticVideoCompleted;
	public String programmaticVideoRequestId;
	public Boolean onlineStoreClickKickTodayCompleted;
	public Long occurrenceTimestampMs;
	public Boolean isQuantityAwardingIntro;
	public String surveyId;
	public Integer surveyTileStatus;
	@Nullable
	public String shelfImageRecScanAdId;
	@Nullable
	public Boolean shelfImageRecScanCompleted;
	@Nullable
	public Integer shelfImageRecScanKicks;
	public Double longitude;
	public String retailerCategoryId;
	public String districtId;
	public Double latitude;
	public String chainId;
	public String chainName;
	public String chainImageUrl;
	public Integer onlineOfferClickKickAmount;
	public Boolean onlineOfferClickKickCompleted;
	public String primaryTextColor;
	public String secondaryTextColor;
	public String friendName;
	// Read by the store, deal and promo tiles.
	public String bncKickText;
	public String foldedImageUrl;
	public Integer numDeals;
	public String giftImageUrl;
	/**
	 * Declared as a concrete ArrayList, so Gson builds an ArrayList for this field directly.
	 */
	public java.util.ArrayList<String> chainImageUrls;
	public Integer numLikes;
	public String giftDollarValue;
	public String foldedText;
	public String friendImageUrl;
	public Integer tileGroupType;
	public Boolean isForDiscoverQuickKick;
	public List<String> barcodes;
	public Integer verticalPadding;
	public Integer widgetType;
	public String widgetId;
	public String promoUnitId;
	public List<String> offerBundleIds;
	public Boolean isOfferBundle;
	public Boolean isRetailerReceipt;
	public String feedImageUrl;
	public String feedImageInfo;
	public Integer featuredContentType;
	public String storyCardId;
	public ViewabilityTrackingDetails videoViewabilityTrackingDetails;
	public ViewabilityTrackingDetails scanDetailViewabilityTrackingDetails;
	public ViewabilityTrackingDetails scanPostRewardOverlayViewabilityTrackingDetails;
	public List<String> locationIds;
	public String locationId;
	public Boolean isMcomm;
	public Integer daysUntilExpiration;
	public List<String> largeImageUrls;
	public Integer lookbookTileImageSize;
	public String scanMissionId;
	public List<String> productFamilyIds;
	public Boolean isExpanded;
	@Nullable
	public Integer kickRateMinimum;
	@Nullable
	public Integer kickRateMaximum;
	@Nullable
	public Integer kickRateDenominator;
	public String shopperIdBarcode;
	public String shopperIdBarcodeImageUrl;
	@Nullable
	public String quizId;
	public Integer onlineStoreTotalAvailableOnlineOfferKicks;
	public Integer bonusAmountType;
	public String onlineOfferPurchaseKickAmountText;
	public Boolean isSavedNewLookbook;
	// Set on store and offer tiles whose e-receipts earn kicks once the e-mail account is linked.
	public Boolean hasPelmedorKicks;

	/**
	 * Gson creates objects through a no-args constructor when one exists, so these three flags
	 * start as false and stay so when the JSON lacks their keys. postProcess does not touch them,
	 * so this constructor is their only default.
	 */
	public TileInfoV2() {
		isForDiscoverQuickKick = false;
		isSavedNewLookbook = false;
		isQuantityAwardingIntro = false;
	}

	@Nullable
	public static TileInfoV2 fromJson(String jsonData, boolean runPostProcessing)
	{
		try {
			TileInfoV2 parsed_log = GsonInstrumentation.fromJson(GsonUtils.gson, jsonData, TileInfoV2.class);
			if(runPostProcessing) {
				parsed_log.postProcess();
			}
			return parsed_log;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns false when videoId is null; the string "0" counts as unset.
	 */
	public Boolean isVideoIdSet() {
		// For example, null gives false, "0" gives false and "12" gives true. The method never
		// returns null even though its return type is boxed.
		if(videoId != null && !videoId.equals("0")) {
			return true;
		}
		return false;
	}

	@Override
	public void postProcess()
	{
		// Defaulting to false lets readers unbox these flags without a null check. Flags not
		// handled here, such as expiredKickbatesOnly, shelfImageRecScanCompleted and
		// hasPelmedorKicks, can still be null.
		if(isSaved == null) {
			isSaved = false;
		}
		if(isExpired == null) {
			isExpired = false;
		}
		// Nested objects are normalized only when present; a missing viewabilityTrackingDetails
		// stays null rather than being created.
		if(viewabilityTrackingDetails != null) {
			viewabilityTrackingDetails.postProcess();
		}
		if(isDisabled == null) {
			isDisabled = false;
		}
		if(token != null) {
			token.postProcess();
		}
		if(scanCompleted == null) {
			scanCompleted = false;
		}
		if(receiptScanCompleted == null) {
			receiptScanCompleted = false;
		}
		if(imageRecScanCompleted == null) {
			imageRecScanCompleted = false;
		}
		if(isSpecial == null) {
			isSpecial = false;
		}
		if(displayBackgroundImage == null) {
			displayBackgroundImage = false;
		}
		if(hasWalkinBonus == null) {
			hasWalkinBonus = false;
		}
		if(mcommerceAffiliateDisplayConfiguration != null) {
			mcommerceAffiliateDisplayConfiguration.postProcess();
		}
		if(bonusWalkinKicksAvailable == null) {
			bonusWalkinKicksAvailable = false;
		}
		if(linkedCardPriceHighlight == null) {
			linkedCardPriceHighlight = false;
		}
		if(onlineStoreClickKickCompleted == null) {
			onlineStoreClickKickCompleted = false;
		}
		if(onlineStoreClickKickTodayCompleted == null) {
			onlineStoreClickKickTodayCompleted = false;
		}
		if(onlineStoreEnablePriceHighlight == null) {
			onlineStoreEnablePriceHighlight = false;
		}
		if(onlineOfferClickKickCompleted == null) {
			onlineOfferClickKickCompleted = false;
		}
		if(hasCollectedInstantBonus == null) {
			hasCollectedInstantBonus = false;
		}
		if(programmaticVideoCompleted == null) {
			programmaticVideoCompleted = false;
		}
		if(isOfferBundle == null) {
			isOfferBundle = false;
		}
		if(isRetailerReceipt == null) {
			isRetailerReceipt = false;
		}
		// The three extra viewability blocks, for video, scan detail and the post-reward overlay,
		// are handled the same way, each behind its own null check.
		if(videoViewabilityTrackingDetails != null) {
			videoViewabilityTrackingDetails.postProcess();
		}
		if(scanDetailViewabilityTrackingDetails != null) {
			scanDetailViewabilityTrackingDetails.postProcess();
		}
		if(scanPostRewardOverlayViewabilityTrackingDetails != null) {
			scanPostRewardOverlayViewabilityTrackingDetails.postProcess();
		}
		if(isMcomm == null) {
			isMcomm = false;
		}
		if(isExpanded == null) {
			isExpanded = false;
		}
		// This is the only numeric field given a default: a missing bonusAmountType becomes 0,
		// unlike kickAmount and the other counts.
		if(bonusAmountType == null) {
			bonusAmountType = 0;
		}
	}

	@Override
	public TileInfoV2 cloneObject(boolean runPostProcessing)
	{
		// Copies the tile by serializing it to a string and parsing it back, so it depends on the
		// inherited toString() producing JSON this class accepts. A parse failure gives null
		// instead of a copy.
		return fromJson(toString(), runPostProcessing);
	}
}
