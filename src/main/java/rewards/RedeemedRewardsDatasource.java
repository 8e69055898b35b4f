/*
 * Keeps the client-side cache of redeemed rewards, split into a flat unused list and per-chain
 * used and unused buckets, and keeps it in step with the rewards API and a local offline store.
 * Most public methods send a request through SKAPIRetrofit with this object as listener, and
 * onResponse routes each reply by request to handlers that update the cache, save changed rewards
 * offline and post events through the NotificationCenter. The offline store fills the flat unused
 * list asynchronously through entity callbacks, and offlineDataLoaded holds back unused paging and
 * used-status changes until that finishes. Rewards with status 0 after redemption or loading are
 * polled on an Android Handler with a growing delay until their status changes or a configured
 * poll limit is reached. An account change resets everything, and backgrounding drops the count
 * and flat list so they are read again.
 */
package rewards;

import android.content.Context;
import android.os.Handler;

import analytics.EventData;
import app.api.FetchResultListener;
import com.melmetro.app.application.AppConfig;
import com.melmetro.app.application.EventLogger;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.GetFulfilledRewardRequest;
import com.melmetro.app.fetchers.api.skapi.GetFulfilledRewardResponse;
import com.melmetro.app.fetchers.api.skapi.GetRewardsRequest;
import com.melmetro.app.fetchers.api.skapi.GetRewardsResponse;
import com.melmetro.app.fetchers.api.skapi.OfflineDataEntity;
import com.melmetro.app.fetchers.api.skapi.RedeemedRewardInfo;
import com.melmetro.app.fetchers.api.skapi.RewardRedeemRequest;
import com.melmetro.app.fetchers.api.skapi.RewardRedeemRequestV2;
import com.melmetro.app.fetchers.api.skapi.RewardRedeemResponse;
import com.melmetro.app.fetchers.api.skapi.RewardRedeemResponseV2;
import com.melmetro.app.fetchers.api.skapi.RewardUpdateUsedStatusRequestV2;
import network.ApiResponse2;
import app.offline.NotificationListener;
import app.offline.OfflineDataListener;
import offline.SkOverlay;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.RetrofitUtils;
import com.melmetro.logging.Area;
import com.melmetro.logging.LoggerManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class RedeemedRewardsDatasource implements FetchResultListener, OfflineDataListener, NotificationListener, INotificationObserver {
    /**
     * Rewards held as unused, kept newest first by redemption date; filled from the offline store
     * and from redemption and fulfillment replies, while paged API results go into the per-chain
     * buckets instead.
     */
    public ArrayList<RedeemedRewardInfo> unusedRewards;
    /**
     * Paged results per chain id, with ALL_CHAINS_REWARD_KEY standing in for a null chain id; the
     * same reward object can sit in several buckets at once.
     */
    public HashMap<String, ArrayList<RedeemedRewardInfo>> unusedRewardsByChain;
    /**
     * A chain key mapped to an empty list means a page came back with no rewards, and
     * getUsedRewards then treats that chain as already fetched.
     */
    public HashMap<String, ArrayList<RedeemedRewardInfo>> usedRewardsByChain;
    /**
     * Used-status requests in flight, keyed by entity key; an entry blocks a second request for
     * the same reward until onResponse removes it.
     */
    public HashMap<String, RewardUpdateUsedStatusRequestV2> usedStatusUpdates;
    /**
     * Page request in flight per chain key; onResponse recognises a page reply by searching these
     * values, then stores null so the next fetch for that chain can go out.
     */
    public HashMap<String, GetRewardsRequest> unusedRequests;
    public HashMap<String, GetRewardsRequest> usedRequests;
    /**
     * Page key for the next page per chain, taken from the last successful reply; a missing or
     * null value makes the next fetch a first-page request that lists the keys the client already
     * holds.
     */
    public HashMap<String, String> unusedPageKeys;
    public HashMap<String, String> usedPageKeys;
    /**
     * Whether the last page reply for a chain carried a page key; removed on failure, so
     * hasMoreUnused and hasMoreUsed then report false.
     */
    public HashMap<String, Boolean> unusedHasMore;
    public HashMap<String, Boolean> usedHasMore;
    public NotificationCenter notificationCenter;
    public SkOverlay offlineDataStore;
    public EventLogger skLogger;
    /**
     * Offline entity keys still being read; loadOfflineData starts no new read while this is
     * non-empty, and the read ends when onEntityProcessed empties it.
     */
    public ArrayList<String> pendingEntityKeys;
    /**
     * Polls made per entity key; a key being present means polling is active, which stops
     * duplicate polling and lets pollRedemptionStatus quit once the key is dropped.
     */
    public HashMap<String, Integer> redemptionPollCounts;
    public Handler handler;
    /**
     * Only the latest deferred used-status change is kept; a second call before loading finishes
     * replaces the first.
     */
    public PendingUsedUpdate pendingUpdate;
    /**
     * Server total of unused rewards, or -1 when unknown; increments and decrements are skipped at
     * -1, and getUnusedCountText then falls back to the flat list size.
     */
    public int unusedCount;
    public Context context;
    /**
     * Set when a redemption reply listed no rewards but had a webview URL, so
     * syncIfRedirectPending later syncs the offline category.
     */
    public boolean redirectToWebviewPending;

    /**
     * Event names posted through the NotificationCenter; the key constants further down name
     * entries in their parameter maps.
     */
    public static final String UNUSED_REWARDS_PAGE_SUCCESS_EVENT	    = "UNUSED_REWARDS_PAGE_SUCCESS_EVENT";
    public static final String USED_REWARDS_PAGE_SUCCESS_EVENT	        = "USED_REWARDS_PAGE_SUCCESS_EVENT";
    public static final String UNUSED_REWARDS_PAGE_FAIL_EVENT			= "UNUSED_REWARDS_PAGE_FAIL_EVENT";
    public static final String USED_REWARDS_PAGE_FAIL_EVENT			    = "USED_REWARDS_PAGE_FAIL_EVENT";
    public static final String REWARD_USED_STATUS_UPDATE_SUCCESS_EVENT  = "REWARD_USED_STATUS_UPDATE_SUCCESS_EVENT";
    public static final String REWARD_USED_STATUS_UPDATE_FAIL_EVENT     = "REWARD_USED_STATUS_UPDATE_FAIL_EVENT";
    public static final String REWARD_REDEMPTION_SUCCESS_EVENT          = "REWARD_REDEMPTION_SUCCESS_EVENT";
    public static final String REWARD_REDEMPTION_FAILURE_EVENT          = "REWARD_REDEMPTION_FAILURE_EVENT";
    public static final String REWARD_FETCH_FAILED_EVENT                = "REWARD_FETCH_FAILED_EVENT";
    public static final String REWARD_GET_UNUSED_EVENT                  = "REWARD_GET_UNUSED_EVENT";
    public static final String REWARD_FETCH_SUCCEEDED_EVENT             = "REWARD_FETCH_SUCCEEDED_EVENT";
    public static final String EMAILED_REWARD_REDEMPTION_SUCCESS_EVENT  = "EMAILED_REWARD_REDEMPTION_SUCCESS_EVENT";
    public static final String EMAILED_REWARD_REDEMPTION_FAILURE_EVENT  = "EMAILED_REWARD_REDEMPTION_FAILURE_EVENT";
    public static final String UPDATED_REWARD_KEY						= "updated_reward";
    public static final String TEMP_ENTITY_VERSION_KEY                  = "temp_entity_version";
    public static final String REWARD_ID                                = "REWARD_ID";
    public static final String REWARD_ENTITY_KEY                        = "REWARD_ENTITY_KEY";
    public static final String REWARD_REDEMPTION_RESPONSE               = "REWARD_REDEMPTION_RESPONSE";
    public static final String REWARD_REDEMPTION_WEBVIEW_URL            = "REWARD_REDEMPTION_WEBVIEW_URL";
    public static final String PAGED_REWARDS                            = "PAGED_REWARDS";
    public static final String TOTAL_NUM_REWARDS                        = "TOTAL_NUM_REWARDS";
    public static final String CHAIN_ID_FOR_PAGED_REWARDS               = "CHAIN_ID_FOR_PAGED_REWARDS";
    public static final String REWARD_ERROR_MESSAGE                     = "REWARD_ERROR_MESSAGE";
    /**
     * Map key standing in for a null chain id in every per-chain map.
     */
    public static final String ALL_CHAINS_REWARD_KEY                    = "ALL_CHAINS_REWARD_KEY";
    public static final String REWARDS_COUNT_TO_DISPLAY_UPDATED_EVENT   = "REWARDS_COUNT_TO_DISPLAY_UPDATED_EVENT";
    public static final String UNUSED_REWARDS_FROM_OFFLINE_DATA_STORE_UPDATED   = "UNUSED_REWARDS_FROM_OFFLINE_DATA_STORE_UPDATED";
    /**
     * Offline store category holding the redeemed rewards; every load, save, clear and sync in
     * this class uses it.
     */
    private static final int DATA_CATEGORY_REDEEMED_REWARDS = 2;
    /**
     * False until every stored entity has been read; onDataCategoryLoaded, reset and backgrounding
     * set it back to false.
     */
    public boolean offlineDataLoaded;

    // A used-status change requested before the offline data finished loading
    public static class PendingUsedUpdate {
       /**
        * Filled by updateUsedStatus while loading is pending and replayed by finishOfflineLoad.
        */
       public String entityKey;
       public boolean used;
        public PendingUsedUpdate() {

        }
    }

    /**
     * Registers for the account change, used-status broadcast and app backgrounded events that
     * onNotification handles. The Handler is created without a looper argument, so it binds to the
     * constructing thread's looper and poll tasks run there. unusedCount starts at -1, so the
     * count text comes from the flat list until a server total arrives.
     */
    public RedeemedRewardsDatasource(SkOverlay offlineDataStore, NotificationCenter notificationCenter, EventLogger skLogger, Context context) {
        this.offlineDataStore = offlineDataStore;
        this.notificationCenter = notificationCenter;
        this.skLogger = skLogger;
        this.context = context;
        unusedRewards = new ArrayList<>();
        unusedRewardsByChain = new HashMap<>();
        usedRewardsByChain = new HashMap<>();
        usedStatusUpdates = new HashMap<>();
        unusedRequests = new HashMap<>();
        usedRequests = new HashMap<>();
        unusedPageKeys = new HashMap<>();
        usedPageKeys = new HashMap<>();
        unusedHasMore = new HashMap<>();
        usedHasMore = new HashMap<>();
        notificationCenter.addObserver(this, "UserAccountIdChangedEvent", false);
        notificationCenter.addObserver(this, "REWARD_UPDATED_USED_STATUS", false);
        notificationCenter.addObserver(this, "AppActivityManagerAppBackgroundedEvent", false);
        redemptionPollCounts = new HashMap<>();
        handler = new Handler();
        unusedCount = -1;
        offlineDataLoaded = false;
    }

    // onResponse from API
    @Override
    public void onResponse(IAPIObject request, ApiResponse2 response) {
        // Page replies are matched against the in-flight maps rather than by type, because used
        // and unused pages share GetRewardsRequest.
        if (unusedRequests.containsValue(request)) {
            GetRewardsRequest rewardsRequest = (GetRewardsRequest)request;
            String chainId = rewardsRequest.chainId;
            handleUnusedRewardsPage(response, chainId);
            // Posted after the handler's own success or fail event, whatever the outcome.
            notificationCenter.postNotification(REWARD_GET_UNUSED_EVENT);
            // The slot is cleared by storing null rather than removing the key; the fetch methods
            // treat a null value as no request in flight.
            unusedRequests.put(chainId != null ? chainId : ALL_CHAINS_REWARD_KEY, null);
        } else if (usedRequests.containsValue(request)) {
            GetRewardsRequest skapiRequest = (GetRewardsRequest)request;
            String chainId = skapiRequest.chainId;
            handleUsedRewardsPage(response, chainId);
            usedRequests.put(chainId != null ? chainId : ALL_CHAINS_REWARD_KEY, null);
        } else if (request instanceof RewardUpdateUsedStatusRequestV2) {
            RewardUpdateUsedStatusRequestV2 skapiRequest = (RewardUpdateUsedStatusRequestV2)request;
            if (response.success && response.data != null) {
                setRewardUsedFromRequest(skapiRequest);
            } else {
                HashMap<String, Object> params = new HashMap<>();
                params.put(REWARD_ENTITY_KEY, skapiRequest.rewardEntityKey);
                notificationCenter.postNotificationWithParams(REWARD_USED_STATUS_UPDATE_FAIL_EVENT, params);
            }
            usedStatusUpdates.remove(skapiRequest.rewardEntityKey);
        } else if (request instanceof RewardRedeemRequest) {
            // Redemption reply: the success event, carrying the reward id and webview URL, goes
            // out before any returned rewards are cached.
            HashMap<String, Object> params = new HashMap<>();
            params.put(REWARD_ID, ((RewardRedeemRequest)request).rewardId);
            if (!response.success || response.data == null) {
                params.put(REWARD_REDEMPTION_RESPONSE, response);
                notificationCenter.postNotificationWithParams(REWARD_REDEMPTION_FAILURE_EVENT, params);
            } else {
                RewardRedeemResponse redeemResponse = (RewardRedeemResponse)response.data;
                params.put(REWARD_REDEMPTION_WEBVIEW_URL, redeemResponse.resultWebviewData.url);
                LoggerManager.getInstance().getEventLogger().logAreaEvent(Area.REDEEM.getValue(), null, 600004, null);
                notificationCenter.postNotificationWithParams(REWARD_REDEMPTION_SUCCESS_EVENT, params);
                if (redeemResponse.redeemedRewardInfos == null) {
                    return;
                }
                // An empty reward list with a non-empty webview URL marks a pending redirect for
                // syncIfRedirectPending; an empty list without one just returns.
                if (redeemResponse.redeemedRewardInfos.size() == 0) {
                    if (redeemResponse.resultWebviewData.url != null && !redeemResponse.resultWebviewData.url.isEmpty()) {
                        redirectToWebviewPending = true;
                    }
                    return;
                }
                // Each returned reward replaces any cached copy; those with status 0 get a first
                // poll scheduled one base interval later.
                for (RedeemedRewardInfo redeemedReward : redeemResponse.redeemedRewardInfos) {
                    addRewardToCache(redeemedReward);
                    if (redeemedReward.status == 0) {
                        startFulfillmentPolling(redeemedReward.entityKey);
                    }
                }
            }
        } else if (request instanceof GetFulfilledRewardRequest) {
            // Fulfillment poll reply. On failure, polling for the key stops. A returned reward is
            // cached, and polling stops if its status is not 0; a missing reward or status 0 goes
            // on to pollRedemptionStatus, which counts the poll and schedules the next one or
            // gives up.
            GetFulfilledRewardRequest skapiRequest = (GetFulfilledRewardRequest)request;
            String entityKey = skapiRequest.entityKey;
            HashMap<String, Object> params = new HashMap<>();
            params.put(REWARD_ENTITY_KEY, skapiRequest.entityKey);
            if (!response.success || response.data == null) {
                notificationCenter.postNotificationWithParams(REWARD_FETCH_FAILED_EVENT, params);
                redemptionPollCounts.remove(entityKey);
            } else {
                GetFulfilledRewardResponse fulfilledRewardResponse = (GetFulfilledRewardResponse)response.data;
                if (fulfilledRewardResponse.fulfilledReward != null) {
                    addRewardToCache(fulfilledRewardResponse.fulfilledReward);
                    notificationCenter.postNotificationWithParams(REWARD_FETCH_SUCCEEDED_EVENT, params);
                    if (fulfilledRewardResponse.fulfilledReward.status != 0) {
                        redemptionPollCounts.remove(entityKey);
                        return;
                    }
                }
                pollRedemptionStatus(entityKey);
            }
        } else if (request instanceof RewardRedeemRequestV2) {
            handleEmailedRedeem(response);
        }
    }

    @Override
    public void onFailure(IAPIObject request, ApiResponse2 response) {

    }

    // public redeem reward
    public void redeemReward(String rewardId, String denominationId) {
        // Redeems a single unit through the quantity method.
        this.redeemRewardWithQuantity(rewardId, denominationId, 1);
    }

    // Email redemption
    public void redeemRewardByEmail(String rewardId, String denominationId, String userEmail) {
        // Email redemption always asks for quantity 1; its reply is handled by
        // handleEmailedRedeem.
        RewardRedeemRequestV2 request = new RewardRedeemRequestV2();
        request.rewardId = rewardId;
        request.denominationId = denominationId;
        request.quantity = 1;
        request.userEmail = userEmail;
        SKAPIRetrofit.rewardRedeemV2(request, this);
    }

    public void redeemRewardWithQuantity(String rewardId, String denominationId, int quantity) {
        RewardRedeemRequest request = new RewardRedeemRequest();
        request.rewardId = rewardId;
        // A null denomination is left unset on the request.
        if (denominationId != null) {
            request.denominationId = denominationId;
        }
        request.quantity = quantity;
        // The reply reaches the RewardRedeemRequest branch of onResponse.
        SKAPIRetrofit.rewardRedeem(request, this);
    }

    /**
     * Returns a new list: the flat unused rewards, filtered by chainsSpendableAt when a chain id
     * is given, followed by the chain's bucket entries whose entity keys aren't already present.
     * Example: the flat list holds A and B, both spendable at c1, and the c1 bucket holds B and C;
     * the result is A, B, C. The two parts are not re-sorted together. Every call also asks for
     * the next unused and used pages, which the fetch methods drop if a request is in flight.
     */
    public ArrayList<RedeemedRewardInfo> getUnusedRewards(String chainId) {
        if (!offlineDataLoaded) {
            // Starts an asynchronous read, so the list returned now may lack stored rewards;
            // UNUSED_REWARDS_FROM_OFFLINE_DATA_STORE_UPDATED is posted once the read finishes.
            loadOfflineData();
        }
        ArrayList<RedeemedRewardInfo> rewards = new ArrayList<>();
        if (chainId == null) {
            rewards.addAll(unusedRewards);
        } else {
            for (RedeemedRewardInfo redeemedReward : unusedRewards) {
                if (redeemedReward.chainsSpendableAt != null && redeemedReward.chainsSpendableAt.contains(chainId)) {
                    rewards.add(redeemedReward);
                }
            }
        }
        if (unusedRewardsByChain.containsKey(chainId != null ? chainId : ALL_CHAINS_REWARD_KEY)){
            ArrayList<RedeemedRewardInfo> rewardsArray = unusedRewardsByChain.get(chainId != null ? chainId : ALL_CHAINS_REWARD_KEY);
            if (rewardsArray != null && !rewardsArray.isEmpty()) {
                HashSet<String> existingKeys = new HashSet<>();
                for (int index = 0; index < rewards.size(); index++) {
                    existingKeys.add(rewards.get(index).entityKey);
                }
                for (RedeemedRewardInfo reward : rewardsArray) {
                    if (!existingKeys.contains(reward.entityKey)) {
                        rewards.add(reward);
                    }
                }
            }
            // Both branches fetch the same way; containsKey only decides whether paged results are
            // merged in.
            fetchUnusedRewardsPage(chainId);
            fetchUsedRewardsPage(chainId);
        } else {
            fetchUnusedRewardsPage(chainId);
            fetchUsedRewardsPage(chainId);
        }

        return rewards;
    }

    /**
     * Returns the cached used bucket itself rather than a copy, so callers see later changes to
     * it; before any used page has arrived it returns a fresh empty list and requests the first
     * page.
     */
    public ArrayList<RedeemedRewardInfo> getUsedRewards(String chainId) {
        if (!usedRewardsByChain.containsKey(chainId != null ? chainId : ALL_CHAINS_REWARD_KEY)) {
            fetchUsedRewardsPage(chainId);
            return new ArrayList<RedeemedRewardInfo>();
        }
        return usedRewardsByChain.get(chainId != null ? chainId : ALL_CHAINS_REWARD_KEY);
    }

    /**
     * Example: unusedCount 7 gives "7" whatever the lists hold. At -1 the text is the flat list
     * size, plus a suffix from resources once the stored key count reaches
     * maxOfflineUnusedRewards.
     */
    public String getUnusedCountText() {
        String countText;
        if (unusedCount == -1) {
            // Taken before loadOfflineData, which can clear the flat list, so the number shown is
            // the size before any reload.
            countText = Integer.toString(unusedRewards.size());
            if (!offlineDataLoaded) {
                loadOfflineData();
            }
            // The category holds used rewards as well as unused ones, since
            // saveRewardToOfflineStore is called for both.
            ArrayList<String> offlineRewards = offlineDataStore.getEntityKeys(DATA_CATEGORY_REDEEMED_REWARDS);
            int offlineRewardsCount = offlineRewards == null ? 0 : offlineRewards.size();
            if (offlineRewardsCount >= AppConfig.getConfig().maxOfflineUnusedRewards) {
                countText += context.getString(com.melmetro.app.R.string.redeemed_rewards_count_greater_than_or_equal_symbol);
            }
        } else {
            countText = Integer.toString(unusedCount);
        }

        return countText;
    }

    /**
     * Syncs only when a redirect was recorded; the flag is cleared either way, so one redirect
     * leads to at most one sync.
     */
    public void syncIfRedirectPending() {
        if (redirectToWebviewPending) {
            syncOfflineData(5);
        }
        redirectToWebviewPending = false;
    }
    public void markRewardUsed(String entityKey) {
        updateUsedStatus(entityKey, true);
    }

    public void markRewardUnused(String entityKey) {
        updateUsedStatus(entityKey, false);
    }

    public boolean hasMoreUnused(String chainId) {
        // False when no page reply has arrived, the last reply had no page key, or the last one
        // failed.
        return Boolean.TRUE.equals(unusedHasMore.get(chainId == null ? ALL_CHAINS_REWARD_KEY : chainId));
    }

    public boolean hasMoreUsed(String chainId) {
        return Boolean.TRUE.equals(usedHasMore.get(chainId == null ? ALL_CHAINS_REWARD_KEY : chainId));
    }

    /**
     * Cancels in-flight page and used-status calls, empties every cache and the stored rewards
     * category, and drops all scheduled polls. The request maps are read to find the calls to
     * cancel, so cancelling has to come before the maps are cleared.
     */
    public void reset() {
        for (GetRewardsRequest request : unusedRequests.values()) {
            RetrofitUtils.cancelCallsFor(request);
        }
        for (GetRewardsRequest request : usedRequests.values()) {
            RetrofitUtils.cancelCallsFor(request);
        }
        unusedRequests.clear();
        usedRequests.clear();
        unusedPageKeys.clear();
        usedPageKeys.clear();
        unusedHasMore.clear();
        usedHasMore.clear();
        pendingEntityKeys = null;
        unusedRewardsByChain.clear();
        usedRewardsByChain.clear();
        unusedRewards.clear();
        for (String key : usedStatusUpdates.keySet()) {
            RetrofitUtils.cancelCallsFor(usedStatusUpdates.get(key));
        }
        usedStatusUpdates.clear();
        offlineDataStore.clearCategory(DATA_CATEGORY_REDEEMED_REWARDS);
        redemptionPollCounts.clear();
        // A null token removes every pending PollTask on this handler, matching the poll counts
        // cleared just above.
        handler.removeCallbacksAndMessages(null);
        redirectToWebviewPending = false;
        unusedCount = -1;
        offlineDataLoaded = false;
    }

    /**
     * Sends a change only when offline data is loaded, no request for the key is in flight, the
     * reward is cached and its flag differs. Before loading finishes, the change is stored and
     * replayed by finishOfflineLoad. A reward not found in any list is ignored.
     */
    public final void updateUsedStatus(String entityKey, boolean used) {
        if (!offlineDataLoaded) {
            pendingUpdate = new PendingUsedUpdate();
            pendingUpdate.entityKey = entityKey;
            pendingUpdate.used = used;
            loadOfflineData();
            return;
        }
        RedeemedRewardInfo rewardInfo = findRewardByKey(entityKey);
        // Example: marking a reward used twice in quick succession sends one request, because the
        // second call finds the in-flight entry; the entry is put before sending so even a fast
        // reply finds it.
        if (usedStatusUpdates.get(entityKey) == null && rewardInfo != null && rewardInfo.used != used) {
            RewardUpdateUsedStatusRequestV2 request = new RewardUpdateUsedStatusRequestV2();
            request.rewardEntityKey = entityKey;
            request.used = used;
            usedStatusUpdates.put(entityKey, request);
            SKAPIRetrofit.rewardUpdateUsedStatusV2(request, this);
        }
    }

    /**
     * Searches the flat unused list, then each unused bucket, then each used bucket, and returns
     * the first entity-key match or null. One object can sit in several buckets, so the first hit
     * is enough.
     */
    public RedeemedRewardInfo findRewardByKey(String entityKey) {
        if (unusedRewards != null) {
            for (RedeemedRewardInfo reward : unusedRewards) {
                if (reward.entityKey.equals(entityKey)) {
                    return reward;
                }
            }
        }
        if (unusedRewardsByChain != null) {
            for (ArrayList<RedeemedRewardInfo> list : unusedRewardsByChain.values()) {
                for (RedeemedRewardInfo reward : list) {
                    if (reward.entityKey.equals(entityKey)) {
                        return reward;
                    }
                }
            }
        }
        if (usedRewardsByChain != null) {
            for (ArrayList<RedeemedRewardInfo> list : usedRewardsByChain.values()) {
                for (RedeemedRewardInfo reward : list) {
                    if (reward.entityKey.equals(entityKey)) {
                        return reward;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Starts reading every stored reward: it clears the flat list, records each key in
     * pendingEntityKeys and loads the keys through callbacks, and runs finishOfflineLoad at once
     * when nothing is stored. A call while keys are still pending does nothing, so overlapping
     * calls don't clear the list mid-read.
     */
    public final void loadOfflineData() {
        if (!offlineDataLoaded) {
            if (pendingEntityKeys == null || pendingEntityKeys.isEmpty()) {
                unusedRewards.clear();
                ArrayList<String> entityKeys = offlineDataStore.getEntityKeys(DATA_CATEGORY_REDEEMED_REWARDS);
                if (entityKeys == null || entityKeys.size() == 0) {
                    finishOfflineLoad();
                    return;
                }
                // Kept as a separate copy, so removing processed keys doesn't touch the list being
                // iterated.
                pendingEntityKeys = new ArrayList<>(entityKeys);
                for (String key : entityKeys) {
                    offlineDataStore.loadEntity(key, DATA_CATEGORY_REDEEMED_REWARDS, this);
                }
            }
        }
    }

    /**
     * Sends at most one used-page request per chain. A first-page request lists the entity keys
     * already in that chain's used bucket, and later pages send only the stored page key. The
     * request is recorded before sending, so onResponse can match the reply and repeat calls
     * return early.
     */
    public void fetchUsedRewardsPage(String chainId) {
        if (usedRequests.get(chainId != null ? chainId : ALL_CHAINS_REWARD_KEY) != null) {
            return;
        }
        GetRewardsRequest request = new GetRewardsRequest();
        request.used = true;
        request.pageSize = AppConfig.getConfig().homeScreenFeedTilesPageSize;
        String pageKey = usedPageKeys.get(chainId != null ? chainId : ALL_CHAINS_REWARD_KEY);
        if (pageKey == null) {
            ArrayList<String> entityKeys = new ArrayList<>();
            ArrayList<RedeemedRewardInfo> redeemedRewards = new ArrayList<>();
            ArrayList<RedeemedRewardInfo> rewardsArray = usedRewardsByChain.get(chainId != null ? chainId : ALL_CHAINS_REWARD_KEY);
            if (rewardsArray != null) {
                redeemedRewards.addAll(rewardsArray);
            }
            if (!redeemedRewards.isEmpty()) {
                for (RedeemedRewardInfo reward : redeemedRewards) {
                    entityKeys.add(reward.entityKey);
                }
            }
            request.clientEntityKeys = entityKeys;
        } else {
            request.previousPageKey = pageKey;
        }
        request.chainId = chainId;
        usedRequests.put(chainId != null ? chainId : ALL_CHAINS_REWARD_KEY, request);
        SKAPIRetrofit.getRewards(request, this);
    }

    public void fetchUnusedRewardsPage(String chainId) {
        // Dropped rather than queued while offline data is loading or a request for this chain is
        // in flight; a later call has to ask again.
        if (!offlineDataLoaded || unusedRequests.get(chainId != null ? chainId : ALL_CHAINS_REWARD_KEY) != null) {
            return;
        }
        GetRewardsRequest request = new GetRewardsRequest();
        request.used = false;
        request.pageSize = AppConfig.getConfig().homeScreenFeedTilesPageSize;
        String pageKey = unusedPageKeys.get(chainId != null ? chainId : ALL_CHAINS_REWARD_KEY);
        // A first page lists keys from the whole flat list, which is not filtered by chain,
        // together with the chain's unused bucket.
        if (pageKey == null) {
            ArrayList<String> entityKeys = new ArrayList<>();
            ArrayList<RedeemedRewardInfo> redeemedRewards = new ArrayList<>();
            if (unusedRewards != null) {
                redeemedRewards.addAll(unusedRewards);
            }
            ArrayList<RedeemedRewardInfo> rewardsArray = unusedRewardsByChain.get(chainId != null ? chainId : ALL_CHAINS_REWARD_KEY);
            if (rewardsArray != null) {
                redeemedRewards.addAll(rewardsArray);
            }
            if (!redeemedRewards.isEmpty()) {
                for (RedeemedRewardInfo reward : redeemedRewards) {
                    entityKeys.add(reward.entityKey);
                }
            }
            request.clientEntityKeys = entityKeys;
        } else {
            request.previousPageKey = pageKey;
        }
        request.chainId = chainId;
        unusedRequests.put(chainId != null ? chainId : ALL_CHAINS_REWARD_KEY, request);
        SKAPIRetrofit.getRewards(request, this);
    }


// Used
////////////////////////////////////////////////////////////////////////////////////////////////////

    public final void setRewardUsedFromRequest(RewardUpdateUsedStatusRequestV2 request) {
        // Applies the value the client asked for once the server has accepted it; a reward no
        // longer cached is ignored by setRewardUsed.
        RedeemedRewardInfo rewardInfo = findRewardByKey(request.rewardEntityKey);
        setRewardUsed(rewardInfo, request.used);
    }

    /**
     * A reward turning used is looked for first in the flat unused list, then in the all-chains
     * bucket of the opposite state. If that bucket does not exist yet, nothing is changed.
     */
    public final void applyUsedStatusBroadcast(String rewardId, boolean used) {
        if (used) {
            for (RedeemedRewardInfo reward : unusedRewards) {
                if (reward.redeemedRewardId.equals(rewardId)) {
                    setRewardUsed(reward, used);
                    return;
                }
            }
        }
        // Searches the bucket the reward would be leaving, matching by redeemedRewardId rather
        // than entity key, and stops at the first match.
        HashMap<String, ArrayList<RedeemedRewardInfo>> chainsMap = used ? unusedRewardsByChain : usedRewardsByChain;
        ArrayList<RedeemedRewardInfo> allChainsBucket = chainsMap.get(ALL_CHAINS_REWARD_KEY);
        if (allChainsBucket == null) {
            return;
        }
        for (RedeemedRewardInfo reward : allChainsBucket) {
            if (reward.redeemedRewardId.equals(rewardId)) {
                setRewardUsed(reward, used);
                break;
            }
        }
    }

    /**
     * Marking used takes the reward out of the flat list and the unused buckets and adds it to the
     * used bucket of each spendable chain plus all-chains. Marking unused takes it out of the used
     * buckets and puts it back into the flat list only, not the unused buckets.
     */
    public final void setRewardUsed(RedeemedRewardInfo rewardInfo, boolean used) {
        if (rewardInfo == null) {
            return;
        }
        rewardInfo.used = used;
        if (used) {
            for (RedeemedRewardInfo reward : unusedRewards) {
                if (rewardInfo.redeemedRewardId.equals(reward.redeemedRewardId)) {
                    unusedRewards.remove(reward);
                    break;
                }
            }
            removeFromChainMaps(rewardInfo, false);
            addRewardToAllChains(rewardInfo, true);
            // The count drops once per call whether or not the reward was in the unused lists;
            // example: 5 becomes 4, while -1 stays -1.
            decrementUnusedCount();
        } else {
            removeFromChainMaps(rewardInfo, true);
            unusedRewards.add(rewardInfo);
            sortByRedemptionDate(unusedRewards);
            incrementUnusedCount();
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put(UPDATED_REWARD_KEY, rewardInfo);
        // Posted for broadcast-driven changes as well as server replies, since
        // applyUsedStatusBroadcast also calls this.
        notificationCenter.postNotificationWithParams(REWARD_USED_STATUS_UPDATE_SUCCESS_EVENT, params);
        notificationCenter.postNotification(REWARDS_COUNT_TO_DISPLAY_UPDATED_EVENT);
        saveRewardToOfflineStore(rewardInfo);
    }

    /**
     * On success, stores the next page key, merges the page into the chain's used bucket,
     * reconciles so newly used rewards leave the unused lists, and posts the page with the server
     * total. An empty page still creates the bucket, which marks the chain as fetched for
     * getUsedRewards. On failure only the has-more flag is dropped; the page key stays, so a retry
     * asks for the same page again.
     */
    public final void handleUsedRewardsPage(ApiResponse2 response, String chainId) {
        if (response.success && response.data != null) {
            GetRewardsResponse skapiResponse = (GetRewardsResponse)response.data;
            usedPageKeys.put(chainId != null ? chainId : ALL_CHAINS_REWARD_KEY, skapiResponse.pageKey);
            // Copied so the posted page list is a separate collection from the response's.
            ArrayList<RedeemedRewardInfo> redeemedRewardInfos = new ArrayList<>(skapiResponse.redeemedRewardInfos);
            if (redeemedRewardInfos.isEmpty()) {
                addRewardToChain(null, true, chainId != null ? chainId : ALL_CHAINS_REWARD_KEY);
            } else {
                for (RedeemedRewardInfo redeemedRewardInfo : redeemedRewardInfos) {
                    addRewardToChain(redeemedRewardInfo, true, chainId != null ? chainId : ALL_CHAINS_REWARD_KEY);
                }
            }
            // Reconciles the whole bucket, not just this page, so rewards from earlier pages are
            // checked again.
            reconcileUsedRewards(chainId);
            // Example: a reply with a null page key sets has-more to false and stores a null next
            // key, so the following fetch starts over with a first-page request.
            usedHasMore.put(chainId != null ? chainId : ALL_CHAINS_REWARD_KEY, skapiResponse.pageKey != null);
            HashMap<String, Object> params = new HashMap<>();
            params.put(PAGED_REWARDS, redeemedRewardInfos);
            params.put(TOTAL_NUM_REWARDS, skapiResponse.numRewards);
            params.put(CHAIN_ID_FOR_PAGED_REWARDS, chainId != null ? chainId : ALL_CHAINS_REWARD_KEY);
            notificationCenter.postNotificationWithParams(USED_REWARDS_PAGE_SUCCESS_EVENT, params);
        } else {
            usedHasMore.remove(chainId != null ? chainId : ALL_CHAINS_REWARD_KEY);
            notificationCenter.postNotification(USED_REWARDS_PAGE_FAIL_EVENT);
        }
    }

    /**
     * Each reward in the chain's used bucket is removed from the flat list by entity key and from
     * the unused buckets by redeemedRewardId. When the flat list held it, the bucket's used copy
     * is saved offline under the same entity key.
     */
    public final void reconcileUsedRewards(String chainId) {
        ArrayList<RedeemedRewardInfo> usedRewards = usedRewardsByChain.get(chainId != null ? chainId : ALL_CHAINS_REWARD_KEY);
        if (usedRewards == null) {
            return;
        }
        for (RedeemedRewardInfo usedReward : usedRewards) {
            boolean removed = false;
            for (RedeemedRewardInfo rewardInfo : unusedRewards) {
                if (usedReward.entityKey.equals(rewardInfo.entityKey)) {
                    unusedRewards.remove(rewardInfo);
                    decrementUnusedCount();
                    notificationCenter.postNotification(REWARDS_COUNT_TO_DISPLAY_UPDATED_EVENT);
                    saveRewardToOfflineStore(usedReward);
                    removed = true;
                    break;
                }
            }
            // The chain buckets are always cleaned; the count drops here only when the flat list held
            // no copy and the unused all-chains bucket did, so each reward is counted once.
            if (removeFromChainMaps(usedReward, false) && !removed) {
                decrementUnusedCount();
                notificationCenter.postNotification(REWARDS_COUNT_TO_DISPLAY_UPDATED_EVENT);
            }
        }
    }

    /**
     * Follows the used handler without reconciliation. Only an all-chains reply (null chain id)
     * that carries a total sets unusedCount, switching the count text from list size to the server
     * figure. Example: numRewards 12 with a null chain id makes the text "12", while the same
     * reply for chain c1 leaves the count alone.
     */
    public final void handleUnusedRewardsPage(ApiResponse2 response, String chainId) {
        if (response.success && response.data != null) {
            GetRewardsResponse skapiResponse = (GetRewardsResponse)response.data;
            unusedPageKeys.put(chainId != null ? chainId : ALL_CHAINS_REWARD_KEY, skapiResponse.pageKey);
            ArrayList<RedeemedRewardInfo> redeemedRewardInfos = new ArrayList<>(skapiResponse.redeemedRewardInfos);
            if (redeemedRewardInfos.isEmpty()) {
                addRewardToChain(null, false, chainId != null ? chainId : ALL_CHAINS_REWARD_KEY);
            } else {
                for (RedeemedRewardInfo redeemedRewardInfo : redeemedRewardInfos) {
                    addRewardToChain(redeemedRewardInfo, false, chainId != null ? chainId : ALL_CHAINS_REWARD_KEY);
                }
            }
            unusedHasMore.put(chainId != null ? chainId : ALL_CHAINS_REWARD_KEY, skapiResponse.pageKey != null);
            if (skapiResponse.numRewards != null && chainId == null) {
                unusedCount = skapiResponse.numRewards;
                notificationCenter.postNotification(REWARDS_COUNT_TO_DISPLAY_UPDATED_EVENT);
            }
            HashMap<String, Object> params = new HashMap<>();
            params.put(PAGED_REWARDS, redeemedRewardInfos);
            params.put(TOTAL_NUM_REWARDS, skapiResponse.numRewards);
            params.put(CHAIN_ID_FOR_PAGED_REWARDS, chainId != null ? chainId : ALL_CHAINS_REWARD_KEY);
            notificationCenter.postNotificationWithParams(UNUSED_REWARDS_PAGE_SUCCESS_EVENT, params);
        } else {
            unusedHasMore.remove(chainId != null ? chainId : ALL_CHAINS_REWARD_KEY);
            notificationCenter.postNotification(UNUSED_REWARDS_PAGE_FAIL_EVENT);
        }
    }

    /**
     * A failed or empty reply posts a generic resource message, and a reply with errorMessage
     * posts that text instead. Otherwise, returned rewards are cached and polled as in normal
     * redemption, and the success event carries image, share and details URLs under plain string
     * keys rather than the class constants.
     */
    public final void handleEmailedRedeem(ApiResponse2 response) {
        HashMap<String, Object> params;
        if (!response.success || response.data == null) {
            params = new HashMap<>();
            params.put(REWARD_ERROR_MESSAGE, context.getString(com.melmetro.R.string.common_alert_generic));
            notificationCenter.postNotificationWithParams(EMAILED_REWARD_REDEMPTION_FAILURE_EVENT, params);
        } else {
            RewardRedeemResponseV2 redeemResponse = (RewardRedeemResponseV2)response.data;
            if (redeemResponse.errorMessage != null) {
                params = new HashMap<>();
                params.put(REWARD_ERROR_MESSAGE, redeemResponse.errorMessage);
                notificationCenter.postNotificationWithParams(EMAILED_REWARD_REDEMPTION_FAILURE_EVENT, params);
            } else {
                if (redeemResponse.redeemedRewardInfos != null) {
                    for (RedeemedRewardInfo redeemedRewardInfo : redeemResponse.redeemedRewardInfos) {
                        addRewardToCache(redeemedRewardInfo);
                        if (redeemedRewardInfo.status == 0) {
                            startFulfillmentPolling(redeemedRewardInfo.entityKey);
                        }
                    }
                }
                params = new HashMap<>();
                params.put("reward_image_url", redeemResponse.rewardImageUrl);
                params.put("share_url", redeemResponse.shareUrl);
                params.put("reward_details_url", redeemResponse.rewardDetailsUrl);
                LoggerManager.getInstance().getEventLogger().logAreaEvent(Area.REDEEM.getValue(), null, 600005, null);
                notificationCenter.postNotificationWithParams(EMAILED_REWARD_REDEMPTION_SUCCESS_EVENT, params);
            }
        }
    }

    // LoadOffline Reward data
////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onDataCategoryStarted(int dataCategory) {

    }

    /**
     * Each stored entity reports here once, whether loaded or removed, and the last one to report
     * finishes the read; this relies on pendingEntityKeys having been set by loadOfflineData.
     */
    public final void onEntityProcessed(String entityKey) {
        pendingEntityKeys.remove(entityKey);
        if (pendingEntityKeys.size() == 0) {
            finishOfflineLoad();
        }
    }

    @Override
    public void onDataCategoryLoaded(int dataCategory, boolean didUpdate) {
        // After the store loads or syncs the rewards category, the flag is cleared to force a
        // fresh read; loadOfflineData still does nothing if an earlier read has keys pending.
        if (dataCategory == DATA_CATEGORY_REDEEMED_REWARDS) {
            offlineDataLoaded = false;
            loadOfflineData();
        }
    }

    /**
     * Marks loading done before replaying the deferred change, because updateUsedStatus would
     * otherwise defer it again and start another read.
     */
    public final void finishOfflineLoad() {
        offlineDataLoaded = true;
        notificationCenter.postNotification(UNUSED_REWARDS_FROM_OFFLINE_DATA_STORE_UPDATED);
        notificationCenter.postNotification(REWARDS_COUNT_TO_DISPLAY_UPDATED_EVENT);
        if (pendingUpdate != null) {
            updateUsedStatus(pendingUpdate.entityKey, pendingUpdate.used);
            // Cleared after the replay; the replay can't store a new pending update because
            // offlineDataLoaded is already true.
            pendingUpdate = null;
        }
    }


    @Override
    public void onOfflineEntityLoaded(OfflineDataEntity offlineDataEntity) {
        // Only unused stored rewards join the flat list, with a re-sort after each add; used ones
        // are read but not kept. A stored reward with status 0 gets an immediate fulfillment
        // request, which also seeds its poll count.
        if (offlineDataEntity != null) {
            if (!offlineDataEntity.rewardInfo.used) {
                unusedRewards.add(offlineDataEntity.rewardInfo);
                sortByRedemptionDate(unusedRewards);
            }
            if (offlineDataEntity.rewardInfo.status == 0) {
                requestRewardFulfillment(offlineDataEntity.rewardInfo.entityKey);
            }
            onEntityProcessed(offlineDataEntity.entityKey);
        }
    }

    @Override
    public void onEntityRemoved(String entityKey, String category) {
        // A removed entity counts as processed, so the read can still finish.
        onEntityProcessed(entityKey);
    }

    // Reward polling
////////////////////////////////////////////////////////////////////////////////////////////////////

    public final void pollRedemptionStatus(String entityKey) {
        // A key with no count, such as after reset cleared the counts, is not polled again;
        // requestRewardFulfillment and startFulfillmentPolling put 0 before any poll.
        Integer pollCount = redemptionPollCounts.get(entityKey);
        if (pollCount == null) {
            return;
        }
        // Example: with a maximum of 3, the replies that raise the count from 0 to 1 and from 1 to
        // 2 each schedule another poll, and the one raising it from 2 to 3 logs the event and
        // stops, so three fetches are made in all.
        redemptionPollCounts.put(entityKey, pollCount + 1);
        if (pollCount + 1 < AppConfig.getConfig().rewardRedemptionMaxPolls) {
            schedulePoll(entityKey);
        } else {
            EventData data = new EventData(Integer.valueOf(310000));
            skLogger.logEvent(data.values);
            redemptionPollCounts.remove(entityKey);
        }
    }

    /**
     * Sends one fulfillment request at once, allowing an unfulfilled reward in the reply, and
     * seeds the count at 0 so that reply can continue polling. Keys already being polled are
     * skipped.
     */
    public void requestRewardFulfillment(String entityKey) {
        if (redemptionPollCounts.containsKey(entityKey)) {
            return;
        }
        redemptionPollCounts.put(entityKey, 0);
        GetFulfilledRewardRequest request = new GetFulfilledRewardRequest();
        request.entityKey = entityKey;
        request.allowUnfulfilledReward = true;
        SKAPIRetrofit.getFulfilledReward(request, this);
    }

    /**
     * Unlike requestRewardFulfillment, the first fetch waits one base interval instead of going
     * out at once.
     */
    public final void startFulfillmentPolling(String entityKey) {
        if (entityKey == null) {
            return;
        }
        if (redemptionPollCounts.containsKey(entityKey)) {
            return;
        }
        redemptionPollCounts.put(entityKey, 0);
        schedulePoll(entityKey);
    }

    /**
     * Later polls go through here and leave allowUnfulfilledReward unset, unlike the first request
     * from requestRewardFulfillment.
     */
    public final void fetchFulfilledReward(String entityKey) {
        GetFulfilledRewardRequest request = new GetFulfilledRewardRequest();
        request.entityKey = entityKey;
        SKAPIRetrofit.getFulfilledReward(request, this);
    }

    /**
     * Delay in milliseconds is base times multiplier to the power of the current count; callers
     * put the count before calling. Example: base 2000, multiplier 2 and count 2 give 2000 × 4 =
     * 8000 ms.
     */
    public final void schedulePoll(String entityKey) {
        PollTask task = new PollTask(this, entityKey);
        Integer baseInterval = AppConfig.getConfig().rewardRedemptionPollingInterval;
        int count = redemptionPollCounts.get(entityKey);
        int multiplier = AppConfig.getConfig().rewardRedemptionPollingIntervalMultiplier;
        Double interval = baseInterval * Math.pow(multiplier, count);
        handler.postDelayed(task, interval.longValue());
    }

    /**
     * Static entry that PollTask calls once its delay has elapsed.
     */
    public static void pollFulfilledReward(RedeemedRewardsDatasource datasource, String entityKey) {
        datasource.fetchFulfilledReward(entityKey);
    }

    /**
     * Holds the datasource weakly, so a delayed post doesn't keep it reachable; if it has been
     * collected, the poll is skipped.
     */
    public static class PollTask implements Runnable {
        public WeakReference<RedeemedRewardsDatasource> datasourceRef;
        public String entityKey;
        public PollTask(RedeemedRewardsDatasource datasource, String entityKey) {
            datasourceRef = new WeakReference<RedeemedRewardsDatasource>(datasource);
            this.entityKey = entityKey;
        }

        @Override
        public void run() {
            RedeemedRewardsDatasource datasource = datasourceRef.get();
            if (datasource != null) {
                RedeemedRewardsDatasource.pollFulfilledReward(datasource, entityKey);
            }
        }
    }

    // Caching a reward
////////////////////////////////////////////////////////////////////////////////////////////////////

    public final void addRewardToCache(RedeemedRewardInfo redeemedRewardInfo) {
        // Replaces any cached copy: removeReward clears every list and lowers the count if an
        // unused copy existed. An unused reward then goes to the flat list only and raises the
        // count, and a used one goes to the used bucket of each spendable chain plus all-chains.
        // Example: re-adding an unused reward already in the flat list leaves the count unchanged,
        // one down then one up.
        removeReward(redeemedRewardInfo);
        if (!redeemedRewardInfo.used) {
            unusedRewards.add(redeemedRewardInfo);
            sortByRedemptionDate(unusedRewards);
            incrementUnusedCount();
            notificationCenter.postNotification(REWARDS_COUNT_TO_DISPLAY_UPDATED_EVENT);
        } else {
            addRewardToAllChains(redeemedRewardInfo, true);
        }

        saveRewardToOfflineStore(redeemedRewardInfo);
    }

    /**
     * Removes by entity key from the flat list and from the used and unused buckets of every
     * spendable chain plus all-chains, at most one entry per list.
     */
    public final void removeReward(RedeemedRewardInfo redeemedRewardInfo) {
        boolean unusedRemoved = false;
        for (RedeemedRewardInfo rewardInfo : unusedRewards) {
            if (redeemedRewardInfo.entityKey.equals(rewardInfo.entityKey)) {
                unusedRewards.remove(rewardInfo);
                unusedRemoved = true;
                break;
            }
        }
        ArrayList<String> chainIds = new ArrayList<>();
        if (redeemedRewardInfo.chainsSpendableAt != null && !redeemedRewardInfo.chainsSpendableAt.isEmpty()) {
            chainIds.addAll(redeemedRewardInfo.chainsSpendableAt);
        }
        chainIds.add(ALL_CHAINS_REWARD_KEY);

        // Both states are cleared, since the reward may be cached in either.
        for (boolean used : new boolean[] {false, true}) {
            HashMap<String, ArrayList<RedeemedRewardInfo>> rewardsByChain = used ? usedRewardsByChain : unusedRewardsByChain;
            for (String chainId : chainIds) {
                ArrayList<RedeemedRewardInfo> rewardsArray = rewardsByChain.get(chainId);
                if (rewardsArray != null && !rewardsArray.isEmpty()) {
                    boolean removed = false;
                    for (RedeemedRewardInfo rewardInfo : rewardsArray) {
                        if (rewardInfo.entityKey.equals(redeemedRewardInfo.entityKey)) {
                            rewardsArray.remove(rewardInfo);
                            removed = true;
                            break;
                        }
                    }
                    if (removed && !used && chainId.equals(ALL_CHAINS_REWARD_KEY)) {
                        unusedRemoved = true;
                    }
                }
            }
        }
        // The count drops once whether the unused copy was in the flat list, the all-chains bucket
        // or both.
        if (unusedRemoved) {
            decrementUnusedCount();
            notificationCenter.postNotification(REWARDS_COUNT_TO_DISPLAY_UPDATED_EVENT);
        }

    }

    /**
     * Removes the reward by redeemedRewardId from one state's buckets for its spendable chains
     * plus all-chains, at most one entry per bucket. Returns true only when the all-chains bucket
     * held it; reconcileUsedRewards uses this to decide whether the count drops.
     */
    public final boolean removeFromChainMaps(RedeemedRewardInfo redeemedRewardInfo, boolean used) {
        HashMap<String, ArrayList<RedeemedRewardInfo>> rewardsByChain = used ? usedRewardsByChain : unusedRewardsByChain;
        ArrayList<String> chainIds = new ArrayList<>();
        if (redeemedRewardInfo.chainsSpendableAt != null && !redeemedRewardInfo.chainsSpendableAt.isEmpty()) {
            chainIds.addAll(redeemedRewardInfo.chainsSpendableAt);
        }
        chainIds.add(ALL_CHAINS_REWARD_KEY);
        boolean allChainsRemoved = false;

        for (String chainId : chainIds) {
            ArrayList<RedeemedRewardInfo> rewardsArray = rewardsByChain.get(chainId);
            if (rewardsArray == null) {
                continue;
            }
            for (RedeemedRewardInfo rewardInfo : rewardsArray) {
                if (rewardInfo.redeemedRewardId.equals(redeemedRewardInfo.redeemedRewardId)) {
                    rewardsArray.remove(rewardInfo);
                    if (chainId.equals(ALL_CHAINS_REWARD_KEY)) {
                        allChainsRemoved = true;
                    }
                    break;
                }
            }
        }
        return allChainsRemoved;
    }

    /**
     * Adds the same object to each spendable chain's bucket and to all-chains, creating buckets as
     * needed. Example: a reward spendable at c1 and c2 lands in three buckets.
     */
    public final void addRewardToAllChains(RedeemedRewardInfo redeemedRewardInfo, boolean used) {
        ArrayList<String> chainIds = new ArrayList<>();
        if (redeemedRewardInfo.chainsSpendableAt != null && !redeemedRewardInfo.chainsSpendableAt.isEmpty()) {
            chainIds.addAll(redeemedRewardInfo.chainsSpendableAt);
        }
        chainIds.add(ALL_CHAINS_REWARD_KEY);

        for (String chainId : chainIds) {
            addRewardToChain(redeemedRewardInfo, used, chainId);
        }
    }

    /**
     * Creates the bucket when it is missing, even for a null reward, which is how an empty page
     * still marks a chain as fetched. A non-null reward replaces any entry with the same
     * redeemedRewardId, and the bucket is re-sorted.
     */
    public final void addRewardToChain(RedeemedRewardInfo redeemedRewardInfo, boolean used, String chainId) {
        HashMap<String, ArrayList<RedeemedRewardInfo>> rewardsByChain = used ? usedRewardsByChain : unusedRewardsByChain;
        ArrayList<RedeemedRewardInfo> rewardsArray;
        if (rewardsByChain.containsKey(chainId)) {
            rewardsArray = rewardsByChain.get(chainId);
        } else {
            rewardsArray = new ArrayList<>();
            rewardsByChain.put(chainId, rewardsArray);
        }
        if (redeemedRewardInfo != null) {
            for (RedeemedRewardInfo rewardInfo : rewardsArray) {
                if (rewardInfo.redeemedRewardId.equals(redeemedRewardInfo.redeemedRewardId)) {
                    rewardsArray.remove(rewardInfo);
                    break;
                }
            }
            rewardsArray.add(redeemedRewardInfo);
            sortByRedemptionDate(rewardsArray);
        }
    }

    /**
     * Saves used and unused rewards alike under their entity key in the rewards category, with the
     * fixed TEMP_ENTITY_VERSION_KEY string as version.
     */
    public final void saveRewardToOfflineStore(RedeemedRewardInfo redeemedRewardInfo) {
        OfflineDataEntity rewardEntity = new OfflineDataEntity();
        rewardEntity.dataCategory = DATA_CATEGORY_REDEEMED_REWARDS;
        rewardEntity.entityKey = redeemedRewardInfo.entityKey;
        rewardEntity.entityVersion = TEMP_ENTITY_VERSION_KEY;
        rewardEntity.rewardInfo = redeemedRewardInfo;
        offlineDataStore.saveEntity(rewardEntity);
    }

    /**
     * Orders by redemptionDateMs, newest first, treating a null date as 0. Example: dates 100,
     * null and 300 sort as 300, 100, null.
     */
    public Comparator<RedeemedRewardInfo> redemptionDateComparator = new Comparator<RedeemedRewardInfo>() {
        @Override
        public int compare(RedeemedRewardInfo o1, RedeemedRewardInfo o2) {
            return Long.valueOf(o2.redemptionDateMs != null ? o2.redemptionDateMs : 0L)
                    .compareTo(o1.redemptionDateMs != null ? o1.redemptionDateMs : 0L);
        }
    };
    /**
     * Collections.sort is stable, so rewards with equal dates keep their insertion order.
     */
    public final void sortByRedemptionDate(ArrayList<RedeemedRewardInfo> rewardsArray) {
        Collections.sort(rewardsArray, redemptionDateComparator);
    }

//  Counts
// ////////////////////////////////////////////////////////////////////////////////////////////////
    public final void incrementUnusedCount() {
        // At -1 the count stays unknown; changes apply only once a server total has been set.
        if (unusedCount != -1) {
            unusedCount++;
        }
    }
    public final void decrementUnusedCount() {
        if (unusedCount != -1) {
            unusedCount--;
        }
    }

    // Offline data sync
    public void syncOfflineData(Integer syncTrigger) {
        // Asks the store to sync only the rewards category, with this object as listener and the
        // trigger value passed through unchanged; onDataCategoryLoaded then rereads it.
        ArrayList<Integer> categories = new ArrayList<>();
        categories.add(DATA_CATEGORY_REDEEMED_REWARDS);
        offlineDataStore.syncCategories(categories, this, syncTrigger);
    }

    @Override
    public void onNotification(String event, HashMap<String, Object> args) {
        switch (event) {
            case "UserAccountIdChangedEvent":
                // Clears all cached and stored rewards before the sync, so nothing from the
                // previous account stays in the lists.
                reset();
                syncOfflineData(4);
                break;
            case "REWARD_UPDATED_USED_STATUS":
                // Updates the cache locally from the broadcast's reward_id and used values; no
                // request is sent.
                applyUsedStatusBroadcast((String)args.get("reward_id"), (Boolean)args.get("used"));
                break;
            case "AppActivityManagerAppBackgroundedEvent":
                // Keeps the buckets and page keys but forgets the count and flat list, so the next
                // read reloads from the store, and the count text uses the list size until a new
                // total arrives.
                unusedCount = -1;
                offlineDataLoaded = false;
                unusedRewards.clear();
                break;
        }
    }
}
