/*
 * Keeps the rewards mall catalog for the UI. Reward elements and their display order are fetched
 * from the API, stored through RewardsInfo, and regrouped into featured, first-use, selectable,
 * themed-group and cost-bucketed lists. At construction a background task reads the cached order
 * so lists can be built before any network call, and a later fetch response rebuilds the same
 * lists and cancels that task. The cost buckets are then split by the coin balance into
 * redeem-now, almost-there and keep-earning sections padded to whole grid rows. Account changes
 * clear and refetch, balance changes re-sort, and results are announced as NotificationCenter
 * events.
 */
package com.melmetro.app.rewards;

import android.content.Context;
import android.os.AsyncTask;

import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.skapi.CommunityRewardInfo;
import com.melmetro.app.fetchers.api.skapi.CommunityRewardInfoRequest;
import com.melmetro.app.fetchers.api.skapi.CommunityRewardInfoResponse;
import com.melmetro.app.fetchers.api.skapi.DenominationV2;
import com.melmetro.app.fetchers.api.skapi.RewardListMallV2Request;
import com.melmetro.app.fetchers.api.skapi.RewardListMallV2Response;
import com.melmetro.app.fetchers.api.skapi.RewardMallElementV2;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.points.ProfilePoints;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.TreeSet;

public class RewardsDataController implements IAPICallback, IImageCallback, INotificationObserver, rewards.RewardCatalog{
	
	public static final String COMMUNITY_REWARD_INFO_AVAILABLE = "community_reward_info_available";
	public static final String REWARDS_DATA_RESPONSE_ARG = "rewards_data_response_arg";
	public static final String REWARDS_RELOAD_COMPLETED = "rewards_reload_completed";
	public static final String REWARDS_RELOAD_FAILED = "rewards_reload_failed";
	private ImageManager imageManager;
	private APIManager apiManager;
	private ClientFlagsManager flagsManager;
	private UserAccount userAccount;
	/**
	 * Non-null only while a mall fetch is in flight; fetchRewardsMallData checks it so at most one
	 * request is outstanding, and completedResponse matches replies to it by identity.
	 */
	private RewardListMallV2Request rewardListMallV2Request = null;
	private NotificationCenter notificationCenter;
	/**
	 * Memo of elements parsed from RewardsInfo, keyed by reward id; replaced with an empty map
	 * after each mall response so copies parsed before it are dropped.
	 */
	private HashMap<String, RewardMallElementV2> fetchedReward;
	private AppPreferences appPrefs;
	/**
	 * Minimum age of the last successful update before tryFetchRewardsMallData sends a request: 15
	 * × 60 × 1000 = 900000 ms.
	 */
	public static final int REWARDS_MALL_UPDATE_DELAY_MS = 15 * 60 * 1000; // 15 mins
	private ArrayList<String> firstUseRewardIds;
	private LinkedHashSet<String> selectableRewardIds;
	private ArrayList<String> featuredRewardIds;
	private ArrayList<String> nonFeaturedRewardIds;
	private HashMap<String, ArrayList<String>> groupRewardIdsMapping;
	private int nonFeaturedRewardsCount;
	/**
	 * Positions in nonFeaturedRewardIds where the almost-there and keep-earning sections start; -1
	 * while a fetch has cleared the lists.
	 */
	private int almostThereIndex;
	private int keepEarningIndex;
	private RewardsInfo rewardsInfo;
	private HashMap<String, CommunityRewardInfo> communityRewardInfoMap;
	private CommunityRewardInfoRequest communityRewardRequest;
	private ProfilePoints profilePoints;
	/**
	 * Each distinct first-denomination cost maps to its reward ids in catalog order, and
	 * denominationSet holds those costs ascending for the section walk.
	 */
	private HashMap<Integer, ArrayList<String>> denominationRewardIdsMapping;
	private TreeSet<Integer> denominationSet;
	/**
	 * Cache-loading task started by the constructor; set to null when it finishes with data or is
	 * cancelled by a newer grouping.
	 */
	private LoadRewardsMallItemsTask loadRewardsMallItemsTask;
	private double screenDensity;

	/**
	 * Starts reading the cached id order off the main thread, then registers for account and
	 * points events; cached lists appear only when that task posts its result.
	 */
	public RewardsDataController(APIManager apiManager, NotificationCenter notificationCenter,
			ImageManager imageManager, AppPreferences appPrefs, ClientFlagsManager flagsManager, UserAccount userAccount,
			ProfilePoints profilePoints, Context context, double screenDensity) {
		this.profilePoints = profilePoints;
		this.apiManager = apiManager;
		this.flagsManager = flagsManager;
		this.userAccount = userAccount;
		this.notificationCenter = notificationCenter;
		this.imageManager = imageManager;
		this.fetchedReward = new HashMap<String, RewardMallElementV2>();
		this.appPrefs = appPrefs;
		this.rewardsInfo = new RewardsInfo(context);
		this.screenDensity = screenDensity;
		loadRewardsMallItemsTask = new LoadRewardsMallItemsTask();
		loadRewardsMallItemsTask.execute();
		notificationCenter.addObserver(this, "UserAccountIdChangedEvent");
		notificationCenter.addObserver(this, "ProfilePointsChangedEvent");
	}

	/**
	 * Reports false while both lists are null, as they are after fetchRewardsMallData starts a
	 * request, and when both lists are empty.
	 */
	public boolean isRewardsDataReady() {
		return ((null != featuredRewardIds || null != nonFeaturedRewardIds) && (featuredRewardIds.size() + nonFeaturedRewardIds.size() != 0));
	}
		
	/**
	 * A miss loads and parses the element from RewardsInfo, but a null result is not stored, so a
	 * later call looks it up in the preferences again.
	 */
	public RewardMallElementV2 getReward(String rewardId){
		if(!fetchedReward.containsKey(rewardId)){
			RewardMallElementV2 elem = rewardsInfo.getRewardItem(rewardId);
			if(elem != null){
				fetchedReward.put(rewardId, elem);
			}
		}
		return fetchedReward.get(rewardId);
	}
	public ArrayList<String> getFirstUseRewardIds() {
		return firstUseRewardIds;
	}

	public LinkedHashSet<String> getSelectableRewardIds() {
		return selectableRewardIds;
	}

	public ArrayList<String> getFeaturedRewardIds() {
		return featuredRewardIds;
	}

	public ArrayList<String> getNonFeaturedRewardIds() {
		return nonFeaturedRewardIds;
	}
	
	public int getNonFeaturedRewardsCount(){
		return nonFeaturedRewardsCount;
	}

	public int getAlmostThereIndex() {
		return almostThereIndex;
	}

	public int getKeepEarningIndex() {
		return keepEarningIndex;
	}

	public HashMap<String, ArrayList<String>> getGroupRewardIdsMapping() {
		return groupRewardIdsMapping;
	}
	
	/**
	 * Needs a completed grouping; TreeSet.first throws NoSuchElementException when no cost bucket
	 * was created.
	 */
	public Integer getLowestDenomination(){
		return denominationSet.first();
	}
	
	/**
	 * Gives the next larger bucket cost, or null at the top; e.g. with costs {100, 250, 500}, 250
	 * gives 500 and 500 gives null.
	 */
	public Integer getNextDenomination(Integer currentDenomination){
		return denominationSet.higher(currentDenomination);
	}
	
	/**
	 * Fetches only for an existing account and only once the last successful update is older than
	 * 15 minutes; clear() resets the timestamp to 0 so the next call passes the age check.
	 */
	public void tryFetchRewardsMallData(){
		if(userAccount.accountExists() && appPrefs.getLastRewardsUpdatedTimestamp() + REWARDS_MALL_UPDATE_DELAY_MS < System.currentTimeMillis()){
			fetchRewardsMallData();
		}
	}
	/**
	 * The request carries the cached id order and the hashes of whichever cached elements can be
	 * read. Derived lists are nulled before sending, so readers see no data until
	 * completedResponse regroups; a call while a request is in flight does nothing.
	 */
	public void fetchRewardsMallData(){
		if(rewardListMallV2Request == null){
			rewardListMallV2Request = new RewardListMallV2Request();
			ArrayList<String> rewardItemIdOrder = getRewardItemOrder();
			rewardListMallV2Request.rewardMallItemIds = rewardItemIdOrder;
			rewardListMallV2Request.rewardHashes = getRewardHash(rewardItemIdOrder);
			rewardListMallV2Request.scale = screenDensity;
			firstUseRewardIds = null;
			selectableRewardIds = null;
			featuredRewardIds = null;
			nonFeaturedRewardIds = null;
			nonFeaturedRewardsCount = 0;
			groupRewardIdsMapping = null;
			almostThereIndex = -1;
			keepEarningIndex = -1;
			apiManager.fetch(rewardListMallV2Request, this);
		}	
		}
	/**
	 * Cancels outstanding work and drops the grouped lists; zeroing the stored timestamp makes the
	 * next tryFetchRewardsMallData call fetch regardless of age.
	 */
	private void clear(){
		cancel();
		this.firstUseRewardIds = null;
		this.selectableRewardIds = null;
		this.featuredRewardIds = null;
		this.nonFeaturedRewardIds = null;
		this.groupRewardIdsMapping = null;
		this.appPrefs.setLastRewardsUpdatedTimestamp(0);
	}
	@Override
	public void receivedResponse(IAPIObject request, DataResponse response) {
		//Nothing to do
	}

	@Override
	public void completedResponse(IAPIObject request, DataResponse response) {
		// Replies are matched by request identity, so a reply to a request that cancel() or
		// clear() already dropped matches neither branch and is ignored.
		if(request == rewardListMallV2Request){
			ArrayList<String> rewardItemIdOrder = null;
			if (response.success && response.responseData != null) {
				RewardListMallV2Response rewardListMallV2Response = (RewardListMallV2Response)response.responseData;
				
				processRewardsMallData(rewardListMallV2Response);
				// The timestamp is stored only on success, so a failed fetch leaves the throttle
				// measured from the last successful update.
				appPrefs.setLastRewardsUpdatedTimestamp(System.currentTimeMillis());
				rewardItemIdOrder = (ArrayList<String>) rewardListMallV2Response.rewardMallItemIdOrder;
			} else {
				HashMap<String, Object> args = new HashMap<String, Object>();
				args.put(REWARDS_DATA_RESPONSE_ARG, response);
				notificationCenter.notifyEvent(REWARDS_RELOAD_FAILED, args);
			}
			// Reset before regrouping so getReward parses the elements just stored instead of
			// returning copies memoized before this response.
			fetchedReward = new HashMap<String, RewardMallElementV2>();
			boolean loadSuccess = loadRewardsMallId(rewardItemIdOrder);
			this.rewardListMallV2Request = null;
			// REWARDS_RELOAD_COMPLETED is sent only when some id order, fresh or cached, was
			// available to group; a failure with an empty cache sends only REWARDS_RELOAD_FAILED.
			if(loadSuccess){
				notificationCenter.notifyEvent(REWARDS_RELOAD_COMPLETED);
			}
		}else if(request == communityRewardRequest){
			if (response.success && response.responseData != null) {
				// The map is replaced only on success; a request is sent only while it is null, so
				// on failure it stays null and, with the request cleared below, the next
				// fetchCommunityReward call retries.
				this.communityRewardInfoMap = new HashMap<String, CommunityRewardInfo>();
				CommunityRewardInfoResponse resp = (CommunityRewardInfoResponse) response.responseData;
				for (CommunityRewardInfo communityRewardInfo : resp.communityRewardInfos) {
					this.communityRewardInfoMap.put(communityRewardInfo.rewardMallItemId, communityRewardInfo);
				}
				notificationCenter.notifyEvent(COMMUNITY_REWARD_INFO_AVAILABLE);
			}
			this.communityRewardRequest = null;
		}
	}

	private ArrayList<String> getRewardItemOrder() {
		return rewardsInfo.getRewardsMallItemIds();
	}

	/**
	 * Collects hashes in id order, skipping ids with no cached element or no hash, so the list can
	 * be shorter than the id list; a null order gives an empty list.
	 */
	private ArrayList<String> getRewardHash(ArrayList<String> rewardItemIdOrder) {
		ArrayList<String> hashList = new ArrayList<String>();
		if(rewardItemIdOrder != null){
			for(String rewardId : rewardItemIdOrder){
				if(rewardId!=null){
					RewardMallElementV2 elem = getReward(rewardId);
					if(elem!=null && elem.rewardElementHash!=null){
						hashList.add(elem.rewardElementHash);
					}
				}
			}
		}
		return hashList;
	}

	/**
	 * Uses the order from the response, or the cached order when that is null; returns false only
	 * when neither exists, leaving the lists as they were.
	 */
	private boolean loadRewardsMallId(ArrayList<String> rewardItemIdOrder){
		if(rewardItemIdOrder == null){
			rewardItemIdOrder = getRewardItemOrder();
			if(rewardItemIdOrder == null){
				return false;
			}
		}
		createRewardGrouping(rewardItemIdOrder);
		prefetchImageHack();
		return true;		
	}
	
	/**
	 * Persists every returned element under its reward id, then the new order, whose store removes
	 * elements of ids no longer listed.
	 */
	private void processRewardsMallData(RewardListMallV2Response rewardListMallV2Response) {
		ArrayList<RewardMallElementV2> rewardMallElem
				= (ArrayList<RewardMallElementV2>) rewardListMallV2Response.rewardItemElements;
				ArrayList<String> rewardItemIdOrder = (ArrayList<String>) rewardListMallV2Response.rewardMallItemIdOrder;
			
				for(RewardMallElementV2 elem: rewardMallElem){
					rewardsInfo.putRewardItem(elem.rewardMallItemId, elem);
				}
				rewardsInfo.putRewardsMallItemIds(rewardItemIdOrder);
	}

	/**
	 * The counter is checked after incrementing, so with MAX_PREFETCH_COUNT 4 the fourth featured
	 * id breaks out and at most three detail images are fetched; each of those ids must resolve to
	 * a cached element with at least one detail image URL.
	 */
	private void prefetchImageHack() {
		int prefetchCount = 0;
		int MAX_PREFETCH_COUNT = 4;
		for(String rewardId: featuredRewardIds){
			prefetchCount++;
      		if(prefetchCount >= MAX_PREFETCH_COUNT){
      			break;
      		}
      		imageManager.fetch(getReward(rewardId).detailImageUrls.get(0), this);
		}
	}

	@Override
	public void receivedResponse(String imageUrl, DataResponse response) {
		//Nothing to do
	}
	
	/**
	 * Only type 3 elements with a denomination list qualify, and only when their cheapest
	 * denomination costs strictly more than the rewardsPickerMinimumDenominationValue flag; e.g.
	 * with a flag of 500, costs {500, 1000} give a minimum of 500 and are not selectable. An empty
	 * list leaves the minimum at Integer.MAX_VALUE.
	 */
	private boolean isSelectable(RewardMallElementV2 rewardMallElem) {
		boolean selectable = false;
		
		if (rewardMallElem != null && rewardMallElem.denominations != null 
				&& rewardMallElem.elementType == 3) {
			
			int minCostInKicks = Integer.MAX_VALUE;
			for (DenominationV2 denom : rewardMallElem.denominations) {
				minCostInKicks = Math.min(denom.costInKicks, minCostInKicks);
			}
			if (minCostInKicks > flagsManager.clientFlags.rewardsPickerMinimumDenominationValue) {
				selectable = true;
			}
		}
		
		return selectable;
		
	}

	/**
	 * Cancels the cache-loading task first so a slower cached load cannot overwrite lists built
	 * from a fresh response; every list is rebuilt from scratch.
	 */
	private void createRewardGrouping(ArrayList<String> rewardItemIdOrder) {
		if(loadRewardsMallItemsTask != null) {
			loadRewardsMallItemsTask.cancel(true);
			loadRewardsMallItemsTask = null;
		}
		selectableRewardIds = new LinkedHashSet<String>();
		firstUseRewardIds = new ArrayList<String>();
		
		featuredRewardIds = new ArrayList<String>();
		groupRewardIdsMapping = new HashMap<String, ArrayList<String>>();
		
		denominationSet = new TreeSet<Integer>();
		denominationRewardIdsMapping = new HashMap<Integer, ArrayList<String>>();
		
			// Ids without a cached element are skipped. First-use ids must also be selectable,
			// which limits them to type 3.
			for(String rewardId: rewardItemIdOrder){
				RewardMallElementV2 elem = getReward(rewardId);
				if(elem == null){
					continue;

				}
				if (elem.isShownInFirstUse && isSelectable(elem)) {
					firstUseRewardIds.add(rewardId);
				}
				// Type 8 is featured; types 7, 3 and thumbnail type 2 go into cost buckets;
				// non-thumbnail type 2 entries are collected by groupType. Other types are left
				// out of every list.
				if(elem.elementType == 8){
					featuredRewardIds.add(rewardId);
				} else if (elem.elementType == 7
						|| elem.elementType == 3 ||
						(elem.elementType == 2 && elem.groupDetails.isThumbnailElement)) {

					if (isSelectable(elem)) {
						selectableRewardIds.add(rewardId);
					}
					// The bucket key is the first usable denomination cost, so an element without
					// denominations lands in the Integer.MAX_VALUE bucket.
					Integer costKey = getRewardCostInKicks(elem);
					
					ArrayList<String> elementsPerKicksCost = null;
					if (denominationRewardIdsMapping.containsKey(costKey)) {
						elementsPerKicksCost = denominationRewardIdsMapping.get(costKey);
					} else {
						elementsPerKicksCost = new ArrayList<String>();
						denominationSet.add(costKey);
					}
					elementsPerKicksCost.add(rewardId);
					denominationRewardIdsMapping.put(costKey, elementsPerKicksCost);
							
				} else if (elem.elementType == 2 
						&& !elem.groupDetails.isThumbnailElement) {
					String groupType = elem.groupDetails.groupType;
					ArrayList<String> groupElements = null;
					if(groupRewardIdsMapping.containsKey(groupType)){
						groupElements = groupRewardIdsMapping.get(groupType);
					}else{
						groupElements = new ArrayList<String>();
					}
					groupElements.add(rewardId);
					groupRewardIdsMapping.put(groupType, groupElements);
				}
			}
		// Fills nonFeaturedRewardIds and the section indexes from the buckets just built.
		sortNonFeaturedRewardIds();
	}

	/**
	 * Walks cost buckets from cheapest up: a placed bucket costing no more than the coin balance
	 * goes to redeem-now, the first costlier bucket to almost-there and every later one to
	 * keep-earning.
	 */
	public void sortNonFeaturedRewardIds(){
		// Before any grouping there are no buckets, so a fetch is started instead and the lists
		// stay unset.
		if (denominationSet == null) {
			fetchRewardsMallData();
		} else {
			ArrayList<String> redeemNowRewards = new ArrayList<String>();
			ArrayList<String> almostThereRewards = new ArrayList<String>();
			ArrayList<String> keepEarningRewards = new ArrayList<String>();
			ArrayList<String> combineWithNextDenominationRewards = new ArrayList<String>();
			
			for (Integer denomination : denominationSet) {
				ArrayList<String> rewardIds = new ArrayList<String>(denominationRewardIdsMapping.get(denomination));
				
				if (!combineWithNextDenominationRewards.isEmpty()) {
					rewardIds.addAll(0, combineWithNextDenominationRewards);
					combineWithNextDenominationRewards.clear();
				}
				
				// A bucket whose rewards all disable new thumbnail subgroups is carried and put in
				// front of the next bucket's ids. The != compares Integer references, which holds
				// here because the loop yields the same object last() returns, so references match
				// only at the highest cost, where carried ids are placed.
				if (shouldCombineRewardsWithNextDenomination(rewardIds) && denomination != denominationSet.last()) {
					combineWithNextDenominationRewards.addAll(rewardIds);
				} else if (denomination <= profilePoints.getCoinsBalance()) {
					redeemNowRewards.addAll(rewardIds);
				} else {
					if (almostThereRewards.isEmpty()) {
						almostThereRewards.addAll(rewardIds);
					} else {
						//Don't give almost there rewards if they have some for the lowest denomination reward and all incomplete rewards
						//will be display under keep earning section.
						keepEarningRewards.addAll(rewardIds);	
					}
				}
			}
			
			// Counts real rewards only, before null padding.
			nonFeaturedRewardsCount = redeemNowRewards.size() + almostThereRewards.size() + keepEarningRewards.size();
			
			// Null slots pad each section to whole rows of RewardsMallListAdapter.NUM_COLS so the
			// next section starts on a new row; e.g. if NUM_COLS were 2, three redeem-now ids get
			// one null and almostThereIndex becomes 4.
			while(redeemNowRewards.size() % RewardsMallListAdapter.NUM_COLS != 0){
				//Fill in extra space to make sure that this section takes a multiple of NUM_COLS reward items.
				redeemNowRewards.add(null);
			}
			almostThereIndex = redeemNowRewards.size();
			
			while(almostThereRewards.size() % RewardsMallListAdapter.NUM_COLS != 0){
				//Fill in extra space to make sure that this section takes a multiple of NUM_COLS reward items.
				almostThereRewards.add(null);
			}
			// Index of the first keep-earning slot, counted after both earlier sections are
			// padded.
			keepEarningIndex = redeemNowRewards.size() + almostThereRewards.size();
			while(keepEarningRewards.size() % RewardsMallListAdapter.NUM_COLS != 0){
				//Fill in extra space to make sure that this section takes a multiple of NUM_COLS reward items.
				keepEarningRewards.add(null);
			}
			nonFeaturedRewardIds = new ArrayList<String>();
			nonFeaturedRewardIds.addAll(redeemNowRewards);
			nonFeaturedRewardIds.addAll(almostThereRewards);
			nonFeaturedRewardIds.addAll(keepEarningRewards);
		}
	}
	
	/**
	 * True when every reward in the bucket has disableNewThumbnailSubgroupCreation set, and for an
	 * empty list; each id must resolve to a cached element.
	 */
	private boolean shouldCombineRewardsWithNextDenomination(ArrayList<String> rewardIdsForDenomination) {
		boolean combine = true;
		
		for (String rewardId : rewardIdsForDenomination) {
			RewardMallElementV2 rewardElement = getReward(rewardId);
			if (!rewardElement.disableNewThumbnailSubgroupCreation) {
				combine = false;
				break;
			}
		}
		
		return combine;
		
	}

	/**
	 * Announces cached community info at once; otherwise sends one background request unless one
	 * is pending, and completedResponse fills the map and sends the same event.
	 */
	public void fetchCommunityReward() {
		if (this.communityRewardInfoMap != null) {
			this.notificationCenter.notifyEvent(COMMUNITY_REWARD_INFO_AVAILABLE);
		} else if (this.communityRewardRequest == null) {
			this.communityRewardRequest = new CommunityRewardInfoRequest();
			this.communityRewardRequest.scale = this.screenDensity;
			this.communityRewardInfoMap = null;
			apiManager.fetchInBackground(this.communityRewardRequest, this);
		}	
	}
	
	/**
	 * Null when the info hasn't arrived or the id has no entry.
	 */
	public CommunityRewardInfo getCommunityRewardInfo(String rewardId) {
		CommunityRewardInfo communityRewardInfo = null;
		if (this.communityRewardInfoMap != null && this.communityRewardInfoMap.containsKey(rewardId)) {
			communityRewardInfo = this.communityRewardInfoMap.get(rewardId);
		}
		return communityRewardInfo;
	}

	/**
	 * Stops this observer's image fetches and any pending mall or community request, nulling them
	 * so late replies are ignored and new fetches can start.
	 */
	public void cancel() {
		imageManager.cancel(this);
		if (null != rewardListMallV2Request) {
			apiManager.cancel(rewardListMallV2Request, this);
			rewardListMallV2Request = null;
		}
		if (null != communityRewardRequest) {
			apiManager.cancel(communityRewardRequest, this);
			communityRewardRequest = null;
		}
	}
	/**
	 * Prefers the first denomination's cost, falls back to the second when the first is missing or
	 * has a null cost, and gives Integer.MAX_VALUE for a null reward or no usable cost; e.g. costs
	 * [null, 400] give 400.
	 */
	public static int getRewardCostInKicks(RewardMallElementV2 reward) {
		DenominationV2 firstRewardDenomination = null;
		DenominationV2 secondRewardDenomination = null;
		int costInKicks = Integer.MAX_VALUE;
		if (reward != null) {
			boolean firstRewardDenominationIsValid = reward.denominations != null && reward.denominations.size() > 0;
			boolean secondRewardDenominationIsValid = reward.denominations != null && reward.denominations.size() > 1;

			if (firstRewardDenominationIsValid) {
				firstRewardDenomination = reward.denominations.get(0);
			}
			if (secondRewardDenominationIsValid) {
				secondRewardDenomination = reward.denominations.get(1);
			}

			if (secondRewardDenomination != null && secondRewardDenomination.costInKicks != null) {
				costInKicks = secondRewardDenomination.costInKicks;
			}
			if (firstRewardDenomination != null && firstRewardDenomination.costInKicks != null) {
				costInKicks = firstRewardDenomination.costInKicks;
			}
		}
		return costInKicks;
	}

	/**
	 * Positive means kicks still needed; e.g. cost 500 and balance 200 give 300, while a balance
	 * of 600 gives -100.
	 */
	public static int getNumKicksAwayFromReward(int coinsBalance, RewardMallElementV2 reward) {
		return getRewardCostInKicks(reward) - coinsBalance;
	}

	/**
	 * An account change drops the lists and fetches at once, bypassing the 15-minute throttle; a
	 * points change only re-sorts sections, since bucket membership doesn't depend on the balance.
	 */
	@Override
	public void onNotification(String eventName, HashMap<String, Object> eventArgs) {
		if(eventName.equals("UserAccountIdChangedEvent")){
			clear();
			fetchRewardsMallData();
		} else if (eventName.equals("ProfilePointsChangedEvent")) {
			if (isRewardsDataReady()) {
				sortNonFeaturedRewardIds();
			}
		}
	}

	/**
	 * Uses the last denomination's cost, so a non-null reward needs a non-empty denominations
	 * list.
	 */
	public static int getHighestRewardCostInKicks(RewardMallElementV2 reward) {
		return (reward == null ? Integer.MAX_VALUE : reward.denominations.get(reward.denominations.size() - 1).costInKicks);
	}
	/**
	 * Reads the cached id order off the main thread and groups it in onPostExecute; with no cached
	 * order the task reference stays set.
	 */
	private class LoadRewardsMallItemsTask extends AsyncTask<Object, Object, ArrayList<String>> {

		@Override
		protected ArrayList<String> doInBackground(Object... params) {
			return getRewardItemOrder();
		}
		
		@Override
		protected void onPostExecute(ArrayList<String> rewardItemOrder) {
			if(rewardItemOrder != null){
				createRewardGrouping(rewardItemOrder);
				loadRewardsMallItemsTask = null;
			}
		}
	}
}
