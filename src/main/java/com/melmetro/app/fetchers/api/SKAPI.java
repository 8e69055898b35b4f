package com.melmetro.app.fetchers.api;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.skapi.*;
import com.melmetro.app.util.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * API objects that the code names as SKAPI.X and that do not stand as classes of their own in the
 * skapi folder. Written from their callers: the fields are the ones the code reads and writes, in
 * the same Gson-mapped form as the classes in the skapi folder (fromJson, postProcess and a clone
 * through JSON). Responses carry the common section like the skapi responses do.
 */
public class SKAPI {

	@Instrumented
	public static class AddShoppingListEntryRequest extends IAPIObject implements PostProcessable {
		public ShoppingListEntry entryToAdd;
		public ArrayList<String> modifications;
		public String name;
		public String shoppingListId;
		public String uuid;

		/** Returns null on malformed input; the exception is only printed. */
		public static AddShoppingListEntryRequest fromJson(String json, boolean postProcess) {
			try {
				AddShoppingListEntryRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, AddShoppingListEntryRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (entryToAdd != null) {
				entryToAdd.postProcess();
			}
		}

		@Override
		public AddShoppingListEntryRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class AddShoppingListEntryResponse extends IAPIResponseObject implements PostProcessable {
		public AddedEntry addedEntry;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static AddShoppingListEntryResponse fromJson(String json, boolean postProcess) {
			try {
				AddShoppingListEntryResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, AddShoppingListEntryResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (addedEntry != null) {
				addedEntry.postProcess();
			}
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public AddShoppingListEntryResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class AddedEntry extends IAPIObject implements PostProcessable {
		public String shoppingListEntryId;

		/** Returns null on malformed input; the exception is only printed. */
		public static AddedEntry fromJson(String json, boolean postProcess) {
			try {
				AddedEntry object = GsonInstrumentation.fromJson(GsonUtils.gson, json, AddedEntry.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public AddedEntry cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class AggregateDealsListRequest extends IAPIObject implements PostProcessable {
		public Double latitude;
		public Double longitude;
		public String previousPageKey;
		public Double userLatitude;
		public Double userLongitude;

		/** Returns null on malformed input; the exception is only printed. */
		public static AggregateDealsListRequest fromJson(String json, boolean postProcess) {
			try {
				AggregateDealsListRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, AggregateDealsListRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public AggregateDealsListRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class AggregateDealsListResponse extends IAPIResponseObject implements PostProcessable {
		public ArrayList<TileInfoV2> aggregateDealTiles;
		public ArrayList<DealLocation> dealLocations;
		public String pageKey;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static AggregateDealsListResponse fromJson(String json, boolean postProcess) {
			try {
				AggregateDealsListResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, AggregateDealsListResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public AggregateDealsListResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class AmplitudeLogMapV2 extends IAPIObject implements PostProcessable {
		public String amplitudeName;
		public ArrayList<ClientLogFilter> clientLogRecords;

		/** Returns null on malformed input; the exception is only printed. */
		public static AmplitudeLogMapV2 fromJson(String json, boolean postProcess) {
			try {
				AmplitudeLogMapV2 object = GsonInstrumentation.fromJson(GsonUtils.gson, json, AmplitudeLogMapV2.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public AmplitudeLogMapV2 cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class Badge extends IAPIObject implements PostProcessable {
		public String badgeId;
		public String descriptionText;
		public String fullImageUrl;
		public String iconUrl;
		public String title;

		/** Returns null on malformed input; the exception is only printed. */
		public static Badge fromJson(String json, boolean postProcess) {
			try {
				Badge object = GsonInstrumentation.fromJson(GsonUtils.gson, json, Badge.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public Badge cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class Banner extends IAPIObject implements PostProcessable {
		public Integer bannerActionType;
		public String bannerId;
		public Integer bannerType;
		public String expandedRowImageUrl;
		public String rowImageUrl;
		public Boolean startExpanded;
		public WebviewActionData webviewActionDetails;

		/** Returns null on malformed input; the exception is only printed. */
		public static Banner fromJson(String json, boolean postProcess) {
			try {
				Banner object = GsonInstrumentation.fromJson(GsonUtils.gson, json, Banner.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (webviewActionDetails != null) {
				webviewActionDetails.postProcess();
			}
		}

		@Override
		public Banner cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class BasicLocationInfo extends IAPIObject implements PostProcessable {
		public String address;
		public String chainId;
		public String imageUrl;
		public Double latitude;
		public String locationId;
		public Double longitude;
		public String name;
		public Integer totalScanKicks;
		public Integer totalWalkinKicks;

		/** Returns null on malformed input; the exception is only printed. */
		public static BasicLocationInfo fromJson(String json, boolean postProcess) {
			try {
				BasicLocationInfo object = GsonInstrumentation.fromJson(GsonUtils.gson, json, BasicLocationInfo.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public BasicLocationInfo cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class Book extends IAPIObject implements PostProcessable {
		public String bookId;
		public Boolean hideFromMoveBar;
		public Boolean isEmpty;
		public String mainImageUrl;
		public String skLink;
		public String title;
		public EntityToken token;

		/** Returns null on malformed input; the exception is only printed. */
		public static Book fromJson(String json, boolean postProcess) {
			try {
				Book object = GsonInstrumentation.fromJson(GsonUtils.gson, json, Book.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (token != null) {
				token.postProcess();
			}
		}

		@Override
		public Book cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class BuyAndCollectListRow extends IAPIObject implements PostProcessable {
		public String cardholderConsentString;
		public ModalWebviewActionData enrollWebview;
		public ArrayList<String> enrolledAccounts;
		public Integer loyaltyProgramId;
		public Integer maxCards;
		public Integer numCardsCurrentlyEnrolled;
		public String successImageUrl;
		public String termsAndConditionsWebview;

		/** Returns null on malformed input; the exception is only printed. */
		public static BuyAndCollectListRow fromJson(String json, boolean postProcess) {
			try {
				BuyAndCollectListRow object = GsonInstrumentation.fromJson(GsonUtils.gson, json, BuyAndCollectListRow.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (enrollWebview != null) {
				enrollWebview.postProcess();
			}
		}

		@Override
		public BuyAndCollectListRow cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class BuyAndCollectProgramsListRequestV2 extends IAPIObject implements PostProcessable {

		/** Returns null on malformed input; the exception is only printed. */
		public static BuyAndCollectProgramsListRequestV2 fromJson(String json, boolean postProcess) {
			try {
				BuyAndCollectProgramsListRequestV2 object = GsonInstrumentation.fromJson(GsonUtils.gson, json, BuyAndCollectProgramsListRequestV2.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public BuyAndCollectProgramsListRequestV2 cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class BuyAndCollectProgramsListResponse extends IAPIResponseObject implements PostProcessable {
		public WebviewActionData aboutWebview;
		public DebitCardHelpWebview debitCardHelpWebview;
		public ArrayList<BuyAndCollectEnrolledCard> enrolledCards;
		public String linkImageUrl;
		public ArrayList<BuyAndCollectListRow> rows;
		public String shortLinkImageUrl;
		public Integer status;
		public String unlinkedImageUrl;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static BuyAndCollectProgramsListResponse fromJson(String json, boolean postProcess) {
			try {
				BuyAndCollectProgramsListResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, BuyAndCollectProgramsListResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (aboutWebview != null) {
				aboutWebview.postProcess();
			}
			if (debitCardHelpWebview != null) {
				debitCardHelpWebview.postProcess();
			}
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public BuyAndCollectProgramsListResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class BuyAndCollectUnenrollRequest extends IAPIObject implements PostProcessable {

		/** Returns null on malformed input; the exception is only printed. */
		public static BuyAndCollectUnenrollRequest fromJson(String json, boolean postProcess) {
			try {
				BuyAndCollectUnenrollRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, BuyAndCollectUnenrollRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public BuyAndCollectUnenrollRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class BuyAndCollectUnenrollResponse extends IAPIResponseObject implements PostProcessable {
		public DebitCardHelpWebview debitCardHelpWebview;
		public ArrayList<String> enrolledCards;
		public ArrayList<BuyAndCollectListRow> rows;
		public Integer status;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static BuyAndCollectUnenrollResponse fromJson(String json, boolean postProcess) {
			try {
				BuyAndCollectUnenrollResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, BuyAndCollectUnenrollResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (debitCardHelpWebview != null) {
				debitCardHelpWebview.postProcess();
			}
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public BuyAndCollectUnenrollResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class Category extends IAPIObject implements PostProcessable {
		public String categoryId;
		public String name;

		/** Returns null on malformed input; the exception is only printed. */
		public static Category fromJson(String json, boolean postProcess) {
			try {
				Category object = GsonInstrumentation.fromJson(GsonUtils.gson, json, Category.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public Category cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class ChainImage extends IAPIObject implements PostProcessable {
		public String imageUrl;

		/** Returns null on malformed input; the exception is only printed. */
		public static ChainImage fromJson(String json, boolean postProcess) {
			try {
				ChainImage object = GsonInstrumentation.fromJson(GsonUtils.gson, json, ChainImage.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public ChainImage cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class ChainImageInfo extends IAPIObject implements PostProcessable {

		/** Returns null on malformed input; the exception is only printed. */
		public static ChainImageInfo fromJson(String json, boolean postProcess) {
			try {
				ChainImageInfo object = GsonInstrumentation.fromJson(GsonUtils.gson, json, ChainImageInfo.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public ChainImageInfo cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class ChainWithSavesDetails extends IAPIObject implements PostProcessable {
		public String chainId;
		public String chainName;
		public String locationId;
		public String logoImageUrl;
		public Integer savedOfferCount;

		/** Returns null on malformed input; the exception is only printed. */
		public static ChainWithSavesDetails fromJson(String json, boolean postProcess) {
			try {
				ChainWithSavesDetails object = GsonInstrumentation.fromJson(GsonUtils.gson, json, ChainWithSavesDetails.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public ChainWithSavesDetails cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class CheckinButton extends IAPIObject implements PostProcessable {
		public Integer action;
		public String coinsText;
		public ArrayList<ImageViewInfo> imageStack;

		/** Returns null on malformed input; the exception is only printed. */
		public static CheckinButton fromJson(String json, boolean postProcess) {
			try {
				CheckinButton object = GsonInstrumentation.fromJson(GsonUtils.gson, json, CheckinButton.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public CheckinButton cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class ClearUserActivityRequest extends IAPIObject implements PostProcessable {
		public Integer activityType;

		/** Returns null on malformed input; the exception is only printed. */
		public static ClearUserActivityRequest fromJson(String json, boolean postProcess) {
			try {
				ClearUserActivityRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, ClearUserActivityRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public ClearUserActivityRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class ClientLogFilter extends IAPIObject implements PostProcessable {
		public java.util.Map<String, String> filterMap;

		/** Returns null on malformed input; the exception is only printed. */
		public static ClientLogFilter fromJson(String json, boolean postProcess) {
			try {
				ClientLogFilter object = GsonInstrumentation.fromJson(GsonUtils.gson, json, ClientLogFilter.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public ClientLogFilter cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class ClientLogRecord extends IAPIObject implements PostProcessable {
		public Double accuracy;
		public Integer action;
		public Integer backgroundServiceStartSource;
		public String bannerId;
		public String beaconDataHash;
		public String bookId;
		public Integer bookPosition;
		public Boolean btEnabled;
		public String btleSignal;
		public Boolean buyButtonEnabled;
		public Integer campaignType;
		public String categoryId;
		public String chainId;
		public Integer checkinFailureReason;
		public Integer coordAge;
		public Integer count;
		public Integer countryCode;
		public String dealId;
		public String debug;
		public String departmentId;
		public Integer destElement;
		public Integer distance;
		public Double distanceInMiles;
		public String districtId;
		public Integer durationMs;
		public Integer element;
		public Integer eventType;
		public Integer facebookPublishStatus;
		public Integer facebookShareType;
		public Integer featuredContentType;
		public Integer firstUseScreenType;
		public String friendId;
		public String fromBookId;
		public Integer geofencingDynamicUpdateStatusCode;
		public Integer geofencingFailureCount;
		public Integer geofencingFailureReason;
		public Integer geofencingFailureValue;
		public ArrayList<String> geofencingIds;
		public Integer geofencingMessageTemplateId;
		public Integer gpsCheckinStatus;
		public Integer horizontalListDataPos;
		public Integer httpStatusCode;
		public Boolean instantBonusAwarded;
		public String instantBonusId;
		public String invalidEmail;
		public ArrayList<Integer> invalidReadings;
		public Boolean invitationSent;
		public Integer inviteMediumType;
		public Boolean isAppBackgrounded;
		public Boolean isAutoplay;
		public Boolean isFacebookConnected;
		public Boolean isFbMessengerInstalled;
		public Integer kicksEarnedState;
		public Double lat;
		public Double lng;
		public String localPnsStatus;
		public String localPnsToast;
		public String locationId;
		public ArrayList<String> locationIds;
		public Integer locationSource;
		public Integer loyaltyProgramId;
		public Integer minimumAgeEligibility;
		public String mode;
		public Integer nearbyStoresCount;
		public String newUserId;
		public Integer notificationType;
		public Integer numAddressBookEmailSelected;
		public Integer numAddressBookSmsSelected;
		public Integer numAvailableLocations;
		public Integer numFriendsInAddressBook;
		public Integer numKicks;
		public Integer numLoiterReadings;
		public Integer numPendingSelected;
		public Integer numReceiptScanKicks;
		public Integer numRecommended;
		public Integer numRecommendedPending;
		public Integer numRecommendedSelected;
		public Integer numRecommendedUnsent;
		public Integer numScanKicks;
		public Integer numTotalPending;
		public Integer numTotalUnsent;
		public Integer numTransmitters;
		public Integer numUnsentSelected;
		public Integer nusbLayoutVersion;
		public Boolean offerExpired;
		public String offerId;
		public ArrayList<String> offerIds;
		public Integer offerUseType;
		public Integer offlineDataCategory;
		public String offlineDataEntityKey;
		public String offlineDataEntityVersion;
		public Integer offlineDataStoreFailureReason;
		public Long offlineDataStoreLastSyncTs;
		public Integer offlineDataStoreSyncTrigger;
		public String offlineImageUrl;
		public Integer originElement;
		public Integer originScreen;
		public Integer overlay;
		public String pdEvents;
		public Integer position;
		public Integer presenceCandidate;
		public String presenceCode;
		public String productFamilyId;
		public String productHierarchyId;
		public String productId;
		public ArrayList<String> productIds;
		public String requestId;
		public String rewardId;
		public Integer rewardsCount;
		public String scanMissionId;
		public Integer screen;
		public String selectedCityName;
		public String selectedLocationId;
		public ArrayList<String> selectedLocationIds;
		public String selectedRewardId;
		public String selectedRewardName;
		public String sharedObjectId;
		public Integer sharingMedium;
		public Integer source;
		public Integer statusCode;
		public String storyCardId;
		public String storyId;
		public Integer switchAccountReason;
		public Integer tileGroupType;
		public String title;
		public Integer totalContactsDisplayed;
		public Integer totalEmailAddressesDisplayed;
		public Double totalLoiterTime;
		public Integer totalMelmetroUsersDisplayed;
		public Integer totalNumDeals;
		public Integer totalPhoneNumbersDisplayed;
		public String trackingUrl;
		public Integer trackingUrlFailureReason;
		public String transmitterId;
		public String tutorialDetailsScreenId;
		public String userListId;
		public Integer verticalListDataPos;
		public String videoId;
		public Boolean welcomeShown;
		public String zoneId;

		/** Returns null on malformed input; the exception is only printed. */
		public static ClientLogRecord fromJson(String json, boolean postProcess) {
			try {
				ClientLogRecord object = GsonInstrumentation.fromJson(GsonUtils.gson, json, ClientLogRecord.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public ClientLogRecord cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class ContactPickerInfoRequest extends IAPIObject implements PostProcessable {

		/** Returns null on malformed input; the exception is only printed. */
		public static ContactPickerInfoRequest fromJson(String json, boolean postProcess) {
			try {
				ContactPickerInfoRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, ContactPickerInfoRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public ContactPickerInfoRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class ContactPickerInfoResponse extends IAPIResponseObject implements PostProcessable {
		public Boolean hasPendingOrCompletedInvites;
		public String invitesSentConfirmationText;
		public Integer recommendedLastTimeContactedDays;
		public Integer recommendedNumTimesContacted;
		public Integer recommendedNumTimesContactedForLastTimeContacted;
		public String referralLink;
		public String referralSmsCopyText;
		public String rewardInfoDetails;
		public String rewardInfoSubtitle;
		public String rewardInfoTitle;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static ContactPickerInfoResponse fromJson(String json, boolean postProcess) {
			try {
				ContactPickerInfoResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, ContactPickerInfoResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public ContactPickerInfoResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class CreateShoppingListRequest extends IAPIObject implements PostProcessable {
		public ShoppingListEntry entryToAdd;
		public ArrayList<String> modifications;
		public String name;
		public String shoppingListId;
		public String uuid;

		/** Returns null on malformed input; the exception is only printed. */
		public static CreateShoppingListRequest fromJson(String json, boolean postProcess) {
			try {
				CreateShoppingListRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, CreateShoppingListRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (entryToAdd != null) {
				entryToAdd.postProcess();
			}
		}

		@Override
		public CreateShoppingListRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class CreateShoppingListResponse extends IAPIResponseObject implements PostProcessable {
		public String shoppingListId;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static CreateShoppingListResponse fromJson(String json, boolean postProcess) {
			try {
				CreateShoppingListResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, CreateShoppingListResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public CreateShoppingListResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class Deal extends IAPIObject implements PostProcessable {
		public String barcodeImageUrl;
		public String collectionSkLink;
		public String couponSkLink;
		public String dealId;
		public String details;
		public String emailShareBody;
		public String emailShareSubject;
		public String flagBackgroundColor;
		public String flagText;
		public String flagTextColor;
		public Boolean isSaved;
		public BasicLocationInfoV2 location;
		public String mainImageUrl;
		public String redemptionCode;
		public String redemptionInstructionsBottom;
		public String redemptionInstructionsTop;
		public String smsShareText;
		public String subtitle;
		public String summary;
		public String title;

		/** Returns null on malformed input; the exception is only printed. */
		public static Deal fromJson(String json, boolean postProcess) {
			try {
				Deal object = GsonInstrumentation.fromJson(GsonUtils.gson, json, Deal.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (location != null) {
				location.postProcess();
			}
		}

		@Override
		public Deal cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class DealChain extends IAPIObject implements PostProcessable {
		public String chainId;
		public String chainName;
		public Integer numDeals;

		/** Returns null on malformed input; the exception is only printed. */
		public static DealChain fromJson(String json, boolean postProcess) {
			try {
				DealChain object = GsonInstrumentation.fromJson(GsonUtils.gson, json, DealChain.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public DealChain cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class DealDetailsRequest extends IAPIObject implements PostProcessable {
		public String chainId;
		public String dealId;
		public Double latitude;
		public Boolean limitToRequestedDeal;
		public String locationId;
		public Double longitude;

		/** Returns null on malformed input; the exception is only printed. */
		public static DealDetailsRequest fromJson(String json, boolean postProcess) {
			try {
				DealDetailsRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, DealDetailsRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public DealDetailsRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class DealDetailsResponse extends IAPIResponseObject implements PostProcessable {
		public ArrayList<Deal> deals;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static DealDetailsResponse fromJson(String json, boolean postProcess) {
			try {
				DealDetailsResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, DealDetailsResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public DealDetailsResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class DealEmailRequest extends IAPIObject implements PostProcessable {
		public String dealId;
		public String emailAddress;

		/** Returns null on malformed input; the exception is only printed. */
		public static DealEmailRequest fromJson(String json, boolean postProcess) {
			try {
				DealEmailRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, DealEmailRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public DealEmailRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class DealEmailResponse extends IAPIResponseObject implements PostProcessable {
		public Integer result;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static DealEmailResponse fromJson(String json, boolean postProcess) {
			try {
				DealEmailResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, DealEmailResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public DealEmailResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class DealLocation extends IAPIObject implements PostProcessable {
		public String locationId;
		public String locationName;
		public Integer numDeals;

		/** Returns null on malformed input; the exception is only printed. */
		public static DealLocation fromJson(String json, boolean postProcess) {
			try {
				DealLocation object = GsonInstrumentation.fromJson(GsonUtils.gson, json, DealLocation.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public DealLocation cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class DealsListRequest extends IAPIObject implements PostProcessable {
		public String chainId;
		public Double latitude;
		public Double longitude;
		public String previousPageKey;
		public Double userLatitude;
		public Double userLongitude;

		/** Returns null on malformed input; the exception is only printed. */
		public static DealsListRequest fromJson(String json, boolean postProcess) {
			try {
				DealsListRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, DealsListRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public DealsListRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class DealsListResponse extends IAPIResponseObject implements PostProcessable {
		public ArrayList<DealChain> dealChains;
		public ArrayList<TileInfoV2> dealTiles;
		public String pageKey;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static DealsListResponse fromJson(String json, boolean postProcess) {
			try {
				DealsListResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, DealsListResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public DealsListResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class DealsListV2Request extends IAPIObject implements PostProcessable {
		public String locationId;
		public String previousPageKey;

		/** Returns null on malformed input; the exception is only printed. */
		public static DealsListV2Request fromJson(String json, boolean postProcess) {
			try {
				DealsListV2Request object = GsonInstrumentation.fromJson(GsonUtils.gson, json, DealsListV2Request.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public DealsListV2Request cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class DealsListV2Response extends IAPIResponseObject implements PostProcessable {
		public ArrayList<TileInfoV2> dealTiles;
		public String pageKey;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static DealsListV2Response fromJson(String json, boolean postProcess) {
			try {
				DealsListV2Response object = GsonInstrumentation.fromJson(GsonUtils.gson, json, DealsListV2Response.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public DealsListV2Response cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class DebitCardHelpWebview extends IAPIObject implements PostProcessable {
		public String url;

		/** Returns null on malformed input; the exception is only printed. */
		public static DebitCardHelpWebview fromJson(String json, boolean postProcess) {
			try {
				DebitCardHelpWebview object = GsonInstrumentation.fromJson(GsonUtils.gson, json, DebitCardHelpWebview.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public DebitCardHelpWebview cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class Denomination extends IAPIObject implements PostProcessable {
		public Integer cost;
		public String denominationId;
		public String shortName;

		/** Returns null on malformed input; the exception is only printed. */
		public static Denomination fromJson(String json, boolean postProcess) {
			try {
				Denomination object = GsonInstrumentation.fromJson(GsonUtils.gson, json, Denomination.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public Denomination cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class DenominationItemRewardMallItemDetails extends IAPIObject implements PostProcessable {
		public ArrayList<Denomination> denominations;
		public DetailPageWebviewData detailPageWebviewData;

		/** Returns null on malformed input; the exception is only printed. */
		public static DenominationItemRewardMallItemDetails fromJson(String json, boolean postProcess) {
			try {
				DenominationItemRewardMallItemDetails object = GsonInstrumentation.fromJson(GsonUtils.gson, json, DenominationItemRewardMallItemDetails.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (detailPageWebviewData != null) {
				detailPageWebviewData.postProcess();
			}
		}

		@Override
		public DenominationItemRewardMallItemDetails cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class DetailPageWebviewData extends IAPIObject implements PostProcessable {
		public String url;

		/** Returns null on malformed input; the exception is only printed. */
		public static DetailPageWebviewData fromJson(String json, boolean postProcess) {
			try {
				DetailPageWebviewData object = GsonInstrumentation.fromJson(GsonUtils.gson, json, DetailPageWebviewData.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public DetailPageWebviewData cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class DeviceContact extends IAPIObject implements PostProcessable {
		public String email;
		public String facebookUserId;
		public String firstName;
		public String lastName;
		public String phoneNumber;

		/** Returns null on malformed input; the exception is only printed. */
		public static DeviceContact fromJson(String json, boolean postProcess) {
			try {
				DeviceContact object = GsonInstrumentation.fromJson(GsonUtils.gson, json, DeviceContact.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public DeviceContact cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class District extends IAPIObject implements PostProcessable {
		public String address;
		public String districtId;
		public Double latitude;
		public ArrayList<BasicLocationInfo> locationsWithContent;
		public ArrayList<BasicLocationInfo> locationsWithoutContent;
		public Double longitude;
		public String name;

		/** Returns null on malformed input; the exception is only printed. */
		public static District fromJson(String json, boolean postProcess) {
			try {
				District object = GsonInstrumentation.fromJson(GsonUtils.gson, json, District.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public District cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class DistrictSummary extends IAPIObject implements PostProcessable {
		public String districtId;
		public String name;
		public Integer scanKicks;
		public Integer walkinKicks;

		/** Returns null on malformed input; the exception is only printed. */
		public static DistrictSummary fromJson(String json, boolean postProcess) {
			try {
				DistrictSummary object = GsonInstrumentation.fromJson(GsonUtils.gson, json, DistrictSummary.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public DistrictSummary cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class EmailActionData extends IAPIObject implements PostProcessable {
		public ArrayList<String> bccAddresses;
		public String body;
		public ArrayList<String> ccAddresses;
		public String subject;
		public ArrayList<String> toAddresses;

		/** Returns null on malformed input; the exception is only printed. */
		public static EmailActionData fromJson(String json, boolean postProcess) {
			try {
				EmailActionData object = GsonInstrumentation.fromJson(GsonUtils.gson, json, EmailActionData.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public EmailActionData cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class EmptyBankSubText extends IAPIObject implements PostProcessable {

		/** Returns null on malformed input; the exception is only printed. */
		public static EmptyBankSubText fromJson(String json, boolean postProcess) {
			try {
				EmptyBankSubText object = GsonInstrumentation.fromJson(GsonUtils.gson, json, EmptyBankSubText.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public EmptyBankSubText cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class EmptyBankText extends IAPIObject implements PostProcessable {

		/** Returns null on malformed input; the exception is only printed. */
		public static EmptyBankText fromJson(String json, boolean postProcess) {
			try {
				EmptyBankText object = GsonInstrumentation.fromJson(GsonUtils.gson, json, EmptyBankText.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public EmptyBankText cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class EscrowedKicksItem extends IAPIObject implements PostProcessable {
		public ChainImage chainImage;
		public String kicksText;
		public MainImage mainImage;
		public NotificationImage notificationImage;
		public WebviewActionData webviewActionData;

		/** Returns null on malformed input; the exception is only printed. */
		public static EscrowedKicksItem fromJson(String json, boolean postProcess) {
			try {
				EscrowedKicksItem object = GsonInstrumentation.fromJson(GsonUtils.gson, json, EscrowedKicksItem.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (chainImage != null) {
				chainImage.postProcess();
			}
			if (mainImage != null) {
				mainImage.postProcess();
			}
			if (notificationImage != null) {
				notificationImage.postProcess();
			}
			if (webviewActionData != null) {
				webviewActionData.postProcess();
			}
		}

		@Override
		public EscrowedKicksItem cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class FBMessengerInviteConfig extends IAPIObject implements PostProcessable {
		public String imageThumbnailUrl;
		public String inviteDescription;
		public String inviteLink;
		public String inviteTitle;

		/** Returns null on malformed input; the exception is only printed. */
		public static FBMessengerInviteConfig fromJson(String json, boolean postProcess) {
			try {
				FBMessengerInviteConfig object = GsonInstrumentation.fromJson(GsonUtils.gson, json, FBMessengerInviteConfig.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public FBMessengerInviteConfig cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class FirstUseConfigRequestV3 extends IAPIObject implements PostProcessable {

		/** Returns null on malformed input; the exception is only printed. */
		public static FirstUseConfigRequestV3 fromJson(String json, boolean postProcess) {
			try {
				FirstUseConfigRequestV3 object = GsonInstrumentation.fromJson(GsonUtils.gson, json, FirstUseConfigRequestV3.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public FirstUseConfigRequestV3 cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class FirstUseConfigResponseV3 extends IAPIResponseObject implements PostProcessable {
		public ArrayList<String> firstUseScreens;
		public Integer firstUseVersion;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static FirstUseConfigResponseV3 fromJson(String json, boolean postProcess) {
			try {
				FirstUseConfigResponseV3 object = GsonInstrumentation.fromJson(GsonUtils.gson, json, FirstUseConfigResponseV3.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public FirstUseConfigResponseV3 cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class FriendTile extends IAPIObject implements PostProcessable {
		public String profilePicUrl;

		/** Returns null on malformed input; the exception is only printed. */
		public static FriendTile fromJson(String json, boolean postProcess) {
			try {
				FriendTile object = GsonInstrumentation.fromJson(GsonUtils.gson, json, FriendTile.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public FriendTile cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class FriendTileRequest extends IAPIObject implements PostProcessable {

		/** Returns null on malformed input; the exception is only printed. */
		public static FriendTileRequest fromJson(String json, boolean postProcess) {
			try {
				FriendTileRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, FriendTileRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public FriendTileRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class FriendTileResponse extends IAPIResponseObject implements PostProcessable {
		public Integer filterType;
		public Integer friendTileLocationSource;
		public ArrayList<FriendTile> friends;
		public Integer friendsNeeded;
		public InviteHeader inviteHeader;
		public KickbacksHeader kickbacksHeader;
		public String recFriendInviteLink;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static FriendTileResponse fromJson(String json, boolean postProcess) {
			try {
				FriendTileResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, FriendTileResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (inviteHeader != null) {
				inviteHeader.postProcess();
			}
			if (kickbacksHeader != null) {
				kickbacksHeader.postProcess();
			}
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public FriendTileResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class FriendsInviteInfoRequest extends IAPIObject implements PostProcessable {

		/** Returns null on malformed input; the exception is only printed. */
		public static FriendsInviteInfoRequest fromJson(String json, boolean postProcess) {
			try {
				FriendsInviteInfoRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, FriendsInviteInfoRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public FriendsInviteInfoRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class FriendsInviteInfoResponse extends IAPIResponseObject implements PostProcessable {
		public EmailActionData emailActionData;
		public String facebookMessage;
		public String smsBody;
		public String url;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static FriendsInviteInfoResponse fromJson(String json, boolean postProcess) {
			try {
				FriendsInviteInfoResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, FriendsInviteInfoResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (emailActionData != null) {
				emailActionData.postProcess();
			}
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public FriendsInviteInfoResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class FriendsInviteSentRequest extends IAPIObject implements PostProcessable {
		public Integer inviteType;

		/** Returns null on malformed input; the exception is only printed. */
		public static FriendsInviteSentRequest fromJson(String json, boolean postProcess) {
			try {
				FriendsInviteSentRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, FriendsInviteSentRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public FriendsInviteSentRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class FriendsPostFacebookMessageRequest extends IAPIObject implements PostProcessable {
		public String message;

		/** Returns null on malformed input; the exception is only printed. */
		public static FriendsPostFacebookMessageRequest fromJson(String json, boolean postProcess) {
			try {
				FriendsPostFacebookMessageRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, FriendsPostFacebookMessageRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public FriendsPostFacebookMessageRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class FullLocationsListUpdateRequest extends IAPIObject implements PostProcessable {
		public Integer version;

		/** Returns null on malformed input; the exception is only printed. */
		public static FullLocationsListUpdateRequest fromJson(String json, boolean postProcess) {
			try {
				FullLocationsListUpdateRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, FullLocationsListUpdateRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public FullLocationsListUpdateRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class FullLocationsListUpdateResponse extends IAPIResponseObject implements PostProcessable {
		public ArrayList<FullLocationListFile> files;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static FullLocationsListUpdateResponse fromJson(String json, boolean postProcess) {
			try {
				FullLocationsListUpdateResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, FullLocationsListUpdateResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public FullLocationsListUpdateResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetAmplitudeLogMapRequestV2 extends IAPIObject implements PostProcessable {

		/** Returns null on malformed input; the exception is only printed. */
		public static GetAmplitudeLogMapRequestV2 fromJson(String json, boolean postProcess) {
			try {
				GetAmplitudeLogMapRequestV2 object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetAmplitudeLogMapRequestV2.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public GetAmplitudeLogMapRequestV2 cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetAmplitudeLogMapV2Response extends IAPIResponseObject implements PostProcessable {
		public ArrayList<AmplitudeLogMapV2> logMapList;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static GetAmplitudeLogMapV2Response fromJson(String json, boolean postProcess) {
			try {
				GetAmplitudeLogMapV2Response object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetAmplitudeLogMapV2Response.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public GetAmplitudeLogMapV2Response cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetCompletedInvitesRequest extends IAPIObject implements PostProcessable {

		/** Returns null on malformed input; the exception is only printed. */
		public static GetCompletedInvitesRequest fromJson(String json, boolean postProcess) {
			try {
				GetCompletedInvitesRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetCompletedInvitesRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public GetCompletedInvitesRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetCompletedInvitesResponse extends IAPIResponseObject implements PostProcessable {
		public ArrayList<InviteDetails> completedInvites;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static GetCompletedInvitesResponse fromJson(String json, boolean postProcess) {
			try {
				GetCompletedInvitesResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetCompletedInvitesResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public GetCompletedInvitesResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetDealsAndSaleOffersForLocationRequest extends IAPIObject implements PostProcessable {
		public String locationId;
		public String previousPageKey;

		/** Returns null on malformed input; the exception is only printed. */
		public static GetDealsAndSaleOffersForLocationRequest fromJson(String json, boolean postProcess) {
			try {
				GetDealsAndSaleOffersForLocationRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetDealsAndSaleOffersForLocationRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public GetDealsAndSaleOffersForLocationRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetDealsAndSaleOffersForLocationResponse extends IAPIResponseObject implements PostProcessable {
		public String chainName;
		public String pageKey;
		public ArrayList<TileInfoV2> tiles;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static GetDealsAndSaleOffersForLocationResponse fromJson(String json, boolean postProcess) {
			try {
				GetDealsAndSaleOffersForLocationResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetDealsAndSaleOffersForLocationResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public GetDealsAndSaleOffersForLocationResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetDistrictDetailsRequest extends IAPIObject implements PostProcessable {
		public String districtId;

		/** Returns null on malformed input; the exception is only printed. */
		public static GetDistrictDetailsRequest fromJson(String json, boolean postProcess) {
			try {
				GetDistrictDetailsRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetDistrictDetailsRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public GetDistrictDetailsRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetDistrictDetailsResponse extends IAPIResponseObject implements PostProcessable {
		public District district;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static GetDistrictDetailsResponse fromJson(String json, boolean postProcess) {
			try {
				GetDistrictDetailsResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetDistrictDetailsResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (district != null) {
				district.postProcess();
			}
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public GetDistrictDetailsResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetDistrictSummariesRequest extends IAPIObject implements PostProcessable {
		public ArrayList<String> districtIds;

		/** Returns null on malformed input; the exception is only printed. */
		public static GetDistrictSummariesRequest fromJson(String json, boolean postProcess) {
			try {
				GetDistrictSummariesRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetDistrictSummariesRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public GetDistrictSummariesRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetDistrictSummariesResponse extends IAPIResponseObject implements PostProcessable {
		public ArrayList<DistrictSummary> districtSummaries;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static GetDistrictSummariesResponse fromJson(String json, boolean postProcess) {
			try {
				GetDistrictSummariesResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetDistrictSummariesResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public GetDistrictSummariesResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetFacebookSettingsRequest extends IAPIObject implements PostProcessable {

		/** Returns null on malformed input; the exception is only printed. */
		public static GetFacebookSettingsRequest fromJson(String json, boolean postProcess) {
			try {
				GetFacebookSettingsRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetFacebookSettingsRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public GetFacebookSettingsRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetFacebookSettingsResponse extends IAPIResponseObject implements PostProcessable {
		public Boolean enableTimeline;
		public String errorMsg;
		public Integer status;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static GetFacebookSettingsResponse fromJson(String json, boolean postProcess) {
			try {
				GetFacebookSettingsResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetFacebookSettingsResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public GetFacebookSettingsResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetHomeScreenFeedRequest extends IAPIObject implements PostProcessable {
		public Double accuracy;
		public String categoryId;
		public String districtId;
		public Integer filterType;
		public Boolean isStoreFeedScreen;
		public Double latitude;
		public String locationId;
		public Double longitude;
		public String previousPageKey;
		public Boolean shouldFetchSubnavInfo;
		public Integer type;

		/** Returns null on malformed input; the exception is only printed. */
		public static GetHomeScreenFeedRequest fromJson(String json, boolean postProcess) {
			try {
				GetHomeScreenFeedRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetHomeScreenFeedRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public GetHomeScreenFeedRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetHomeScreenFeedResponse extends IAPIResponseObject implements PostProcessable {
		public String pageKey;
		public ArrayList<TileInfoV2> tiles;
		public Integer type;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static GetHomeScreenFeedResponse fromJson(String json, boolean postProcess) {
			try {
				GetHomeScreenFeedResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetHomeScreenFeedResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public GetHomeScreenFeedResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetIncompleteInvitesRequest extends IAPIObject implements PostProcessable {

		/** Returns null on malformed input; the exception is only printed. */
		public static GetIncompleteInvitesRequest fromJson(String json, boolean postProcess) {
			try {
				GetIncompleteInvitesRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetIncompleteInvitesRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public GetIncompleteInvitesRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetIncompleteInvitesResponse extends IAPIResponseObject implements PostProcessable {
		public ArrayList<InviteDetails> pendingInvites;
		public ArrayList<InviteDetails> unsentInvites;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static GetIncompleteInvitesResponse fromJson(String json, boolean postProcess) {
			try {
				GetIncompleteInvitesResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetIncompleteInvitesResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public GetIncompleteInvitesResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetMyBooksRequest extends IAPIObject implements PostProcessable {

		/** Returns null on malformed input; the exception is only printed. */
		public static GetMyBooksRequest fromJson(String json, boolean postProcess) {
			try {
				GetMyBooksRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetMyBooksRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public GetMyBooksRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetMyBooksResponse extends IAPIResponseObject implements PostProcessable {
		public Book book;
		public ArrayList<Book> books;
		public Integer status;
		public ArrayList<TileInfo> tiles;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static GetMyBooksResponse fromJson(String json, boolean postProcess) {
			try {
				GetMyBooksResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetMyBooksResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (book != null) {
				book.postProcess();
			}
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public GetMyBooksResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetOfferChainsRequest extends IAPIObject implements PostProcessable {
		public String districtId;
		public String offerId;

		/** Returns null on malformed input; the exception is only printed. */
		public static GetOfferChainsRequest fromJson(String json, boolean postProcess) {
			try {
				GetOfferChainsRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetOfferChainsRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public GetOfferChainsRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetOfferChainsResponse extends IAPIResponseObject implements PostProcessable {
		public String chainDetailsHeader;
		public String districtDetailsHeader;
		public ArrayList<OfferChainDetails> offerChainDetails;
		public ArrayList<BasicLocationInfoV2> offerDistrictLocations;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static GetOfferChainsResponse fromJson(String json, boolean postProcess) {
			try {
				GetOfferChainsResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetOfferChainsResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public GetOfferChainsResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetOffersConfigDataRequest extends IAPIObject implements PostProcessable {
		public ArrayList<String> cacheKeys;

		/** Returns null on malformed input; the exception is only printed. */
		public static GetOffersConfigDataRequest fromJson(String json, boolean postProcess) {
			try {
				GetOffersConfigDataRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetOffersConfigDataRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public GetOffersConfigDataRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetOffersConfigDataResponse extends IAPIResponseObject implements PostProcessable {
		public String errorMsg;
		public OfferUserData offerUserData;
		public ArrayList<OfferV3ConfigData> offersConfigData;
		public ArrayList<OfferV3SocialData> offersSocialData;
		public ArrayList<OfferV3UserData> offersUserData;
		public SavedOfferUserData savedOfferUserData;
		public Integer status;
		public UnsavedOfferUserData unsavedOfferUserData;
		public String updatedOfferTile;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static GetOffersConfigDataResponse fromJson(String json, boolean postProcess) {
			try {
				GetOffersConfigDataResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetOffersConfigDataResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (offerUserData != null) {
				offerUserData.postProcess();
			}
			if (savedOfferUserData != null) {
				savedOfferUserData.postProcess();
			}
			if (unsavedOfferUserData != null) {
				unsavedOfferUserData.postProcess();
			}
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public GetOffersConfigDataResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetOffersSocialDataRequest extends IAPIObject implements PostProcessable {
		public ArrayList<String> cacheKeys;

		/** Returns null on malformed input; the exception is only printed. */
		public static GetOffersSocialDataRequest fromJson(String json, boolean postProcess) {
			try {
				GetOffersSocialDataRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetOffersSocialDataRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public GetOffersSocialDataRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetOffersSocialDataResponse extends IAPIResponseObject implements PostProcessable {
		public String errorMsg;
		public OfferUserData offerUserData;
		public ArrayList<OfferV3ConfigData> offersConfigData;
		public ArrayList<OfferV3SocialData> offersSocialData;
		public ArrayList<OfferV3UserData> offersUserData;
		public SavedOfferUserData savedOfferUserData;
		public Integer status;
		public UnsavedOfferUserData unsavedOfferUserData;
		public String updatedOfferTile;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static GetOffersSocialDataResponse fromJson(String json, boolean postProcess) {
			try {
				GetOffersSocialDataResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetOffersSocialDataResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (offerUserData != null) {
				offerUserData.postProcess();
			}
			if (savedOfferUserData != null) {
				savedOfferUserData.postProcess();
			}
			if (unsavedOfferUserData != null) {
				unsavedOfferUserData.postProcess();
			}
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public GetOffersSocialDataResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetOffersUserDataRequest extends IAPIObject implements PostProcessable {
		public ArrayList<String> cacheKeys;

		/** Returns null on malformed input; the exception is only printed. */
		public static GetOffersUserDataRequest fromJson(String json, boolean postProcess) {
			try {
				GetOffersUserDataRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetOffersUserDataRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public GetOffersUserDataRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetOffersUserDataResponse extends IAPIResponseObject implements PostProcessable {
		public String errorMsg;
		public OfferUserData offerUserData;
		public ArrayList<OfferV3ConfigData> offersConfigData;
		public ArrayList<OfferV3SocialData> offersSocialData;
		public ArrayList<OfferV3UserData> offersUserData;
		public SavedOfferUserData savedOfferUserData;
		public Integer status;
		public UnsavedOfferUserData unsavedOfferUserData;
		public String updatedOfferTile;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static GetOffersUserDataResponse fromJson(String json, boolean postProcess) {
			try {
				GetOffersUserDataResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetOffersUserDataResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (offerUserData != null) {
				offerUserData.postProcess();
			}
			if (savedOfferUserData != null) {
				savedOfferUserData.postProcess();
			}
			if (unsavedOfferUserData != null) {
				unsavedOfferUserData.postProcess();
			}
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public GetOffersUserDataResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetOverlaySamplesRequest extends IAPIObject implements PostProcessable {
		public ArrayList<Integer> overlayTypes;

		/** Returns null on malformed input; the exception is only printed. */
		public static GetOverlaySamplesRequest fromJson(String json, boolean postProcess) {
			try {
				GetOverlaySamplesRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetOverlaySamplesRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public GetOverlaySamplesRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetPopularItemsListRequest extends IAPIObject implements PostProcessable {
		public String shoppingListId;

		/** Returns null on malformed input; the exception is only printed. */
		public static GetPopularItemsListRequest fromJson(String json, boolean postProcess) {
			try {
				GetPopularItemsListRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetPopularItemsListRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public GetPopularItemsListRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetPopularItemsListResponse extends IAPIResponseObject implements PostProcessable {
		public ArrayList<ShoppingListEntrySuggestion> popularItems;
		public ArrayList<TaxonomyNode> taxonomyNodes;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static GetPopularItemsListResponse fromJson(String json, boolean postProcess) {
			try {
				GetPopularItemsListResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetPopularItemsListResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public GetPopularItemsListResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetProductsForDealRequest extends IAPIObject implements PostProcessable {
		public String chainId;
		public String dealId;
		public String locationId;
		public String previousPageKey;

		/** Returns null on malformed input; the exception is only printed. */
		public static GetProductsForDealRequest fromJson(String json, boolean postProcess) {
			try {
				GetProductsForDealRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetProductsForDealRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public GetProductsForDealRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetProductsForDealResponse extends IAPIResponseObject implements PostProcessable {
		public String pageKey;
		public ArrayList<TileInfoV2> productTiles;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static GetProductsForDealResponse fromJson(String json, boolean postProcess) {
			try {
				GetProductsForDealResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetProductsForDealResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public GetProductsForDealResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetReceiptRulesForLocationRequest extends IAPIObject implements PostProcessable {
		public String locationId;
		public String previousKickbateTilesPageKey;

		/** Returns null on malformed input; the exception is only printed. */
		public static GetReceiptRulesForLocationRequest fromJson(String json, boolean postProcess) {
			try {
				GetReceiptRulesForLocationRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetReceiptRulesForLocationRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public GetReceiptRulesForLocationRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetReceiptRulesForLocationResponse extends IAPIResponseObject implements PostProcessable {
		public String chainId;
		public String chainLogoImageUrl;
		public String chainName;
		public ArrayList<TileInfoV2> kickbateTiles;
		public String kickbateTilesPageKey;
		public LearnMoreWebview learnMoreWebview;
		public Integer maxNumWeeklySubmissions;
		public Integer numSubmissionsThisWeek;
		public String receiptRules;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static GetReceiptRulesForLocationResponse fromJson(String json, boolean postProcess) {
			try {
				GetReceiptRulesForLocationResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetReceiptRulesForLocationResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (learnMoreWebview != null) {
				learnMoreWebview.postProcess();
			}
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public GetReceiptRulesForLocationResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetRelatedProductsRequest extends IAPIObject implements PostProcessable {
		public String chainId;
		public ArrayList<String> expandedOffersCacheKeys;
		public Double latitude;
		public Double longitude;
		public Integer pageSize;
		public String previousPageKey;

		/** Returns null on malformed input; the exception is only printed. */
		public static GetRelatedProductsRequest fromJson(String json, boolean postProcess) {
			try {
				GetRelatedProductsRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetRelatedProductsRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public GetRelatedProductsRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetRelatedProductsResponse extends IAPIResponseObject implements PostProcessable {
		public String pageKey;
		public ArrayList<TileInfoV2> relatedProducts;
		public String title;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static GetRelatedProductsResponse fromJson(String json, boolean postProcess) {
			try {
				GetRelatedProductsResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetRelatedProductsResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public GetRelatedProductsResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetSavedBookTilesRequest extends IAPIObject implements PostProcessable {
		public String lastCacheKeySeen;
		public Integer pageSize;
		public String targetUserId;

		/** Returns null on malformed input; the exception is only printed. */
		public static GetSavedBookTilesRequest fromJson(String json, boolean postProcess) {
			try {
				GetSavedBookTilesRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetSavedBookTilesRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public GetSavedBookTilesRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetSavedBookTilesResponse extends IAPIResponseObject implements PostProcessable {
		public String emptyCellHeader;
		public String emptyCellMessage;
		public Boolean friendProfilePrivate;
		public ArrayList<TileInfo> savedBookTiles;
		public Integer totalBooks;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static GetSavedBookTilesResponse fromJson(String json, boolean postProcess) {
			try {
				GetSavedBookTilesResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetSavedBookTilesResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public GetSavedBookTilesResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetSavedDealsRequest extends IAPIObject implements PostProcessable {
		public String previousPageKey;
		public String userId;

		/** Returns null on malformed input; the exception is only printed. */
		public static GetSavedDealsRequest fromJson(String json, boolean postProcess) {
			try {
				GetSavedDealsRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetSavedDealsRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public GetSavedDealsRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetSavedDealsResponse extends IAPIResponseObject implements PostProcessable {
		public Boolean isPrivate;
		public String noSavesHeader;
		public String noSavesMessage;
		public String pageKey;
		public ArrayList<TileInfoV2> savedDealTiles;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static GetSavedDealsResponse fromJson(String json, boolean postProcess) {
			try {
				GetSavedDealsResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetSavedDealsResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public GetSavedDealsResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetSavedItemsRequest extends IAPIObject implements PostProcessable {
		public String chainId;
		public String previousPageKey;
		public String targetUserId;

		/** Returns null on malformed input; the exception is only printed. */
		public static GetSavedItemsRequest fromJson(String json, boolean postProcess) {
			try {
				GetSavedItemsRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetSavedItemsRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public GetSavedItemsRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetSavedItemsResponse extends IAPIResponseObject implements PostProcessable {
		public String chainName;
		public Boolean friendProfilePrivate;
		public String noSavesHeader;
		public String noSavesMessage;
		public String pageKey;
		public ArrayList<TileInfoV2> savedItemTiles;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static GetSavedItemsResponse fromJson(String json, boolean postProcess) {
			try {
				GetSavedItemsResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetSavedItemsResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public GetSavedItemsResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetSavedOfferCountPerChainRequest extends IAPIObject implements PostProcessable {
		public Double latitude;
		public Double longitude;
		public String targetUserId;

		/** Returns null on malformed input; the exception is only printed. */
		public static GetSavedOfferCountPerChainRequest fromJson(String json, boolean postProcess) {
			try {
				GetSavedOfferCountPerChainRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetSavedOfferCountPerChainRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public GetSavedOfferCountPerChainRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetSavedOfferCountPerChainResponse extends IAPIResponseObject implements PostProcessable {
		public ArrayList<ChainWithSavesDetails> chainsWithSaves;
		public Boolean friendProfilePrivate;
		public String noSavesHeader;
		public String noSavesMessage;
		public Integer numChainsWithSaves;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static GetSavedOfferCountPerChainResponse fromJson(String json, boolean postProcess) {
			try {
				GetSavedOfferCountPerChainResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetSavedOfferCountPerChainResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public GetSavedOfferCountPerChainResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetSavedOffersRequestV2 extends IAPIObject implements PostProcessable {
		public String lastCacheKeySeen;
		public Integer pageSize;
		public String targetUserId;

		/** Returns null on malformed input; the exception is only printed. */
		public static GetSavedOffersRequestV2 fromJson(String json, boolean postProcess) {
			try {
				GetSavedOffersRequestV2 object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetSavedOffersRequestV2.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public GetSavedOffersRequestV2 cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetSavedOffersV2Response extends IAPIResponseObject implements PostProcessable {
		public Boolean friendProfilePrivate;
		public String noSavesHeader;
		public String noSavesMessage;
		public Integer savedOfferCount;
		public ArrayList<TileInfo> savedOfferTiles;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static GetSavedOffersV2Response fromJson(String json, boolean postProcess) {
			try {
				GetSavedOffersV2Response object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetSavedOffersV2Response.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public GetSavedOffersV2Response cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetSavesCountsRequest extends IAPIObject implements PostProcessable {
		public Double latitude;
		public Double longitude;
		public String targetUserId;

		/** Returns null on malformed input; the exception is only printed. */
		public static GetSavesCountsRequest fromJson(String json, boolean postProcess) {
			try {
				GetSavesCountsRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetSavesCountsRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public GetSavesCountsRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetSavesCountsResponse extends IAPIResponseObject implements PostProcessable {
		public Integer numSavedBooks;
		public Integer numSavedDeals;
		public Integer numSavedOffers;
		public Integer numSavedStores;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static GetSavesCountsResponse fromJson(String json, boolean postProcess) {
			try {
				GetSavesCountsResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetSavesCountsResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public GetSavesCountsResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetShoppingListSuggestionsRequest extends IAPIObject implements PostProcessable {
		public String searchString;
		public String shoppingListId;

		/** Returns null on malformed input; the exception is only printed. */
		public static GetShoppingListSuggestionsRequest fromJson(String json, boolean postProcess) {
			try {
				GetShoppingListSuggestionsRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetShoppingListSuggestionsRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public GetShoppingListSuggestionsRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetShoppingListSuggestionsResponse extends IAPIResponseObject implements PostProcessable {
		public String suggestions;
		public ArrayList<TaxonomyNode> taxonomyNodes;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static GetShoppingListSuggestionsResponse fromJson(String json, boolean postProcess) {
			try {
				GetShoppingListSuggestionsResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetShoppingListSuggestionsResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public GetShoppingListSuggestionsResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetTaxonomyNodeRequest extends IAPIObject implements PostProcessable {
		public String taxonomyNodeId;

		/** Returns null on malformed input; the exception is only printed. */
		public static GetTaxonomyNodeRequest fromJson(String json, boolean postProcess) {
			try {
				GetTaxonomyNodeRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetTaxonomyNodeRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public GetTaxonomyNodeRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetTaxonomyNodeResponse extends IAPIResponseObject implements PostProcessable {
		public TaxonomyNode taxonomyNode;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static GetTaxonomyNodeResponse fromJson(String json, boolean postProcess) {
			try {
				GetTaxonomyNodeResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetTaxonomyNodeResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (taxonomyNode != null) {
				taxonomyNode.postProcess();
			}
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public GetTaxonomyNodeResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetTrendingOffersForLocationRequest extends IAPIObject implements PostProcessable {
		public String locationId;
		public String previousPageKey;

		/** Returns null on malformed input; the exception is only printed. */
		public static GetTrendingOffersForLocationRequest fromJson(String json, boolean postProcess) {
			try {
				GetTrendingOffersForLocationRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetTrendingOffersForLocationRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public GetTrendingOffersForLocationRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetTrendingOffersForLocationResponse extends IAPIResponseObject implements PostProcessable {
		public String chainName;
		public String pageKey;
		public ArrayList<TileInfoV2> trendingOfferTiles;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static GetTrendingOffersForLocationResponse fromJson(String json, boolean postProcess) {
			try {
				GetTrendingOffersForLocationResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetTrendingOffersForLocationResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public GetTrendingOffersForLocationResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetUserBookTilesRequest extends IAPIObject implements PostProcessable {
		public String targetUserId;

		/** Returns null on malformed input; the exception is only printed. */
		public static GetUserBookTilesRequest fromJson(String json, boolean postProcess) {
			try {
				GetUserBookTilesRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetUserBookTilesRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public GetUserBookTilesRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class GetUserBookTilesResponse extends IAPIResponseObject implements PostProcessable {
		public Book book;
		public ArrayList<Book> books;
		public Integer status;
		public ArrayList<TileInfo> tiles;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static GetUserBookTilesResponse fromJson(String json, boolean postProcess) {
			try {
				GetUserBookTilesResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetUserBookTilesResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (book != null) {
				book.postProcess();
			}
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public GetUserBookTilesResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class InviteDetails extends IAPIObject implements PostProcessable {
		public String firstName;
		public String inviteSectionTitle;
		public String inviteeId;
		public Boolean isPreSelected;
		public String lastName;
		public Integer mediumType;
		public String senderRewardDetail;
		public Integer senderRewardKicks;
		public String senderRewardStatus;
		public String thumbnailImageUrl;
		public String timestamp;

		/** Returns null on malformed input; the exception is only printed. */
		public static InviteDetails fromJson(String json, boolean postProcess) {
			try {
				InviteDetails object = GsonInstrumentation.fromJson(GsonUtils.gson, json, InviteDetails.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public InviteDetails cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class InviteHeader extends IAPIObject implements PostProcessable {
		public String buttonText;
		public String contactPickerLink;
		public String detailsText;
		public String headerText;
		public String invitesLink;
		public Integer totalKickbacks;

		/** Returns null on malformed input; the exception is only printed. */
		public static InviteHeader fromJson(String json, boolean postProcess) {
			try {
				InviteHeader object = GsonInstrumentation.fromJson(GsonUtils.gson, json, InviteHeader.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public InviteHeader cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class InviteLandingPageConfigRequest extends IAPIObject implements PostProcessable {

		/** Returns null on malformed input; the exception is only printed. */
		public static InviteLandingPageConfigRequest fromJson(String json, boolean postProcess) {
			try {
				InviteLandingPageConfigRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, InviteLandingPageConfigRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public InviteLandingPageConfigRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class InviteLandingPageConfigResponse extends IAPIResponseObject implements PostProcessable {
		public String completedInvitesSkUrl;
		public String inviteSkUrl;
		public String pendingInvitesSkUrl;
		public String referralLink;
		public String rewardInformation;
		public String rewardText;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static InviteLandingPageConfigResponse fromJson(String json, boolean postProcess) {
			try {
				InviteLandingPageConfigResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, InviteLandingPageConfigResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public InviteLandingPageConfigResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class InvitesManagerConfigRequest extends IAPIObject implements PostProcessable {
		public Integer locationSource;

		/** Returns null on malformed input; the exception is only printed. */
		public static InvitesManagerConfigRequest fromJson(String json, boolean postProcess) {
			try {
				InvitesManagerConfigRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, InvitesManagerConfigRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public InvitesManagerConfigRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class InvitesManagerConfigResponse extends IAPIResponseObject implements PostProcessable {
		public Integer batchSize;
		public String emailBody;
		public String emailSubject;
		public String facebookMessageBody;
		public FBMessengerInviteConfig fbMessengerInviteConfig;
		public String smsBody;
		public Long smsExperimentId;
		public Integer smsTemplateId;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static InvitesManagerConfigResponse fromJson(String json, boolean postProcess) {
			try {
				InvitesManagerConfigResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, InvitesManagerConfigResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (fbMessengerInviteConfig != null) {
				fbMessengerInviteConfig.postProcess();
			}
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public InvitesManagerConfigResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class KickbacksHeader extends IAPIObject implements PostProcessable {
		public String buttonText;
		public String contactPickerLink;
		public String detailsText;
		public String headerText;
		public String invitesLink;
		public Integer totalKickbacks;

		/** Returns null on malformed input; the exception is only printed. */
		public static KickbacksHeader fromJson(String json, boolean postProcess) {
			try {
				KickbacksHeader object = GsonInstrumentation.fromJson(GsonUtils.gson, json, KickbacksHeader.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public KickbacksHeader cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class KicksBankSection extends IAPIObject implements PostProcessable {
		public ArrayList<EscrowedKicksItem> escrowedKicks;
		public View title;

		/** Returns null on malformed input; the exception is only printed. */
		public static KicksBankSection fromJson(String json, boolean postProcess) {
			try {
				KicksBankSection object = GsonInstrumentation.fromJson(GsonUtils.gson, json, KicksBankSection.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (title != null) {
				title.postProcess();
			}
		}

		@Override
		public KicksBankSection cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class LearnMoreWebview extends IAPIObject implements PostProcessable {
		public String url;

		/** Returns null on malformed input; the exception is only printed. */
		public static LearnMoreWebview fromJson(String json, boolean postProcess) {
			try {
				LearnMoreWebview object = GsonInstrumentation.fromJson(GsonUtils.gson, json, LearnMoreWebview.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public LearnMoreWebview cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class LocationListExpandRow extends IAPIObject implements PostProcessable {
		public String text;

		/** Returns null on malformed input; the exception is only printed. */
		public static LocationListExpandRow fromJson(String json, boolean postProcess) {
			try {
				LocationListExpandRow object = GsonInstrumentation.fromJson(GsonUtils.gson, json, LocationListExpandRow.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public LocationListExpandRow cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class LocationListHeaderRow extends IAPIObject implements PostProcessable {
		public String title;

		/** Returns null on malformed input; the exception is only printed. */
		public static LocationListHeaderRow fromJson(String json, boolean postProcess) {
			try {
				LocationListHeaderRow object = GsonInstrumentation.fromJson(GsonUtils.gson, json, LocationListHeaderRow.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public LocationListHeaderRow cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class LocationListRow extends IAPIObject implements PostProcessable {
		public StoreRowDetails storeRowDetails;

		/** Returns null on malformed input; the exception is only printed. */
		public static LocationListRow fromJson(String json, boolean postProcess) {
			try {
				LocationListRow object = GsonInstrumentation.fromJson(GsonUtils.gson, json, LocationListRow.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (storeRowDetails != null) {
				storeRowDetails.postProcess();
			}
		}

		@Override
		public LocationListRow cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class LocationListSection extends IAPIObject implements PostProcessable {
		public String expandRow;
		public String header;
		public Boolean isExpanded;
		public Integer numRowsShownWhenCollapsed;
		public ArrayList<LocationListRow> rows;

		/** Returns null on malformed input; the exception is only printed. */
		public static LocationListSection fromJson(String json, boolean postProcess) {
			try {
				LocationListSection object = GsonInstrumentation.fromJson(GsonUtils.gson, json, LocationListSection.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public LocationListSection cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class LocationsDetailsRequest extends IAPIObject implements PostProcessable {
		public Double accuracy;
		public Long coordTimestamp;
		public Long currTimestamp;
		public Double lat;
		public Double lng;
		public String locationId;
		public Boolean pdIsSupported;
		public Boolean userInitiatedView;

		/** Returns null on malformed input; the exception is only printed. */
		public static LocationsDetailsRequest fromJson(String json, boolean postProcess) {
			try {
				LocationsDetailsRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, LocationsDetailsRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public LocationsDetailsRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class LocationsDetailsResponse extends IAPIResponseObject implements PostProcessable {
		public String address;
		public CheckinButton checkinButton;
		public String imageUrl;
		public String lat;
		public String lng;
		public String name;
		public ArrayList<LocationsDetailsTab> tabs;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static LocationsDetailsResponse fromJson(String json, boolean postProcess) {
			try {
				LocationsDetailsResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, LocationsDetailsResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (checkinButton != null) {
				checkinButton.postProcess();
			}
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public LocationsDetailsResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class LocationsDetailsTab extends IAPIObject implements PostProcessable {
		public String name;
		public Integer type;
		public String webUrl;

		/** Returns null on malformed input; the exception is only printed. */
		public static LocationsDetailsTab fromJson(String json, boolean postProcess) {
			try {
				LocationsDetailsTab object = GsonInstrumentation.fromJson(GsonUtils.gson, json, LocationsDetailsTab.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public LocationsDetailsTab cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class LocationsListRequest extends IAPIObject implements PostProcessable {
		public Double accuracy;
		public Long coordTimestamp;
		public Long currTimestamp;
		public Double lat;
		public Double lng;
		public Boolean pdIsSupported;

		/** Returns null on malformed input; the exception is only printed. */
		public static LocationsListRequest fromJson(String json, boolean postProcess) {
			try {
				LocationsListRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, LocationsListRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public LocationsListRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class LocationsListResponse extends IAPIResponseObject implements PostProcessable {
		public Banner banner;
		public ArrayList<LocationListSection> sections;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static LocationsListResponse fromJson(String json, boolean postProcess) {
			try {
				LocationsListResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, LocationsListResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (banner != null) {
				banner.postProcess();
			}
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public LocationsListResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class MainImage extends IAPIObject implements PostProcessable {
		public String imageUrl;

		/** Returns null on malformed input; the exception is only printed. */
		public static MainImage fromJson(String json, boolean postProcess) {
			try {
				MainImage object = GsonInstrumentation.fromJson(GsonUtils.gson, json, MainImage.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public MainImage cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class ModalWebviewActionData extends IAPIObject implements PostProcessable {
		public Popup entryToast;
		public String webviewActionData;

		/** Returns null on malformed input; the exception is only printed. */
		public static ModalWebviewActionData fromJson(String json, boolean postProcess) {
			try {
				ModalWebviewActionData object = GsonInstrumentation.fromJson(GsonUtils.gson, json, ModalWebviewActionData.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (entryToast != null) {
				entryToast.postProcess();
			}
		}

		@Override
		public ModalWebviewActionData cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class ModifyShoppingListRequest extends IAPIObject implements PostProcessable {
		public ShoppingListEntry entryToAdd;
		public ArrayList<ShoppingListModification> modifications;
		public String name;
		public String shoppingListEntryId;
		public String shoppingListId;
		public String shoppingListVersion;
		public String uuid;

		/** Returns null on malformed input; the exception is only printed. */
		public static ModifyShoppingListRequest fromJson(String json, boolean postProcess) {
			try {
				ModifyShoppingListRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, ModifyShoppingListRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (entryToAdd != null) {
				entryToAdd.postProcess();
			}
		}

		@Override
		public ModifyShoppingListRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class ModifyShoppingListResponse extends IAPIResponseObject implements PostProcessable {
		public Integer shoppingListStatus;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static ModifyShoppingListResponse fromJson(String json, boolean postProcess) {
			try {
				ModifyShoppingListResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, ModifyShoppingListResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public ModifyShoppingListResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class ModifyUserListRequest extends IAPIObject implements PostProcessable {
		public String contentType;
		public String offerCacheKey;
		public String originElement;
		public String originElementId;
		public String originOverlay;
		public String originScreen;
		public String photoData;
		public ArrayList<Integer> tagIds;
		public String title;
		public String userListCacheKey;

		/** Returns null on malformed input; the exception is only printed. */
		public static ModifyUserListRequest fromJson(String json, boolean postProcess) {
			try {
				ModifyUserListRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, ModifyUserListRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public ModifyUserListRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class ModifyUserListResponse extends IAPIResponseObject implements PostProcessable {
		public Book book;
		public ArrayList<Book> books;
		public Integer status;
		public ArrayList<TileInfo> tiles;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static ModifyUserListResponse fromJson(String json, boolean postProcess) {
			try {
				ModifyUserListResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, ModifyUserListResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (book != null) {
				book.postProcess();
			}
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public ModifyUserListResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class MyStuffItem extends IAPIObject implements PostProcessable {
		public WebviewActionData detailsWebviewData;
		public Integer expirationStatus;
		public String numericIndicatorText;
		public String rewardId;

		/** Returns null on malformed input; the exception is only printed. */
		public static MyStuffItem fromJson(String json, boolean postProcess) {
			try {
				MyStuffItem object = GsonInstrumentation.fromJson(GsonUtils.gson, json, MyStuffItem.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (detailsWebviewData != null) {
				detailsWebviewData.postProcess();
			}
		}

		@Override
		public MyStuffItem cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class NavMenuOption extends IAPIObject implements PostProcessable {
		public String menuIconUrl;
		public String menuText;
		public Integer numItems;
		public Integer optionType;
		public String skLink;

		/** Returns null on malformed input; the exception is only printed. */
		public static NavMenuOption fromJson(String json, boolean postProcess) {
			try {
				NavMenuOption object = GsonInstrumentation.fromJson(GsonUtils.gson, json, NavMenuOption.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public NavMenuOption cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class NotificationImage extends IAPIObject implements PostProcessable {
		public String imageUrl;

		/** Returns null on malformed input; the exception is only printed. */
		public static NotificationImage fromJson(String json, boolean postProcess) {
			try {
				NotificationImage object = GsonInstrumentation.fromJson(GsonUtils.gson, json, NotificationImage.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public NotificationImage cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class Offer extends IAPIObject implements PostProcessable {
		public String bottomLinkText;
		public String bottomWebviewData;
		public Boolean featured;
		public String fullImageUrl;
		public String leftImageUrl;
		public String offerId;
		public OfferUsageInfo offerUsageInfo;
		public RightImageWidgetDetails rightImageWidgetDetails;
		public Integer rightWidgetType;
		public String titleText;

		/** Returns null on malformed input; the exception is only printed. */
		public static Offer fromJson(String json, boolean postProcess) {
			try {
				Offer object = GsonInstrumentation.fromJson(GsonUtils.gson, json, Offer.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (offerUsageInfo != null) {
				offerUsageInfo.postProcess();
			}
			if (rightImageWidgetDetails != null) {
				rightImageWidgetDetails.postProcess();
			}
		}

		@Override
		public Offer cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class OfferChainDetails extends IAPIObject implements PostProcessable {
		public String chainId;
		public String chainName;

		/** Returns null on malformed input; the exception is only printed. */
		public static OfferChainDetails fromJson(String json, boolean postProcess) {
			try {
				OfferChainDetails object = GsonInstrumentation.fromJson(GsonUtils.gson, json, OfferChainDetails.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public OfferChainDetails cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class OfferUserData extends IAPIObject implements PostProcessable {
		public String configDataCacheKey;

		/** Returns null on malformed input; the exception is only printed. */
		public static OfferUserData fromJson(String json, boolean postProcess) {
			try {
				OfferUserData object = GsonInstrumentation.fromJson(GsonUtils.gson, json, OfferUserData.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public OfferUserData cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class OfferV3ConfigData extends IAPIObject implements PostProcessable {
		public String caption;
		public Integer cardCornerType;
		public ArrayList<String> chainIds;
		public ArrayList<ChainImageInfo> chainImageInfos;
		public String chainLogoImageUrl;
		public String chainsStr;
		public String completedImageUrl;
		public String configDataCacheKey;
		public String currentPrice;
		public String detailsHtml;
		public Integer displayType;
		public String expiredImageUrl;
		public Boolean hideDetailsArrow;
		public String imageUrl;
		public Boolean isInstantBonus;
		public String offerId;
		public String originalPrice;
		public String previewImageUrl;
		public String sharingJsUrl;
		public String title;
		public EntityToken token;

		/** Returns null on malformed input; the exception is only printed. */
		public static OfferV3ConfigData fromJson(String json, boolean postProcess) {
			try {
				OfferV3ConfigData object = GsonInstrumentation.fromJson(GsonUtils.gson, json, OfferV3ConfigData.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (token != null) {
				token.postProcess();
			}
		}

		@Override
		public OfferV3ConfigData cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class OfferV3SocialData extends IAPIObject implements PostProcessable {
		public String configDataCacheKey;
		public Long globalSaveCount;
		public EntityToken token;

		/** Returns null on malformed input; the exception is only printed. */
		public static OfferV3SocialData fromJson(String json, boolean postProcess) {
			try {
				OfferV3SocialData object = GsonInstrumentation.fromJson(GsonUtils.gson, json, OfferV3SocialData.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (token != null) {
				token.postProcess();
			}
		}

		@Override
		public OfferV3SocialData cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class OffersListRequest extends IAPIObject implements PostProcessable {
		public String storeId;

		/** Returns null on malformed input; the exception is only printed. */
		public static OffersListRequest fromJson(String json, boolean postProcess) {
			try {
				OffersListRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, OffersListRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public OffersListRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class OffersListResponse extends IAPIResponseObject implements PostProcessable {
		public ArrayList<Offer> offers;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static OffersListResponse fromJson(String json, boolean postProcess) {
			try {
				OffersListResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, OffersListResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public OffersListResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class ProductFamilyInfo extends IAPIObject implements PostProcessable {
		public String ballImageText;
		public Boolean canScan;
		public String descriptionText;
		public Boolean featured;
		public ArrayList<ImageViewInfo> imageStack;
		public String largeImageUrl;
		public WebviewActionData partnerWebviewData;
		public String productFamilyId;
		public String smallImageUrl;
		public String title;
		public String whatYouEarnText;
		public String whereToScanText;

		/** Returns null on malformed input; the exception is only printed. */
		public static ProductFamilyInfo fromJson(String json, boolean postProcess) {
			try {
				ProductFamilyInfo object = GsonInstrumentation.fromJson(GsonUtils.gson, json, ProductFamilyInfo.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public ProductFamilyInfo cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class ProductsCollectScreenListRequest extends IAPIObject implements PostProcessable {

		/** Returns null on malformed input; the exception is only printed. */
		public static ProductsCollectScreenListRequest fromJson(String json, boolean postProcess) {
			try {
				ProductsCollectScreenListRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, ProductsCollectScreenListRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public ProductsCollectScreenListRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class ProductsCollectScreenListResponse extends IAPIResponseObject implements PostProcessable {
		public ArrayList<ProductFamilyInfo> productFamilies;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static ProductsCollectScreenListResponse fromJson(String json, boolean postProcess) {
			try {
				ProductsCollectScreenListResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, ProductsCollectScreenListResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public ProductsCollectScreenListResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class ProductsListRequest extends IAPIObject implements PostProcessable {
		public String locationId;

		/** Returns null on malformed input; the exception is only printed. */
		public static ProductsListRequest fromJson(String json, boolean postProcess) {
			try {
				ProductsListRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, ProductsListRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public ProductsListRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class ProductsListResponse extends IAPIResponseObject implements PostProcessable {
		public ArrayList<ProductFamilyInfo> productFamilies;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static ProductsListResponse fromJson(String json, boolean postProcess) {
			try {
				ProductsListResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, ProductsListResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public ProductsListResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class ProductsScanRequest extends IAPIObject implements PostProcessable {
		public Double accuracy;
		public String add;
		public String barcode;
		public Long coordTimestamp;
		public Long currTimestamp;
		public String imageData;
		public String kcid;
		public Double lat;
		public Double lng;
		public String locationId;
		public String productFamilyId;

		/** Returns null on malformed input; the exception is only printed. */
		public static ProductsScanRequest fromJson(String json, boolean postProcess) {
			try {
				ProductsScanRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, ProductsScanRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public ProductsScanRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class ProductsScanResponse extends IAPIResponseObject implements PostProcessable {
		public Integer status;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static ProductsScanResponse fromJson(String json, boolean postProcess) {
			try {
				ProductsScanResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, ProductsScanResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public ProductsScanResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class ProfilesActivityRequest extends IAPIObject implements PostProcessable {

		/** Returns null on malformed input; the exception is only printed. */
		public static ProfilesActivityRequest fromJson(String json, boolean postProcess) {
			try {
				ProfilesActivityRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, ProfilesActivityRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public ProfilesActivityRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class ProfilesActivityResponse extends IAPIResponseObject implements PostProcessable {
		public Integer allTimeKicks;
		public String bonusSets;
		public Integer escrowItems;
		public String invitedFriends;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static ProfilesActivityResponse fromJson(String json, boolean postProcess) {
			try {
				ProfilesActivityResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, ProfilesActivityResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public ProfilesActivityResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class ProfilesAllBadgesRequest extends IAPIObject implements PostProcessable {

		/** Returns null on malformed input; the exception is only printed. */
		public static ProfilesAllBadgesRequest fromJson(String json, boolean postProcess) {
			try {
				ProfilesAllBadgesRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, ProfilesAllBadgesRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public ProfilesAllBadgesRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class ProfilesAllBadgesResponse extends IAPIResponseObject implements PostProcessable {
		public ArrayList<Badge> badges;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static ProfilesAllBadgesResponse fromJson(String json, boolean postProcess) {
			try {
				ProfilesAllBadgesResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, ProfilesAllBadgesResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public ProfilesAllBadgesResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class ProfilesGetNavMenuOptionsRequest extends IAPIObject implements PostProcessable {

		/** Returns null on malformed input; the exception is only printed. */
		public static ProfilesGetNavMenuOptionsRequest fromJson(String json, boolean postProcess) {
			try {
				ProfilesGetNavMenuOptionsRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, ProfilesGetNavMenuOptionsRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public ProfilesGetNavMenuOptionsRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class ProfilesGetNavMenuOptionsResponse extends IAPIResponseObject implements PostProcessable {
		public ArrayList<NavMenuOption> menuOptions;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static ProfilesGetNavMenuOptionsResponse fromJson(String json, boolean postProcess) {
			try {
				ProfilesGetNavMenuOptionsResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, ProfilesGetNavMenuOptionsResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public ProfilesGetNavMenuOptionsResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class ProfilesHideBadgeRequest extends IAPIObject implements PostProcessable {
		public String badgeId;

		/** Returns null on malformed input; the exception is only printed. */
		public static ProfilesHideBadgeRequest fromJson(String json, boolean postProcess) {
			try {
				ProfilesHideBadgeRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, ProfilesHideBadgeRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public ProfilesHideBadgeRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class ProfilesInfoResponse extends IAPIResponseObject implements PostProcessable {
		public String firstName;
		public String lastName;
		public String levelImageUrl;
		public String profilePhotoUrl;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static ProfilesInfoResponse fromJson(String json, boolean postProcess) {
			try {
				ProfilesInfoResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, ProfilesInfoResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public ProfilesInfoResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class ProfilesKicksBankRequest extends IAPIObject implements PostProcessable {

		/** Returns null on malformed input; the exception is only printed. */
		public static ProfilesKicksBankRequest fromJson(String json, boolean postProcess) {
			try {
				ProfilesKicksBankRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, ProfilesKicksBankRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public ProfilesKicksBankRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class ProfilesKicksBankResponse extends IAPIResponseObject implements PostProcessable {
		public View emptyBankSubText;
		public View emptyBankText;
		public ArrayList<KicksBankSection> sections;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static ProfilesKicksBankResponse fromJson(String json, boolean postProcess) {
			try {
				ProfilesKicksBankResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, ProfilesKicksBankResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (emptyBankSubText != null) {
				emptyBankSubText.postProcess();
			}
			if (emptyBankText != null) {
				emptyBankText.postProcess();
			}
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public ProfilesKicksBankResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class QuantityItemRewardMallItemDetails extends IAPIObject implements PostProcessable {
		public String cost;
		public DetailPageWebviewData detailPageWebviewData;
		public Integer maxQuantityPerUser;

		/** Returns null on malformed input; the exception is only printed. */
		public static QuantityItemRewardMallItemDetails fromJson(String json, boolean postProcess) {
			try {
				QuantityItemRewardMallItemDetails object = GsonInstrumentation.fromJson(GsonUtils.gson, json, QuantityItemRewardMallItemDetails.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (detailPageWebviewData != null) {
				detailPageWebviewData.postProcess();
			}
		}

		@Override
		public QuantityItemRewardMallItemDetails cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class RecordAndSendInvitesRequest extends IAPIObject implements PostProcessable {
		public String facebookRequestObjectId;
		public Integer locationSource;
		public ArrayList<DeviceContact> sentContacts;
		public Long smsExperimentId;
		public Integer smsTemplateId;
		public ArrayList<DeviceContact> unsentContacts;

		/** Returns null on malformed input; the exception is only printed. */
		public static RecordAndSendInvitesRequest fromJson(String json, boolean postProcess) {
			try {
				RecordAndSendInvitesRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, RecordAndSendInvitesRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public RecordAndSendInvitesRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class ResendRewardEmailRequest extends IAPIObject implements PostProcessable {
		public String entityKey;

		/** Returns null on malformed input; the exception is only printed. */
		public static ResendRewardEmailRequest fromJson(String json, boolean postProcess) {
			try {
				ResendRewardEmailRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, ResendRewardEmailRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public ResendRewardEmailRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class RewardHideRequest extends IAPIObject implements PostProcessable {
		public String rewardId;

		/** Returns null on malformed input; the exception is only printed. */
		public static RewardHideRequest fromJson(String json, boolean postProcess) {
			try {
				RewardHideRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, RewardHideRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public RewardHideRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class RewardListMallRequest extends IAPIObject implements PostProcessable {
		public Integer version;

		/** Returns null on malformed input; the exception is only printed. */
		public static RewardListMallRequest fromJson(String json, boolean postProcess) {
			try {
				RewardListMallRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, RewardListMallRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public RewardListMallRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class RewardListMallResponse extends IAPIResponseObject implements PostProcessable {
		public ArrayList<RewardMallElement> elements;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static RewardListMallResponse fromJson(String json, boolean postProcess) {
			try {
				RewardListMallResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, RewardListMallResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public RewardListMallResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class RewardMallElement extends IAPIObject implements PostProcessable {
		public String activeBackgroundUrl;
		public String activeLabelBackgroundUrl;
		public String bottomCellAndroidTextStyle;
		public String bottomCellText;
		public DenominationItemRewardMallItemDetails denominationItemRewardMallItemDetails;
		public String elementId;
		public String iconThumbUrl;
		public String inactiveBackgroundUrl;
		public String inactiveLabelBackgroundUrl;
		public Boolean mustBeFacebookConnected;
		public String parentElementId;
		public QuantityItemRewardMallItemDetails quantityItemRewardMallItemDetails;
		public String topCellAndroidTextStyle;
		public String topCellText;
		public Integer type;
		public WebviewRewardMallElementDetails webviewRewardMallElementDetails;

		/** Returns null on malformed input; the exception is only printed. */
		public static RewardMallElement fromJson(String json, boolean postProcess) {
			try {
				RewardMallElement object = GsonInstrumentation.fromJson(GsonUtils.gson, json, RewardMallElement.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (denominationItemRewardMallItemDetails != null) {
				denominationItemRewardMallItemDetails.postProcess();
			}
			if (quantityItemRewardMallItemDetails != null) {
				quantityItemRewardMallItemDetails.postProcess();
			}
			if (webviewRewardMallElementDetails != null) {
				webviewRewardMallElementDetails.postProcess();
			}
		}

		@Override
		public RewardMallElement cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class RightImageWidgetDetails extends IAPIObject implements PostProcessable {
		public String text;

		/** Returns null on malformed input; the exception is only printed. */
		public static RightImageWidgetDetails fromJson(String json, boolean postProcess) {
			try {
				RightImageWidgetDetails object = GsonInstrumentation.fromJson(GsonUtils.gson, json, RightImageWidgetDetails.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public RightImageWidgetDetails cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class SaveOfferRequestV2 extends IAPIObject implements PostProcessable {
		public Double latitude;
		public String listCacheKey;
		public Double longitude;
		public String offerId;

		/** Returns null on malformed input; the exception is only printed. */
		public static SaveOfferRequestV2 fromJson(String json, boolean postProcess) {
			try {
				SaveOfferRequestV2 object = GsonInstrumentation.fromJson(GsonUtils.gson, json, SaveOfferRequestV2.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public SaveOfferRequestV2 cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class SaveOfferV2Response extends IAPIResponseObject implements PostProcessable {
		public String errorMsg;
		public OfferUserData offerUserData;
		public ArrayList<OfferV3ConfigData> offersConfigData;
		public ArrayList<OfferV3SocialData> offersSocialData;
		public ArrayList<OfferV3UserData> offersUserData;
		public SavedOfferUserData savedOfferUserData;
		public Integer status;
		public UnsavedOfferUserData unsavedOfferUserData;
		public String updatedOfferTile;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static SaveOfferV2Response fromJson(String json, boolean postProcess) {
			try {
				SaveOfferV2Response object = GsonInstrumentation.fromJson(GsonUtils.gson, json, SaveOfferV2Response.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (offerUserData != null) {
				offerUserData.postProcess();
			}
			if (savedOfferUserData != null) {
				savedOfferUserData.postProcess();
			}
			if (unsavedOfferUserData != null) {
				unsavedOfferUserData.postProcess();
			}
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public SaveOfferV2Response cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class SavedOfferUserData extends IAPIObject implements PostProcessable {
		public String configDataCacheKey;

		/** Returns null on malformed input; the exception is only printed. */
		public static SavedOfferUserData fromJson(String json, boolean postProcess) {
			try {
				SavedOfferUserData object = GsonInstrumentation.fromJson(GsonUtils.gson, json, SavedOfferUserData.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public SavedOfferUserData cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class ScanSimulationCompleteRequest extends IAPIObject implements PostProcessable {

		/** Returns null on malformed input; the exception is only printed. */
		public static ScanSimulationCompleteRequest fromJson(String json, boolean postProcess) {
			try {
				ScanSimulationCompleteRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, ScanSimulationCompleteRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public ScanSimulationCompleteRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class ScanSimulationCompleteResponse extends IAPIResponseObject implements PostProcessable {
		public Boolean disallowInvites;
		public String errorMessage;
		public String giftCardAmount;
		public String inviteText;
		public String kicksText;
		public Integer numKicks;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static ScanSimulationCompleteResponse fromJson(String json, boolean postProcess) {
			try {
				ScanSimulationCompleteResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, ScanSimulationCompleteResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public ScanSimulationCompleteResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class ShoppingListDeleteModification extends IAPIObject implements PostProcessable {
		public Boolean newDeleteState;
		public Boolean oldDeleteState;

		/** Returns null on malformed input; the exception is only printed. */
		public static ShoppingListDeleteModification fromJson(String json, boolean postProcess) {
			try {
				ShoppingListDeleteModification object = GsonInstrumentation.fromJson(GsonUtils.gson, json, ShoppingListDeleteModification.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public ShoppingListDeleteModification cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class ShoppingListEntryDeleteModification extends IAPIObject implements PostProcessable {
		public Boolean newDeleteState;
		public Boolean oldDeleteState;

		/** Returns null on malformed input; the exception is only printed. */
		public static ShoppingListEntryDeleteModification fromJson(String json, boolean postProcess) {
			try {
				ShoppingListEntryDeleteModification object = GsonInstrumentation.fromJson(GsonUtils.gson, json, ShoppingListEntryDeleteModification.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public ShoppingListEntryDeleteModification cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class ShoppingListEntryQuantityModification extends IAPIObject implements PostProcessable {
		public Quantity newQuantity;
		public Quantity oldQuantity;

		/** Returns null on malformed input; the exception is only printed. */
		public static ShoppingListEntryQuantityModification fromJson(String json, boolean postProcess) {
			try {
				ShoppingListEntryQuantityModification object = GsonInstrumentation.fromJson(GsonUtils.gson, json, ShoppingListEntryQuantityModification.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (newQuantity != null) {
				newQuantity.postProcess();
			}
			if (oldQuantity != null) {
				oldQuantity.postProcess();
			}
		}

		@Override
		public ShoppingListEntryQuantityModification cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class ShoppingListEntryStateModification extends IAPIObject implements PostProcessable {
		public Integer newState;
		public Integer oldState;

		/** Returns null on malformed input; the exception is only printed. */
		public static ShoppingListEntryStateModification fromJson(String json, boolean postProcess) {
			try {
				ShoppingListEntryStateModification object = GsonInstrumentation.fromJson(GsonUtils.gson, json, ShoppingListEntryStateModification.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public ShoppingListEntryStateModification cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class ShoppingListEntrySuggestion extends IAPIObject implements PostProcessable {
		public String keywordId;
		public String taxonomyNodeId;
		public String title;

		/** Returns null on malformed input; the exception is only printed. */
		public static ShoppingListEntrySuggestion fromJson(String json, boolean postProcess) {
			try {
				ShoppingListEntrySuggestion object = GsonInstrumentation.fromJson(GsonUtils.gson, json, ShoppingListEntrySuggestion.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public ShoppingListEntrySuggestion cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class ShoppingListEntryTitleModification extends IAPIObject implements PostProcessable {
		public String newTitle;
		public String oldTitle;

		/** Returns null on malformed input; the exception is only printed. */
		public static ShoppingListEntryTitleModification fromJson(String json, boolean postProcess) {
			try {
				ShoppingListEntryTitleModification object = GsonInstrumentation.fromJson(GsonUtils.gson, json, ShoppingListEntryTitleModification.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public ShoppingListEntryTitleModification cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class ShoppingListInfo extends IAPIObject implements PostProcessable {
		public Long createdTimeMs;
		public Boolean deleted;
		public ArrayList<ShoppingListEntry> entries;
		public Long modifiedTimeMs;
		public String name;
		public String shoppingListId;

		/** Returns null on malformed input; the exception is only printed. */
		public static ShoppingListInfo fromJson(String json, boolean postProcess) {
			try {
				ShoppingListInfo object = GsonInstrumentation.fromJson(GsonUtils.gson, json, ShoppingListInfo.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public ShoppingListInfo cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class ShoppingListModification extends IAPIObject implements PostProcessable {
		public ShoppingListDeleteModification deleteModification;
		public ShoppingListEntryDeleteModification entryDeleteModification;
		public ShoppingListEntryQuantityModification entryQuantityModification;
		public ShoppingListEntryStateModification entryStateModification;
		public ShoppingListEntryTitleModification entryTitleModification;
		public ArrayList<ShoppingListModification> modifications;
		public ShoppingListNameModification nameModification;
		public String shoppingListEntryId;
		public String uuid;

		/** Returns null on malformed input; the exception is only printed. */
		public static ShoppingListModification fromJson(String json, boolean postProcess) {
			try {
				ShoppingListModification object = GsonInstrumentation.fromJson(GsonUtils.gson, json, ShoppingListModification.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (deleteModification != null) {
				deleteModification.postProcess();
			}
			if (entryDeleteModification != null) {
				entryDeleteModification.postProcess();
			}
			if (entryQuantityModification != null) {
				entryQuantityModification.postProcess();
			}
			if (entryStateModification != null) {
				entryStateModification.postProcess();
			}
			if (entryTitleModification != null) {
				entryTitleModification.postProcess();
			}
			if (nameModification != null) {
				nameModification.postProcess();
			}
		}

		@Override
		public ShoppingListModification cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class ShoppingListNameModification extends IAPIObject implements PostProcessable {
		public String newName;
		public String oldName;

		/** Returns null on malformed input; the exception is only printed. */
		public static ShoppingListNameModification fromJson(String json, boolean postProcess) {
			try {
				ShoppingListNameModification object = GsonInstrumentation.fromJson(GsonUtils.gson, json, ShoppingListNameModification.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public ShoppingListNameModification cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class Speed extends IAPIObject implements PostProcessable {
		public Integer source;
		public Double value;

		/** Returns null on malformed input; the exception is only printed. */
		public static Speed fromJson(String json, boolean postProcess) {
			try {
				Speed object = GsonInstrumentation.fromJson(GsonUtils.gson, json, Speed.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public Speed cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class StoreRowDetails extends IAPIObject implements PostProcessable {
		public String backgroundImageUrl;
		public String browseCoinsText;
		public CheckinButton checkinButton;
		public String coinsInsideText;
		public String detailText_1;
		public String detailText_2;
		public Double lat;
		public String leftImageUrl;
		public Double lng;
		public String mainText;
		public ArrayList<ImageViewInfo> rightImageStack;
		public String storeId;

		/** Returns null on malformed input; the exception is only printed. */
		public static StoreRowDetails fromJson(String json, boolean postProcess) {
			try {
				StoreRowDetails object = GsonInstrumentation.fromJson(GsonUtils.gson, json, StoreRowDetails.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (checkinButton != null) {
				checkinButton.postProcess();
			}
		}

		@Override
		public StoreRowDetails cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class TaxonomyNode extends IAPIObject implements PostProcessable {
		public String name;
		public String taxonomyNodeId;

		/** Returns null on malformed input; the exception is only printed. */
		public static TaxonomyNode fromJson(String json, boolean postProcess) {
			try {
				TaxonomyNode object = GsonInstrumentation.fromJson(GsonUtils.gson, json, TaxonomyNode.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public TaxonomyNode cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class TileInfo extends IAPIObject implements PostProcessable {
		public Boolean isEmpty;
		public String mainImageUrl;
		public Boolean showExpiredState;
		public Boolean showSaved;
		public String skLink;
		public String tagImageUrl;
		public Integer tagKickAmount;
		public String tagTitleText;
		public String title;
		public EntityToken token;
		public Integer type;

		/** Returns null on malformed input; the exception is only printed. */
		public static TileInfo fromJson(String json, boolean postProcess) {
			try {
				TileInfo object = GsonInstrumentation.fromJson(GsonUtils.gson, json, TileInfo.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (token != null) {
				token.postProcess();
			}
		}

		@Override
		public TileInfo cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class UnsaveOfferRequestV2 extends IAPIObject implements PostProcessable {
		public String offerId;

		/** Returns null on malformed input; the exception is only printed. */
		public static UnsaveOfferRequestV2 fromJson(String json, boolean postProcess) {
			try {
				UnsaveOfferRequestV2 object = GsonInstrumentation.fromJson(GsonUtils.gson, json, UnsaveOfferRequestV2.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public UnsaveOfferRequestV2 cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class UnsaveOfferV2Response extends IAPIResponseObject implements PostProcessable {
		public String errorMsg;
		public OfferUserData offerUserData;
		public ArrayList<OfferV3ConfigData> offersConfigData;
		public ArrayList<OfferV3SocialData> offersSocialData;
		public ArrayList<OfferV3UserData> offersUserData;
		public SavedOfferUserData savedOfferUserData;
		public Integer status;
		public UnsavedOfferUserData unsavedOfferUserData;
		public String updatedOfferTile;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static UnsaveOfferV2Response fromJson(String json, boolean postProcess) {
			try {
				UnsaveOfferV2Response object = GsonInstrumentation.fromJson(GsonUtils.gson, json, UnsaveOfferV2Response.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (offerUserData != null) {
				offerUserData.postProcess();
			}
			if (savedOfferUserData != null) {
				savedOfferUserData.postProcess();
			}
			if (unsavedOfferUserData != null) {
				unsavedOfferUserData.postProcess();
			}
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public UnsaveOfferV2Response cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class UnsavedOfferUserData extends IAPIObject implements PostProcessable {
		public String configDataCacheKey;

		/** Returns null on malformed input; the exception is only printed. */
		public static UnsavedOfferUserData fromJson(String json, boolean postProcess) {
			try {
				UnsavedOfferUserData object = GsonInstrumentation.fromJson(GsonUtils.gson, json, UnsavedOfferUserData.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public UnsavedOfferUserData cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class UpdateDealSaveStateRequest extends IAPIObject implements PostProcessable {
		public String dealId;
		public Boolean isSaved;

		/** Returns null on malformed input; the exception is only printed. */
		public static UpdateDealSaveStateRequest fromJson(String json, boolean postProcess) {
			try {
				UpdateDealSaveStateRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, UpdateDealSaveStateRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public UpdateDealSaveStateRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class UpdateFacebookSettingsRequest extends IAPIObject implements PostProcessable {
		public Boolean enableTimeline;

		/** Returns null on malformed input; the exception is only printed. */
		public static UpdateFacebookSettingsRequest fromJson(String json, boolean postProcess) {
			try {
				UpdateFacebookSettingsRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, UpdateFacebookSettingsRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public UpdateFacebookSettingsRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class UpdateFacebookSettingsResponse extends IAPIResponseObject implements PostProcessable {
		public Boolean enableTimeline;
		public String errorMsg;
		public Integer status;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static UpdateFacebookSettingsResponse fromJson(String json, boolean postProcess) {
			try {
				UpdateFacebookSettingsResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, UpdateFacebookSettingsResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public UpdateFacebookSettingsResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class UserChangePhoneNumberRequest extends IAPIObject implements PostProcessable {
		public String newPhoneNumber;

		/** Returns null on malformed input; the exception is only printed. */
		public static UserChangePhoneNumberRequest fromJson(String json, boolean postProcess) {
			try {
				UserChangePhoneNumberRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, UserChangePhoneNumberRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public UserChangePhoneNumberRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class UserChangePhoneNumberResponse extends IAPIResponseObject implements PostProcessable {
		public String errorMsg;
		public Boolean isVerified;
		public Integer status;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static UserChangePhoneNumberResponse fromJson(String json, boolean postProcess) {
			try {
				UserChangePhoneNumberResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, UserChangePhoneNumberResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public UserChangePhoneNumberResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class UserCheckHandleAvailableRequest extends IAPIObject implements PostProcessable {
		public String email;
		public String facebookAccessToken;
		public String googlePlusUserId;

		/** Returns null on malformed input; the exception is only printed. */
		public static UserCheckHandleAvailableRequest fromJson(String json, boolean postProcess) {
			try {
				UserCheckHandleAvailableRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, UserCheckHandleAvailableRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public UserCheckHandleAvailableRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class UserCheckHandleAvailableResponse extends IAPIResponseObject implements PostProcessable {
		public Integer emailHandleStatus;
		public Integer facebookHandleStatus;
		public Integer googlePlusHandleStatus;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static UserCheckHandleAvailableResponse fromJson(String json, boolean postProcess) {
			try {
				UserCheckHandleAvailableResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, UserCheckHandleAvailableResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public UserCheckHandleAvailableResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class UserCreateUserAndWebRegistrationRequest extends IAPIObject implements PostProcessable {
		public Double accuracy;
		public String add;
		public String deviceModel;
		public String kcid;
		public Double lat;
		public Double lng;
		public String webRegistrationId;

		/** Returns null on malformed input; the exception is only printed. */
		public static UserCreateUserAndWebRegistrationRequest fromJson(String json, boolean postProcess) {
			try {
				UserCreateUserAndWebRegistrationRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, UserCreateUserAndWebRegistrationRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public UserCreateUserAndWebRegistrationRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class UserFacebookDisconnectRequest extends IAPIObject implements PostProcessable {

		/** Returns null on malformed input; the exception is only printed. */
		public static UserFacebookDisconnectRequest fromJson(String json, boolean postProcess) {
			try {
				UserFacebookDisconnectRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, UserFacebookDisconnectRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public UserFacebookDisconnectRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class UserFacebookDisconnectResponse extends IAPIResponseObject implements PostProcessable {
		public Boolean enableTimeline;
		public String errorMsg;
		public String firstName;
		public String lastName;
		public String rectPhotoUrl;
		public Integer status;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static UserFacebookDisconnectResponse fromJson(String json, boolean postProcess) {
			try {
				UserFacebookDisconnectResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, UserFacebookDisconnectResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public UserFacebookDisconnectResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class UserGetFacebookInfoRequest extends IAPIObject implements PostProcessable {

		/** Returns null on malformed input; the exception is only printed. */
		public static UserGetFacebookInfoRequest fromJson(String json, boolean postProcess) {
			try {
				UserGetFacebookInfoRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, UserGetFacebookInfoRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public UserGetFacebookInfoRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class UserGetFacebookInfoResponse extends IAPIResponseObject implements PostProcessable {
		public String errorMsg;
		public String firstName;
		public String lastName;
		public String rectPhotoUrl;
		public String smallSquarePhotoUrl;
		public Integer status;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static UserGetFacebookInfoResponse fromJson(String json, boolean postProcess) {
			try {
				UserGetFacebookInfoResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, UserGetFacebookInfoResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public UserGetFacebookInfoResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class UserGooglePlusConnectRequest extends IAPIObject implements PostProcessable {
		public String googlePlusAccessToken;
		public String googlePlusUserId;

		/** Returns null on malformed input; the exception is only printed. */
		public static UserGooglePlusConnectRequest fromJson(String json, boolean postProcess) {
			try {
				UserGooglePlusConnectRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, UserGooglePlusConnectRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public UserGooglePlusConnectRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class UserGooglePlusConnectResponse extends IAPIResponseObject implements PostProcessable {
		public String errorMsg;
		public Integer status;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static UserGooglePlusConnectResponse fromJson(String json, boolean postProcess) {
			try {
				UserGooglePlusConnectResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, UserGooglePlusConnectResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public UserGooglePlusConnectResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class UserLoyaltyWebUrlRequest extends IAPIObject implements PostProcessable {

		/** Returns null on malformed input; the exception is only printed. */
		public static UserLoyaltyWebUrlRequest fromJson(String json, boolean postProcess) {
			try {
				UserLoyaltyWebUrlRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, UserLoyaltyWebUrlRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public UserLoyaltyWebUrlRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class UserLoyaltyWebUrlResponse extends IAPIResponseObject implements PostProcessable {
		public WebviewActionData webviewActionData;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static UserLoyaltyWebUrlResponse fromJson(String json, boolean postProcess) {
			try {
				UserLoyaltyWebUrlResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, UserLoyaltyWebUrlResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (webviewActionData != null) {
				webviewActionData.postProcess();
			}
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public UserLoyaltyWebUrlResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class UserUnsetPushServiceTokenRequest extends IAPIObject implements PostProcessable {
		public String bundleId;
		public Integer environment;
		public String token;
		public Integer tokenType;

		/** Returns null on malformed input; the exception is only printed. */
		public static UserUnsetPushServiceTokenRequest fromJson(String json, boolean postProcess) {
			try {
				UserUnsetPushServiceTokenRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, UserUnsetPushServiceTokenRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public UserUnsetPushServiceTokenRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class WallDeleteRequest extends IAPIObject implements PostProcessable {
		public String locationId;

		/** Returns null on malformed input; the exception is only printed. */
		public static WallDeleteRequest fromJson(String json, boolean postProcess) {
			try {
				WallDeleteRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, WallDeleteRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public WallDeleteRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class WallListRequest extends IAPIObject implements PostProcessable {
		public String locationId;

		/** Returns null on malformed input; the exception is only printed. */
		public static WallListRequest fromJson(String json, boolean postProcess) {
			try {
				WallListRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, WallListRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public WallListRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class WallListResponse extends IAPIResponseObject implements PostProcessable {
		public Boolean isOptedIn;
		public ArrayList<WallUser> users;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static WallListResponse fromJson(String json, boolean postProcess) {
			try {
				WallListResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, WallListResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public WallListResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class WallPostRequest extends IAPIObject implements PostProcessable {
		public String locationId;

		/** Returns null on malformed input; the exception is only printed. */
		public static WallPostRequest fromJson(String json, boolean postProcess) {
			try {
				WallPostRequest object = GsonInstrumentation.fromJson(GsonUtils.gson, json, WallPostRequest.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public WallPostRequest cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class WallPostResponse extends IAPIResponseObject implements PostProcessable {
		public Integer status;
		public Boolean wasOnWall;
		public CommonResponseData common;

		@Override
		public IAPIObject commonResponseData() {
			return this.common;
		}

		/** Returns null on malformed input; the exception is only printed. */
		public static WallPostResponse fromJson(String json, boolean postProcess) {
			try {
				WallPostResponse object = GsonInstrumentation.fromJson(GsonUtils.gson, json, WallPostResponse.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
			if (common != null) {
				common.postProcess();
			}
		}

		@Override
		public WallPostResponse cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class WallUser extends IAPIObject implements PostProcessable {
		public Boolean isMostFamous;
		public String userId;
		public String userPhotoUrl;

		/** Returns null on malformed input; the exception is only printed. */
		public static WallUser fromJson(String json, boolean postProcess) {
			try {
				WallUser object = GsonInstrumentation.fromJson(GsonUtils.gson, json, WallUser.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public WallUser cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

	@Instrumented
	public static class WebviewRewardMallElementDetails extends IAPIObject implements PostProcessable {
		public WebviewActionData webviewData;

		/** Returns null on malformed input; the exception is only printed. */
		public static WebviewRewardMallElementDetails fromJson(String json, boolean postProcess) {
			try {
				WebviewRewardMallElementDetails object = GsonInstrumentation.fromJson(GsonUtils.gson, json, WebviewRewardMallElementDetails.class);
				if (postProcess) {
					object.postProcess();
				}
				return object;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void postProcess() {
		}

		@Override
		public WebviewRewardMallElementDetails cloneObject(boolean postProcess) {
			return fromJson(this.toString(), postProcess);
		}
	}

}
