/*
 * Keeps a user's redeemed rewards for display and redeems new ones. Unused rewards are read
 * asynchronously from offline data category 2 into one sorted list, while used and unused rewards
 * are paged from the server per chain into maps keyed by chain ID, with ALL_CHAINS_REWARD_KEY
 * standing in for a null chain. Requests go out through APIManager and come back to
 * completedResponse, which updates the lists, persists changed rewards and posts
 * NotificationCenter events for the UI. Unused paging and used-status changes wait until the disk
 * read round has finished (unusedRewardsLoadedFromDataStore). Rewards with status 0 are polled
 * with growing delays until their status changes or a poll limit is hit.
 */
package com.melmetro.app.rewards;

import android.content.Context;
import android.os.Handler;

import com.melmetro.app.R;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.offline.IOfflineDataCategorySyncCallback;
import com.melmetro.app.offline.IReadOfflineDataEntityFromDiskCallback;
import com.melmetro.app.offline.OfflineDataStore;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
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

/**
 * Acts as its own callback for every API request it sends and for offline-store reads and syncs.
 * It also observes the three notifications registered in the constructor, so all results come back
 * through the interface methods near the end of the class.
 */
public class RedeemedRewardsDatasource implements IAPICallback, IReadOfflineDataEntityFromDiskCallback, IOfflineDataCategorySyncCallback, INotificationObserver {
    /**
     * Event names posted through the notification center. The page success events carry
     * PAGED_REWARDS, TOTAL_NUM_REWARDS and CHAIN_ID_FOR_PAGED_REWARDS in their argument map, and
     * the page fail events carry only CHAIN_ID_FOR_PAGED_REWARDS.
     */
    public static final String UNUSED_REWARDS_PAGE_SUCCESS_EVENT = "UNUSED_REWARDS_PAGE_SUCCESS_EVENT";
    public static final String UNUSED_REWARDS_PAGE_FAIL_EVENT = "UNUSED_REWARDS_PAGE_FAIL_EVENT";
    public static final String USED_REWARDS_PAGE_SUCCESS_EVENT = "USED_REWARDS_PAGE_SUCCESS_EVENT";
    public static final String USED_REWARDS_PAGE_FAIL_EVENT = "USED_REWARDS_PAGE_FAIL_EVENT";
    public static final String REWARD_REDEMPTION_SUCCESS_EVENT = "REWARD_REDEMPTION_SUCCESS_EVENT";
    /**
     * Argument key holding the reward ID; it is put into both the redemption success and failure
     * events.
     */
    public static final String REWARD_ID = "REWARD_ID";
    /**
     * Set only on success, to the result page URL from the redeem response.
     */
    public static final String REWARD_REDEMPTION_WEBVIEW_URL = "REWARD_REDEMPTION_WEBVIEW_URL";
    public static final String REWARD_REDEMPTION_FAILURE_EVENT = "REWARD_REDEMPTION_FAILURE_EVENT";
    /**
     * Set only on failure, holding the whole DataResponse.
     */
    public static final String REWARD_REDEMPTION_RESPONSE = "REWARD_REDEMPTION_RESPONSE";

    public static final String EMAILED_REWARD_REDEMPTION_SUCCESS_EVENT = "EMAILED_REWARD_REDEMPTION_SUCCESS_EVENT";
    public static final String EMAILED_REWARD_REDEMPTION_FAILURE_EVENT = "EMAILED_REWARD_REDEMPTION_FAILURE_EVENT";
    /**
     * Holds the server's own error text for an e-mailed redemption, or the generic alert string
     * when the request itself failed.
     */
    public static final String REWARD_ERROR_MESSAGE = "REWARD_ERROR_MESSAGE";

    /**
     * Posted when a disk read round finishes, together with
     * REWARDS_COUNT_TO_DISPLAY_UPDATED_EVENT.
     */
    public static final String UNUSED_REWARDS_FROM_OFFLINE_DATA_STORE_UPDATED = "UNUSED_REWARDS_FROM_OFFLINE_DATA_STORE_UPDATED";
    public static final String REWARD_USED_STATUS_UPDATE_SUCCESS_EVENT = "REWARD_USED_STATUS_UPDATE_SUCCESS_EVENT";
    public static final String REWARD_USED_STATUS_UPDATE_FAIL_EVENT = "REWARD_USED_STATUS_UPDATE_FAIL_EVENT";
    public static final String REWARD_FETCH_SUCCEEDED_EVENT = "REWARD_FETCH_SUCCEEDED_EVENT";
    public static final String REWARD_FETCH_FAILED_EVENT = "REWARD_FETCH_FAILED_EVENT";
    public static final String PAGED_REWARDS = "PAGED_REWARDS";
    public static final String TOTAL_NUM_REWARDS = "TOTAL_NUM_REWARDS";
    public static final String CHAIN_ID_FOR_PAGED_REWARDS = "CHAIN_ID_FOR_PAGED_REWARDS";
    /**
     * Argument key for the fetch succeeded and failed events, holding the entity key that was
     * fetched.
     */
    public static final String REWARD_ENTITY_KEY = "REWARD_ENTITY_KEY";
    public static final String REWARDS_COUNT_TO_DISPLAY_UPDATED_EVENT = "REWARDS_COUNT_TO_DISPLAY_UPDATED_EVENT";
    /**
     * Argument key for used-status events. On failure it holds the reward as it was before the
     * request, which can be null.
     */
    public static final String UPDATED_REWARD = "updated_reward";

    /**
     * Map key used in place of a null chain ID. Every per-chain map goes through it, and
     * addRewardToMapForAllSpendableChains puts each reward under it as well as under the reward's
     * own chains.
     */
    public static final String ALL_CHAINS_REWARD_KEY = "ALL_CHAINS_REWARD_KEY";
    /**
     * Entity version written with every reward this class persists.
     */
    private static final String TEMP_ENTITY_VERSION = "temp_entity_version";

    /**
     * Unused rewards read from category 2, plus those added locally by redemptions and status
     * changes to unused. The list is kept sorted newest first. Its size is the displayed count
     * while rewardsCountToDisplay is -1.
     */
    private ArrayList<RedeemedRewardInfo> unusedRewardsFromDisk;
    private OfflineDataStore offlineDataStore;
    /**
     * Entity keys whose disk reads are still outstanding. It is null before the first round and
     * after reset(), and empty once a round has finished.
     */
    private ArrayList<String> unusedRewardsPendingReads;
    private APIManager apiManager;
    private NotificationCenter notificationCenter;
    private ClientFlagsManager clientFlagsManager;
    private SKLogger skLogger;
    private Context context;

    /** Map chainId -> GetRewardsRequest[Unused] */
    private HashMap<String, GetRewardsRequest> getUnusedRewardsRequest;
    /** Map chainId -> GetRewardsRequest[Used] */
    private HashMap<String, GetRewardsRequest> getUsedRewardsRequest;

    /** key chainId -> list of RedeemedRewardInfo[Unused] */
    private HashMap<String, ArrayList<RedeemedRewardInfo>> unusedRewardsFromFetchByChain;
    /** key chainId -> list of RedeemedRewardInfo[Used] */
    private HashMap<String, ArrayList<RedeemedRewardInfo>> usedRewardsFromFetchByChain;
    /** key rewardEntityKey -> RewardUpdateUsedStatusRequestV2 */
    private HashMap<String, RewardUpdateUsedStatusRequestV2> updateUsedStatusRequests;

    /** key -> chainId -> pageKey */
    private HashMap<String, String> unusedRewardsPageKey;
    /**
     * The last page key the server returned for each chain key. A null value makes the next fetch
     * start over with a client entity key list.
     */
    private HashMap<String, String> usedRewardsPageKey;
    /** key -> chainId -> boolean */
    private HashMap<String, Boolean> hasMoreUnusedRewardsPages;
    /**
     * Only a successful page writes an entry here. A failed page removes it, so the hasMore query
     * then answers false.
     */
    private HashMap<String, Boolean> hasMoreUsedRewardsPages;

    /** Maps unfulfilled rewards to the number of times we've already polled the server for them. */
    private HashMap<String, Integer> entityKeyToPollCount;

    /**
     * Runs the delayed fulfilment polls. It is built with the no-argument constructor, so it posts
     * to the looper of the thread that created this datasource; reset() removes every queued poll.
     */
    private Handler handler;

    /**
     * Only one deferred used-status change is kept. A second call made before the disk load
     * finishes replaces the first.
     */
    private PendingUsedStatusUpdate pendingUsedStatusUpdate;

    /** The amount of rewards to display on the drawer item button.
     * >= 0. If this value == -1, the rewards count will be equal to the number in disk and the '+' symbol will be shown appropriately
     */
    private int rewardsCountToDisplay;

    /**
     * Set when a redemption succeeds with no rewards but a non-empty result URL. It is consumed by
     * maybeSyncOnRedemption.
     */
    private boolean shouldSyncOnRedemption;

    /** If it's the first time we're pulling from disk, this will be false. */
    private boolean unusedRewardsLoadedFromDataStore;

    /**
     * Orders by redemptionDateMs, newest first. item2 is compared against item1, so for item1 =
     * 100 and item2 = 200 the result is positive and item1 sorts after item2. A null date counts
     * as 0 and so sorts after any positive date.
     */
    private Comparator<RedeemedRewardInfo> descendingCreationDateComparator = new Comparator<RedeemedRewardInfo>() {

        @Override
        public int compare(RedeemedRewardInfo item1, RedeemedRewardInfo item2) {
            Long firstDate = (item2.redemptionDateMs != null) ? item2.redemptionDateMs : 0;
            Long secondDate = (item1.redemptionDateMs != null) ? item1.redemptionDateMs : 0;
            return firstDate.compareTo(secondDate);
        }
    };

    /**
     * Only stores the collaborators and starts with empty state. No disk read or network call
     * happens until a getter or fetch method asks for one, and the count starts at -1 so it
     * follows the disk list.
     */
    public RedeemedRewardsDatasource(OfflineDataStore offlineDataStore, APIManager apiManager, NotificationCenter notificationCenter, ClientFlagsManager clientFlagsManager, SKLogger sklogger, Context context) {

        this.offlineDataStore = offlineDataStore;
        this.apiManager = apiManager;
        this.notificationCenter = notificationCenter;
        this.clientFlagsManager = clientFlagsManager;
        this.skLogger = sklogger;
        this.context = context;

        this.unusedRewardsFromDisk = new ArrayList<RedeemedRewardInfo>();
        this.unusedRewardsFromFetchByChain = new HashMap<>();
        this.usedRewardsFromFetchByChain = new HashMap<>();
        this.updateUsedStatusRequests = new HashMap<>();

        this.getUnusedRewardsRequest = new HashMap<>();
        this.getUsedRewardsRequest = new HashMap<>();

        this.unusedRewardsPageKey = new HashMap<>();
        this.usedRewardsPageKey = new HashMap<>();
        this.hasMoreUnusedRewardsPages = new HashMap<>();
        this.hasMoreUsedRewardsPages = new HashMap<>();

        this.notificationCenter.addObserver(this, "UserAccountIdChangedEvent");
        this.notificationCenter.addObserver(this, "REWARD_UPDATED_USED_STATUS");
        this.notificationCenter.addObserver(this, "AppActivityManagerAppBackgroundedEvent");

        entityKeyToPollCount = new HashMap<>();
        handler = new Handler();
        rewardsCountToDisplay = -1;
        this.unusedRewardsLoadedFromDataStore = false;
    }

    /**
     * Returns the datasource to its just-constructed state for a new account. It cancels
     * outstanding paging and used-status requests, drops all cached lists, page keys and poll
     * counts, empties offline category 2 and removes queued poll runnables. The observer
     * registrations stay in place.
     */
    public void reset(){
        // In-flight paging and used-status requests are cancelled before the maps are cleared.
        // Otherwise a late response could write into lists that belong to another account.
        for(GetRewardsRequest request : this.getUnusedRewardsRequest.values()){
            this.apiManager.cancel(request, this);
        }
        for(GetRewardsRequest request : this.getUsedRewardsRequest.values()){
            this.apiManager.cancel(request, this);
        }

        this.getUnusedRewardsRequest.clear();
        this.getUsedRewardsRequest.clear();
        this.unusedRewardsPageKey.clear();
        this.usedRewardsPageKey.clear();
        this.hasMoreUnusedRewardsPages.clear();
        this.hasMoreUsedRewardsPages.clear();
        this.unusedRewardsPendingReads = null;
        this.usedRewardsFromFetchByChain.clear();
        this.unusedRewardsFromFetchByChain.clear();
        this.unusedRewardsFromDisk.clear();

        // Used-status requests are cancelled by walking the key set. The map is cleared only after
        // the loop, since clearing it inside the loop would break the iteration.
        Set<String> keys = this.updateUsedStatusRequests.keySet();
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()){
            String entityKey = iterator.next();
            RewardUpdateUsedStatusRequestV2 requestV2 = this.updateUsedStatusRequests.get(entityKey);
            this.apiManager.cancel(requestV2, this);
        }
        this.updateUsedStatusRequests.clear();
        // Data category 2 holds the unused redeemed rewards.
        this.offlineDataStore.clearCategory(2);

        // With the poll counts gone and the queued runnables removed, a fulfilment reply that is
        // still in flight schedules no further poll.
        entityKeyToPollCount.clear();
        handler.removeCallbacksAndMessages(null);
        shouldSyncOnRedemption = false;
        rewardsCountToDisplay = -1;
        // Cleared so that the next count or list query reads the disk again.
        this.unusedRewardsLoadedFromDataStore = false;
    }


    /**
     * Syncs the unused rewards data category of the offline data store.
     */
    public void syncUnusedRewards(Integer syncTrigger) {
        // Wraps category 2 in a one-element list. Because this object is the sync callback, a
        // finished sync lands in onSyncFinished, which reloads the disk list.
        ArrayList<Integer> oldValues = new ArrayList<>();
        oldValues.add(2);
        offlineDataStore.syncOfflineDataCategories(oldValues, this, syncTrigger);
    }

    /**
     * While no server total is known (-1), reports the size of the in-memory disk list and starts
     * a disk load if none has finished. That list may still be empty or partial; the load ends
     * with REWARDS_COUNT_TO_DISPLAY_UPDATED_EVENT so callers can ask again. The suffix string is
     * appended when the store holds at least maxOfflineUnusedRewards keys: with a limit of 50 and
     * 50 stored keys, the result is "50" followed by that string. A known server total is returned
     * as it is.
     */
    public String getRewardsCountToDisplay() {
        String rewardsCountToDisplayString;
        if (this.rewardsCountToDisplay == -1) {
            rewardsCountToDisplayString = Integer.toString(this.unusedRewardsFromDisk.size());
            if (!unusedRewardsLoadedFromDataStore) {
                fetchUnusedRewardsFromOfflineDataStore();
            }
            // The threshold counts the entity keys in the store rather than the list size, and the
            // store can include rewards persisted as used.
            ArrayList<String> unusedRewardEntityKeysFromDisk = offlineDataStore.getEntityKeysForDataCategory(2);
            int sizeOfEntitlements = unusedRewardEntityKeysFromDisk == null ? 0 : unusedRewardEntityKeysFromDisk.size();
            if (sizeOfEntitlements >= clientFlagsManager.clientFlags.maxOfflineUnusedRewards.intValue()) {
                    rewardsCountToDisplayString += context.getString(R.string.redeemed_rewards_count_greater_than_or_equal_symbol);
            }
        } else {
            rewardsCountToDisplayString = Integer.toString(this.rewardsCountToDisplay);
        }
        return rewardsCountToDisplayString;
    }

    /**
     * Only a server-provided total is adjusted. At -1 the count already follows the disk list size
     * by itself.
     */
    private void maybeIncrementRewardsCountToDisplay() {
        if (rewardsCountToDisplay != -1) {
            this.rewardsCountToDisplay++;
        }
    }

    /**
     * Mirror of the increment: a value of -1 is left untouched.
     */
    private void maybeDecrementRewardsCountToDisplay() {
        if (rewardsCountToDisplay != -1) {
            this.rewardsCountToDisplay--;
        }
    }

    /**
     * Starts one asynchronous read round of category 2 into unusedRewardsFromDisk. It does nothing
     * if a round has finished or is still running, so repeated getter calls start at most one
     * round. The list is cleared first so that a reload after a sync or backgrounding does not
     * duplicate entries. Each reply arrives in onOfflineDataEntityReadFromDisk or
     * onOfflineDataEntityReadFailed, and the round ends when the pending list empties.
     */
    private void fetchUnusedRewardsFromOfflineDataStore() {
        if (unusedRewardsLoadedFromDataStore || (unusedRewardsPendingReads != null && !unusedRewardsPendingReads.isEmpty())) {
            return;
        }
        unusedRewardsFromDisk.clear();
        ArrayList<String> unusedRewardEntityKeysFromDisk = offlineDataStore.getEntityKeysForDataCategory(2);
        // With nothing stored, the round ends at once and the loaded flag is set here.
        if(unusedRewardEntityKeysFromDisk == null || unusedRewardEntityKeysFromDisk.size() == 0){
            notifyOfflineRewardsLoaded();
        } else {
            // The pending list is a copy, filled before any read is issued. Callbacks can then
            // remove keys without touching the list being iterated, and each reply finds its key
            // even if it arrives before the loop ends.
            unusedRewardsPendingReads = new ArrayList<String>(unusedRewardEntityKeysFromDisk);
            for(String rewardEntityKey : unusedRewardEntityKeysFromDisk){
                offlineDataStore.getEntityForOfflineDataCategory(rewardEntityKey, 2, this);
            }
        }
    }

    /**
     * Requests one page of unused rewards for a chain, with null meaning the ALL_CHAINS_REWARD_KEY
     * slot. The reply is handled by completedResponse, which finds the request in the
     * getUnusedRewardsRequest map and then clears its slot.
     */
    public void fetchNextUnusedRewardsPage(String chainId) {

        // If the unused rewards from disk have not been loaded yet, return.
        if (!unusedRewardsLoadedFromDataStore) {
            // The disk list must be complete first because its keys go into the first page's
            // exclusion list.
            return;
        }

        // A non-null value marks a request in flight. After the reply, completedResponse stores
        // null in the slot rather than removing the key.
        GetRewardsRequest request = getUnusedRewardsRequest.get(chainId == null ? RedeemedRewardsDatasource.ALL_CHAINS_REWARD_KEY : chainId);

        // If we're already fetching, return.
        if (request != null) {
            return;
        }

        // Size of our unused rewards pages will be the tile pages size.
        GetRewardsRequest getUnusedRewardsRequest = new GetRewardsRequest();
        getUnusedRewardsRequest.used = false;
        getUnusedRewardsRequest.pageSize = clientFlagsManager.clientFlags.homeScreenFeedTilesPageSize;

        // Set page key. If no page key, provide the unused rewards disk entity keys so that server does not send unused rewards we already downloaded.
        String pageKey = unusedRewardsPageKey.get((chainId == null ? RedeemedRewardsDatasource.ALL_CHAINS_REWARD_KEY : chainId));
        // A null page key covers both the first request and a request after the last page, since a
        // final response stores a null key. In either case the server gets the keys of every disk
        // reward, across all chains, plus those already fetched for this chain.
        if (pageKey == null) {
            ArrayList<String> clientEntityKeys = new ArrayList<>();
            ArrayList<RedeemedRewardInfo> unusedRewards = new ArrayList<>();
            if (unusedRewardsFromDisk != null) {
                unusedRewards.addAll(unusedRewardsFromDisk);
            }
            ArrayList<RedeemedRewardInfo> unusedRewardsFromFetch = unusedRewardsFromFetchByChain.get(chainId == null ? ALL_CHAINS_REWARD_KEY : chainId);
            if (unusedRewardsFromFetch != null) {
                unusedRewards.addAll(unusedRewardsFromFetch);
            }
            if (!unusedRewards.isEmpty()) {
                for (RedeemedRewardInfo rewardInfo : unusedRewards) {
                    clientEntityKeys.add(rewardInfo.entityKey);
                }
            }
            getUnusedRewardsRequest.clientEntityKeys = clientEntityKeys;
        } else {
            getUnusedRewardsRequest.previousPageKey = pageKey;
        }
        // The chain ID travels on the request so that completedResponse can tell which chain's
        // maps the answer belongs to.
        getUnusedRewardsRequest.chainId = chainId;

        // The map field is reached through this because a local of the same name holds the new
        // request.
        this.getUnusedRewardsRequest.put((chainId == null ? RedeemedRewardsDatasource.ALL_CHAINS_REWARD_KEY : chainId), getUnusedRewardsRequest);

        apiManager.fetch(getUnusedRewardsRequest, this);
    }

    /**
     * Returns false for a chain never fetched, after a failed page, and once a page has come back
     * without a page key.
     */
    public boolean hasMoreUnusedRewardsPages(String chainId) {
        Boolean hasMorePagesForChain = hasMoreUnusedRewardsPages.get(chainId == null ? ALL_CHAINS_REWARD_KEY : chainId);
        return (hasMorePagesForChain != null && hasMorePagesForChain);
    }

    /**
     * Follows the same flow as the unused pager but needs no disk load. Used rewards are held in
     * memory only in usedRewardsFromFetchByChain, so the exclusion list is built from that chain's
     * list alone.
     */
    public void fetchNextUsedRewardsPage(String chainId) {

        GetRewardsRequest request = getUsedRewardsRequest.get(chainId == null ? RedeemedRewardsDatasource.ALL_CHAINS_REWARD_KEY : chainId);

        // If we're already fetching, return.
        if (request != null) {
            return;
        }

        // Send page size as the tile page size.
        GetRewardsRequest getUsedRewardsRequest = new GetRewardsRequest();
        getUsedRewardsRequest.used = true;
        getUsedRewardsRequest.pageSize = clientFlagsManager.clientFlags.homeScreenFeedTilesPageSize;

        // Set page key. If no page key, provide the used rewards entity keys so that server does not send used rewards we already downloaded.
        String pageKey = usedRewardsPageKey.get((chainId == null ? RedeemedRewardsDatasource.ALL_CHAINS_REWARD_KEY : chainId));
        if (pageKey == null) {
            ArrayList<String> clientEntityKeys = new ArrayList<>();
            ArrayList<RedeemedRewardInfo> usedRewards = new ArrayList<>();
            ArrayList<RedeemedRewardInfo> usedRewardsFromFetch = usedRewardsFromFetchByChain.get(chainId == null ? ALL_CHAINS_REWARD_KEY : chainId);
            if (usedRewardsFromFetch != null) {
                usedRewards.addAll(usedRewardsFromFetch);
            }
            if (!usedRewards.isEmpty()) {
                for (RedeemedRewardInfo rewardInfo : usedRewards) {
                    clientEntityKeys.add(rewardInfo.entityKey);
                }
            }
            getUsedRewardsRequest.clientEntityKeys = clientEntityKeys;
        } else {
            getUsedRewardsRequest.previousPageKey = pageKey;
        }
        getUsedRewardsRequest.chainId = chainId;

        this.getUsedRewardsRequest.put((chainId == null ? RedeemedRewardsDatasource.ALL_CHAINS_REWARD_KEY : chainId), getUsedRewardsRequest);

        apiManager.fetch(getUsedRewardsRequest, this);
    }

    public boolean hasMoreUsedRewardsPages(String chainId) {
        Boolean hasMorePagesForChain = hasMoreUsedRewardsPages.get(chainId == null ? ALL_CHAINS_REWARD_KEY : chainId);
        return (hasMorePagesForChain != null && hasMorePagesForChain);
    }

    /**
     * Fetches one reward by entity key and also accepts one that is not yet fulfilled.
     * entityKeyToPollCount doubles as the in-flight marker: the key is entered with 0 before
     * sending. The reply either removes the key or hands it to maybePollServerForRedeemedReward,
     * which keeps polling with growing delays. A key that is already being polled or fetched is
     * ignored.
     */
    public void fetchReward(String entityKey) {
        // Do not fetch if we're already trying to fetch this entityKey.
        if (!entityKeyToPollCount.containsKey(entityKey)) {
            entityKeyToPollCount.put(entityKey, 0);
            GetFulfilledRewardRequest getFulfilledRewardRequest = new GetFulfilledRewardRequest();
            getFulfilledRewardRequest.entityKey = entityKey;
            getFulfilledRewardRequest.allowUnfulfilledReward = true;
            apiManager.fetch(getFulfilledRewardRequest, this);
        }
    }

    /**
     * Linear search by entity key in this order: disk list, fetched unused lists, fetched used
     * lists. The first hit wins, and null is returned when no list holds the key.
     */
    public RedeemedRewardInfo getRedeemedRewardInfo(String rewardEntityKey) {
        if (unusedRewardsFromDisk != null) {
            for (RedeemedRewardInfo rewardInfo : unusedRewardsFromDisk) {
                if (rewardInfo.entityKey.equals(rewardEntityKey)) {
                    return rewardInfo;
                }
            }
        }
        if (unusedRewardsFromFetchByChain != null) {
            for (ArrayList<RedeemedRewardInfo> rewardsByChain : unusedRewardsFromFetchByChain.values()) {
                for  (RedeemedRewardInfo rewardInfo : rewardsByChain) {
                    if (rewardInfo.entityKey.equals(rewardEntityKey)) {
                        return rewardInfo;
                    }
                }
            }
        }
        if (usedRewardsFromFetchByChain != null) {
            for (ArrayList<RedeemedRewardInfo> rewardsByChain : usedRewardsFromFetchByChain.values()) {
                for  (RedeemedRewardInfo rewardInfo : rewardsByChain) {
                    if (rewardInfo.entityKey.equals(rewardEntityKey)) {
                        return rewardInfo;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds a new list of disk rewards followed by the rewards fetched for that chain key. For a
     * null chain all disk rewards are included; otherwise only those whose chainsSpendableAt holds
     * the chain. Example: with disk rewards A (c1, c2) and B (c2) and fetched list [C] for c1, a
     * call with c1 returns [A, C]. The disk load and any page fetch it starts are asynchronous, so
     * the first call can return fewer rewards.
     */
    public ArrayList<RedeemedRewardInfo> getUnusedRewards(String chainId) {
        if (!unusedRewardsLoadedFromDataStore) {
            fetchUnusedRewardsFromOfflineDataStore();
        }
        ArrayList<RedeemedRewardInfo> unusedRewards = new ArrayList<>();
        if (chainId == null) {
            unusedRewards.addAll(unusedRewardsFromDisk);
        } else {
            for(RedeemedRewardInfo rewardInfo : unusedRewardsFromDisk) {
                if (rewardInfo.chainsSpendableAt != null && rewardInfo.chainsSpendableAt.contains(chainId)) {
                    unusedRewards.add(rewardInfo);
                }
            }
        }
        // A page is requested when the chain was never fetched or its fetched list is empty.
        // fetchNextUnusedRewardsPage itself returns early while a request is in flight or the disk
        // load is unfinished.
        if (!unusedRewardsFromFetchByChain.containsKey((chainId == null ? ALL_CHAINS_REWARD_KEY : chainId))) {
            fetchNextUnusedRewardsPage(chainId);
        } else {
            ArrayList<RedeemedRewardInfo> rewardInfos = unusedRewardsFromFetchByChain.get(chainId == null ? ALL_CHAINS_REWARD_KEY : chainId);
            if (rewardInfos == null || rewardInfos.isEmpty()) {
                fetchNextUnusedRewardsPage(chainId);
            } else {
                unusedRewards.addAll(rewardInfos);
            }
        }
        return unusedRewards;
    }

    /**
     * When the chain has been fetched, returns the map's own list, so later pages appear in it and
     * changes made to it change the cache. Otherwise it starts the first page and returns a new
     * empty list.
     */
    public ArrayList<RedeemedRewardInfo> getUsedRewards(String chainId) {
        ArrayList<RedeemedRewardInfo> usedRewards;
        if (!usedRewardsFromFetchByChain.containsKey((chainId == null ? ALL_CHAINS_REWARD_KEY : chainId))) {
            fetchNextUsedRewardsPage(chainId);
            usedRewards = new ArrayList<>();
        } else {
            usedRewards = usedRewardsFromFetchByChain.get(chainId == null ? ALL_CHAINS_REWARD_KEY : chainId);
        }
        return usedRewards;
    }

    /**
     * Redeems a reward and downloads its redemption data if successful.
     * @param rewardId The reward ID.
     * @param denominationId The denomination ID.
     */
    public void redeemReward(String rewardId, String denominationId) {
        int numberToRedeem = 1;
        redeemReward(rewardId, denominationId, numberToRedeem);
    }

    /**
     * Redeems a reward and downloads its redemption data if successful.
     * @param rewardId The reward ID.
     * @param denominationId The denomination ID.
     * @param quantity The number to redeem.
     */
    public void redeemReward(String rewardId, String denominationId, int quantity) {
        // The reply goes to the RewardRedeemRequest branch of completedResponse. That branch posts
        // success or failure and adds any rewards returned.
        RewardRedeemRequest rewardRedeemRequest = new RewardRedeemRequest();
        rewardRedeemRequest.rewardId = rewardId;
        // A null denominationId is left unset on the request.
        if (denominationId != null) {
            rewardRedeemRequest.denominationId = denominationId;
        }
        rewardRedeemRequest.quantity = quantity;
        apiManager.fetch(rewardRedeemRequest, this);
    }

    /**
     * Always redeems one unit and passes the e-mail address along. The reply is handled by
     * handleRewardRedeemRequestV2.
     */
    public void redeemEmailedReward(String rewardId, String denominationId, String userEmail) {
        RewardRedeemRequestV2 rewardRedeemRequestV2 = new RewardRedeemRequestV2();
        rewardRedeemRequestV2.rewardId = rewardId;
        rewardRedeemRequestV2.denominationId = denominationId;
        rewardRedeemRequestV2.quantity = 1;
        rewardRedeemRequestV2.userEmail = userEmail;
        apiManager.fetch(rewardRedeemRequestV2, this);
    }

    /**
     * Both markers go through setRewardUpdateUsedStateRequest. It defers the request until the
     * disk load finishes and skips a reward that is already in the requested state.
     */
    public void markRewardAsUsed(String rewardEntityKey) {
       setRewardUpdateUsedStateRequest(rewardEntityKey, true);
    }

    public void markRewardAsUnused(String rewardEntityKey) {
        setRewardUpdateUsedStateRequest(rewardEntityKey, false);
    }

    /**
     * Runs a sync with trigger 5 only when the last successful redemption returned no rewards but
     * a result URL. The flag is cleared in every case, so one such redemption causes at most one
     * sync.
     */
    public void maybeSyncOnRedemption() {
        if (shouldSyncOnRedemption) {
            syncUnusedRewards(5);
        }
        this.shouldSyncOnRedemption = false;
    }

    private void setRewardUpdateUsedStateRequest(String rewardEntityKey, boolean used) {
        // Defer asking the server to update the used status of a read/unread reward if the redeemed rewards disk read has not yet executed.
        if (!unusedRewardsLoadedFromDataStore) {
                // notifyOfflineRewardsLoaded replays this deferred change once the load finishes.
                pendingUsedStatusUpdate = new PendingUsedStatusUpdate();
                pendingUsedStatusUpdate.entityKey = rewardEntityKey;
                pendingUsedStatusUpdate.used = used;
                fetchUnusedRewardsFromOfflineDataStore();
        } else {
            RedeemedRewardInfo redeemedRewardInfo = getRedeemedRewardInfo(rewardEntityKey);
            RewardUpdateUsedStatusRequestV2 rewardUsedStatusRequest = this.updateUsedStatusRequests.get(rewardEntityKey);
            // Nothing is sent while a request for the same key is in flight, for a reward no list
            // holds, or when the reward already has the requested state. The lists change only
            // after the server accepts, in updateRewardUsedStatus.
            if (rewardUsedStatusRequest != null || redeemedRewardInfo == null || redeemedRewardInfo.used == used) {
                return;
            }
            rewardUsedStatusRequest = new RewardUpdateUsedStatusRequestV2();
            rewardUsedStatusRequest.rewardEntityKey = rewardEntityKey;
            rewardUsedStatusRequest.used = used;
            // This map entry marks the request in flight until completedResponse removes it,
            // whether or not it succeeded.
            this.updateUsedStatusRequests.put(rewardEntityKey, rewardUsedStatusRequest);
            apiManager.fetch(rewardUsedStatusRequest, this);
        }
    }

    /**
     * Adds a reward to the unused rewards list or the used rewards map, and stores it as an OfflineDataEntity.
     *
     * @param redeemedRewardInfo The reward.
     */
    private void addRedeemedReward(RedeemedRewardInfo redeemedRewardInfo) {

        // Remove the reward from the RewardInfo array or HashMaps if it's stale.
        removeStaleRedeemedReward(redeemedRewardInfo);

        // Unused rewards join the disk list, not the per-chain fetched maps. Used ones go into the
        // used maps under each spendable chain and ALL_CHAINS_REWARD_KEY. Re-adding a known unused
        // reward nets zero: stale removal takes the count from 3 to 2, the add brings it back to
        // 3, and the count event is posted twice.
        if (!redeemedRewardInfo.used) {
            this.unusedRewardsFromDisk.add(redeemedRewardInfo);
            sortRewardsArray(unusedRewardsFromDisk);
            maybeIncrementRewardsCountToDisplay();
            notificationCenter.notifyEvent(REWARDS_COUNT_TO_DISPLAY_UPDATED_EVENT);
        } else {
            addRewardToMapForAllSpendableChains(redeemedRewardInfo, true);
        }

        // Persisted in both cases, so a later disk read sees the newest copy. Used copies are
        // stored too but are skipped when the list is read back.
        addRewardToOfflineDataStore(redeemedRewardInfo);
    }

    /**
     * Drops any earlier copy with the same entity key from the disk list and from the fetched
     * lists. Only the lists of the chains named by the new copy, plus ALL_CHAINS_REWARD_KEY, are
     * visited; lists of chains named only by the old copy are not.
     */
    private void removeStaleRedeemedReward(RedeemedRewardInfo redeemedRewardInfo) {
        // The old copy is looked for in every list whatever its new state, and the count drops
        // once if any unused copy is removed.
        boolean unusedRemoved = false;
        for(RedeemedRewardInfo unusedRedeemedReward : this.unusedRewardsFromDisk) {
            if (redeemedRewardInfo.entityKey.equals(unusedRedeemedReward.entityKey)) {
                // The break right after each remove is needed, because continuing a for-each over
                // an ArrayList after removing from it can make the iterator throw
                // ConcurrentModificationException.
                this.unusedRewardsFromDisk.remove(unusedRedeemedReward);
                unusedRemoved = true;
                break;
            }
        }

        ArrayList<String> chainsSpendableAt = new ArrayList<>();
        if (redeemedRewardInfo.chainsSpendableAt != null && !redeemedRewardInfo.chainsSpendableAt.isEmpty()) {
            chainsSpendableAt.addAll(redeemedRewardInfo.chainsSpendableAt);
        }
        chainsSpendableAt.add(ALL_CHAINS_REWARD_KEY);

        // Both the unused and the used maps are searched, since the old copy may have had either
        // state.
        for (boolean used : new boolean[] {false, true}) {
            HashMap<String, ArrayList<RedeemedRewardInfo>> mapToUse = used ? usedRewardsFromFetchByChain : unusedRewardsFromFetchByChain;
            for (String chainId : chainsSpendableAt) {
                ArrayList<RedeemedRewardInfo> usedRewardsByChain = mapToUse.get(chainId);
                if (usedRewardsByChain != null && !usedRewardsByChain.isEmpty()) {
                    for (RedeemedRewardInfo rewardInfo : usedRewardsByChain) {
                        if (rewardInfo.entityKey.equals(redeemedRewardInfo.entityKey)) {
                            usedRewardsByChain.remove(rewardInfo);
                            // Only the all-chains list counts, so a reward spendable at several
                            // chains reduces the count once.
                            if (!used && chainId.equals(ALL_CHAINS_REWARD_KEY)) {
                                unusedRemoved = true;
                            }
                            break;
                        }
                    }
                }
            }
        }
        if (unusedRemoved) {
            maybeDecrementRewardsCountToDisplay();
            notificationCenter.notifyEvent(REWARDS_COUNT_TO_DISPLAY_UPDATED_EVENT);
        }
    }

    /**
     * Starts polling at count 0. The first request goes out after the base interval, since the
     * multiplier is raised to the power 0.
     */
    private void pollServerForRedeemedReward(String rewardEntityKey) {
        // Do not poll for rewards's fulfillment status if we're already polling..
        if (rewardEntityKey != null && !entityKeyToPollCount.containsKey(rewardEntityKey)) {
            entityKeyToPollCount.put(rewardEntityKey, 0);
            setupGetFulfilledRewardRunnable(rewardEntityKey);
        }
    }

    /**
     * The delay is rewardRedemptionPollingInterval times the multiplier raised to the current
     * count, in milliseconds as postDelayed takes them. With 2000 and 2, counts 0, 1 and 2 give
     * 2000, 4000 and 8000 ms. The count must already be in the map, since it is unboxed here.
     */
    private void setupGetFulfilledRewardRunnable(String rewardEntityKey) {
        GetFulfilledRewardRunnable getFulfilledReward = new GetFulfilledRewardRunnable(this, rewardEntityKey);
        int pollInterval = clientFlagsManager.clientFlags.rewardRedemptionPollingInterval;
        int pollIntervalMultiplier = clientFlagsManager.clientFlags.rewardRedemptionPollingIntervalMultiplier;
        Double interval = pollInterval * Math.pow(pollIntervalMultiplier, entityKeyToPollCount.get(rewardEntityKey));
        handler.postDelayed(getFulfilledReward, interval.longValue());
    }

    /**
     * Sends a poll request; unlike fetchReward, it does not set allowUnfulfilledReward. The reply
     * goes through the GetFulfilledRewardRequest branch of completedResponse, which decides
     * whether to poll again.
     */
    private void makeGetFulfilledRewardRequest(String rewardEntityKey) {
        GetFulfilledRewardRequest getFulfilledRewardRequest = new GetFulfilledRewardRequest();
        getFulfilledRewardRequest.entityKey = rewardEntityKey;
        apiManager.fetch(getFulfilledRewardRequest, this);
    }

    /**
     * Static, and holds the datasource only through a WeakReference, so a queued delayed post does
     * not by itself keep the datasource reachable.
     */
    private static class GetFulfilledRewardRunnable implements Runnable {
        private WeakReference<RedeemedRewardsDatasource> dataSourceRef;
        private String entityKey;
        public GetFulfilledRewardRunnable(RedeemedRewardsDatasource source, String key) {
            dataSourceRef = new WeakReference<>(source);
            entityKey = key;
        }

        @Override
        public void run() {
            dataSourceRef.get().makeGetFulfilledRewardRequest(entityKey);
        }
    }

    /**
     * Called after each fulfilment reply that did not end polling. It bumps the count and either
     * schedules the next poll or, at rewardRedemptionMaxPolls, logs a persistent record and drops
     * the key. With a maximum of 3, a poll started by a redemption sends requests at counts 0, 1
     * and 2 and stops on the third reply. A fetchReward start sends its immediate request plus two
     * polls.
     */
    private void maybePollServerForRedeemedReward(String rewardEntityKey) {
        Integer pollCount = entityKeyToPollCount.get(rewardEntityKey);
        // A missing count means reset() dropped this key while its request was in flight.
        if (pollCount == null) {
            return;
        }
        int numberOfPolls = pollCount;
        entityKeyToPollCount.put(rewardEntityKey, ++numberOfPolls);

        // If we hit the max poll limit allowed by the client flag, log persistent record.
        if (numberOfPolls >= clientFlagsManager.clientFlags.rewardRedemptionMaxPolls) {
            SKAPI.ClientLogRecord record = new SKAPI.ClientLogRecord();
            record.eventType = 310000;
            skLogger.logPersistentEvent(record);
            // Removing the key lets a later fetchReward or redemption start a new round for it.
            entityKeyToPollCount.remove(rewardEntityKey);
        } else if (numberOfPolls < clientFlagsManager.clientFlags.rewardRedemptionMaxPolls) {
            setupGetFulfilledRewardRunnable(rewardEntityKey);
        }
    }

    /**
     * If a request was made to get rewards or refresh a single reward, this is called when the server responds.
     *
     * @param iapiObject The request object
     * @param dataResponse The server's response.
     */
    @Override
    public void receivedResponse(IAPIObject iapiObject, DataResponse dataResponse) {

    }

    /**
     * Single dispatcher for every reply. Paging requests are recognised first by being a current
     * value in one of the two paging maps, since both kinds are GetRewardsRequest objects and only
     * the map tells used from unused. All other requests are told apart by their class.
     */
    @Override
    public void completedResponse(IAPIObject iapiObject, DataResponse dataResponse) {

        if (this.getUnusedRewardsRequest.containsValue(iapiObject)) {
            String chainId = ((GetRewardsRequest) iapiObject).chainId;
            handleGetUnusedRewardsResponse(dataResponse, chainId);
            // The slot is set to null after the handler runs. This lets the next page call send
            // again while the chain key stays in the map.
            this.getUnusedRewardsRequest.put((chainId == null ? RedeemedRewardsDatasource.ALL_CHAINS_REWARD_KEY : chainId), null);
        } else if (this.getUsedRewardsRequest.containsValue(iapiObject)) {
            String chainId = ((GetRewardsRequest) iapiObject).chainId;
            handleGetUsedRewardsResponse(dataResponse, chainId);
            this.getUsedRewardsRequest.put((chainId == null ? RedeemedRewardsDatasource.ALL_CHAINS_REWARD_KEY : chainId), null);
        }
        else if (iapiObject instanceof RewardUpdateUsedStatusRequestV2) {
            RewardUpdateUsedStatusRequestV2 updateUsedStatusRequest = (RewardUpdateUsedStatusRequestV2)iapiObject;
            // Looked up before any change so that the failure event carries the reward as it still
            // is; it may be null if no list holds it any more.
            RedeemedRewardInfo updatedReward = this.getRedeemedRewardInfo(updateUsedStatusRequest.rewardEntityKey);
            HashMap<String, Object> updateUsedStatusNotificationEventArgs = new HashMap<>();
            updateUsedStatusNotificationEventArgs.put(UPDATED_REWARD, updatedReward);
            if (dataResponse.success && dataResponse.responseData != null) {
                updateRewardUsedStatus(updateUsedStatusRequest);
            } else {
                notificationCenter.notifyEvent(REWARD_USED_STATUS_UPDATE_FAIL_EVENT, updateUsedStatusNotificationEventArgs);
            }
            // Removed on both outcomes so the same reward can be marked again later.
            this.updateUsedStatusRequests.remove(updateUsedStatusRequest.rewardEntityKey);
        } else if (iapiObject instanceof RewardRedeemRequest) {
            HashMap<String, Object> requestMetaData = new HashMap<>();
            requestMetaData.put(REWARD_ID, ((RewardRedeemRequest)iapiObject).rewardId);
            if(dataResponse.success && dataResponse.responseData != null){
                RewardRedeemResponse rewardRedeemResponse = (RewardRedeemResponse)dataResponse.responseData;
                // The success event is posted before any reward is added, so a listener that reads
                // the lists right away may not see the new rewards yet.
                requestMetaData.put(REWARD_REDEMPTION_WEBVIEW_URL, rewardRedeemResponse.resultWebviewData.url);
                notificationCenter.notifyEvent(REWARD_REDEMPTION_SUCCESS_EVENT, requestMetaData);

                if (rewardRedeemResponse.redeemedRewardInfos != null){

                    // No rewards returned but a result page URL: sync on the next redemption check.
                    if (rewardRedeemResponse.redeemedRewardInfos.size() == 0) {
                        if (rewardRedeemResponse.resultWebviewData.url != null && !rewardRedeemResponse.resultWebviewData.url.isEmpty()) {
                            shouldSyncOnRedemption = true;
                        }
                    } else {
                        // Each returned reward is added and persisted, and those with status 0
                        // start fulfilment polling.
                        for (RedeemedRewardInfo redeemedRewardInfo : rewardRedeemResponse.redeemedRewardInfos){
                            addRedeemedReward(redeemedRewardInfo);
                            if (redeemedRewardInfo.status == 0) {
                                pollServerForRedeemedReward(redeemedRewardInfo.entityKey);
                            }
                        }
                    }
                }
            } else {
                requestMetaData.put(REWARD_REDEMPTION_RESPONSE, dataResponse);
                notificationCenter.notifyEvent(REWARD_REDEMPTION_FAILURE_EVENT, requestMetaData);
            }
        } else if (iapiObject instanceof GetFulfilledRewardRequest) {
            // Replies to both fetchReward requests and poll requests arrive here. The key's entry
            // in entityKeyToPollCount is what keeps the polling cycle going.
            String rewardEntityKey = ((GetFulfilledRewardRequest)iapiObject).entityKey;
            HashMap<String, Object> requestMetaData = new HashMap<>();
            requestMetaData.put(REWARD_ENTITY_KEY, ((GetFulfilledRewardRequest)iapiObject).entityKey);

            if(dataResponse.success && dataResponse.responseData != null){
                GetFulfilledRewardResponse getFulfilledRewardResponse = (GetFulfilledRewardResponse) dataResponse.responseData;
                // Success cases
                if (getFulfilledRewardResponse.fulfilledReward != null) {
                    this.addRedeemedReward(getFulfilledRewardResponse.fulfilledReward);
                    notificationCenter.notifyEvent(REWARD_FETCH_SUCCEEDED_EVENT, requestMetaData);
                    // A status other than 0 ends polling: the key is removed and the next poll is
                    // skipped. A null reward or status 0 falls through to another poll.
                    if (getFulfilledRewardResponse.fulfilledReward.status != 0) {
                        entityKeyToPollCount.remove(rewardEntityKey);
                        return;
                    }
                }
                maybePollServerForRedeemedReward(rewardEntityKey);
            } else {
                notificationCenter.notifyEvent(REWARD_FETCH_FAILED_EVENT, requestMetaData);
                // A failed request ends the cycle for this key, and no retry is scheduled.
                entityKeyToPollCount.remove(rewardEntityKey);
            }
        } else if (iapiObject instanceof RewardRedeemRequestV2) {
            handleRewardRedeemRequestV2(dataResponse);
        }
    }

    /**
     * Stores the page key, which is null once the server has no more pages, and filters out
     * rewards already on disk. The remaining rewards are appended under the request's chain key
     * only, not under their own spendable chains, and the page event carries the filtered list.
     */
    private void handleGetUnusedRewardsResponse(DataResponse dataResponse, String chainId) {
        if (dataResponse.success && dataResponse.responseData != null) {
            GetRewardsResponse getUnusedRewardsResponse = (GetRewardsResponse) dataResponse.responseData;
            unusedRewardsPageKey.put((chainId == null ? RedeemedRewardsDatasource.ALL_CHAINS_REWARD_KEY : chainId), getUnusedRewardsResponse.pageKey);

            // The response list is copied so that filtering does not alter the response object.
            ArrayList<RedeemedRewardInfo> rewardInfoList = new ArrayList<>(getUnusedRewardsResponse.redeemedRewardInfos);
            // As the request's client entity keys ask: none held on disk, also one that reached the disk (its
            // redemption's answer) after this page was asked for.
            for (RedeemedRewardInfo onDisk : unusedRewardsFromDisk) {
                rewardInfoList.removeIf(rewardInfo -> rewardInfo.entityKey.equals(onDisk.entityKey));
            }
            // An empty page still registers the chain in the map, with an empty list.
            if (rewardInfoList.isEmpty()) {
                addRewardToMapByChain(null, false, chainId == null ? ALL_CHAINS_REWARD_KEY : chainId);
            } else {
                for (RedeemedRewardInfo rewardInfo : rewardInfoList) {
                    addRewardToMapByChain(rewardInfo, false, chainId == null ? ALL_CHAINS_REWARD_KEY : chainId);
                }
            }
            hasMoreUnusedRewardsPages.put((chainId == null ? RedeemedRewardsDatasource.ALL_CHAINS_REWARD_KEY : chainId), getUnusedRewardsResponse.pageKey != null);
            // Only an all-chains page sets the server total. From then on the increment and
            // decrement helpers move the count, until reset, backgrounding or the next all-chains
            // page replaces it.
            if (getUnusedRewardsResponse.numRewards != null && chainId == null) {
                rewardsCountToDisplay = getUnusedRewardsResponse.numRewards.intValue();
                notificationCenter.notifyEvent(REWARDS_COUNT_TO_DISPLAY_UPDATED_EVENT);
            }

            HashMap<String, Object> eventArgs = new HashMap<>();
            eventArgs.put(PAGED_REWARDS, rewardInfoList);
            eventArgs.put(TOTAL_NUM_REWARDS, getUnusedRewardsResponse.numRewards);
            eventArgs.put(CHAIN_ID_FOR_PAGED_REWARDS, (chainId == null ? RedeemedRewardsDatasource.ALL_CHAINS_REWARD_KEY : chainId));
            notificationCenter.notifyEvent(UNUSED_REWARDS_PAGE_SUCCESS_EVENT, eventArgs);
        } else {
            // On failure only the has-more flag is dropped. The stored page key stays, so a retry
            // continues from the same place.
            hasMoreUnusedRewardsPages.remove((chainId == null ? RedeemedRewardsDatasource.ALL_CHAINS_REWARD_KEY : chainId));
            HashMap<String, Object> eventArgs = new HashMap<>();
            eventArgs.put(CHAIN_ID_FOR_PAGED_REWARDS, (chainId == null ? RedeemedRewardsDatasource.ALL_CHAINS_REWARD_KEY : chainId));
            notificationCenter.notifyEvent(UNUSED_REWARDS_PAGE_FAIL_EVENT, eventArgs);
        }
    }

    /**
     * Does the same bookkeeping as the unused handler, without disk filtering. Afterwards, rewards
     * the server now reports as used are taken out of the unused lists.
     */
    private void handleGetUsedRewardsResponse(DataResponse dataResponse, String chainId) {
        if (dataResponse.success && dataResponse.responseData != null) {
            GetRewardsResponse getUsedRewardsResponse = (GetRewardsResponse) dataResponse.responseData;
            usedRewardsPageKey.put((chainId == null ? RedeemedRewardsDatasource.ALL_CHAINS_REWARD_KEY : chainId), getUsedRewardsResponse.pageKey);

            ArrayList<RedeemedRewardInfo> rewardInfoList = new ArrayList<>(getUsedRewardsResponse.redeemedRewardInfos);
            // An empty page still registers the chain in the map, with an empty list.
            if (rewardInfoList.isEmpty()) {
                addRewardToMapByChain(null, true, chainId == null ? ALL_CHAINS_REWARD_KEY : chainId);
            } else {
                for (RedeemedRewardInfo rewardInfo : rewardInfoList) {
                    addRewardToMapByChain(rewardInfo, true, chainId == null ? ALL_CHAINS_REWARD_KEY : chainId);
                }
            }
            // Runs after the page is merged, so it checks every used reward held for this chain,
            // including those from earlier pages.
            removeUsedRewardsFromUnusedArrayByChain(chainId);
            hasMoreUsedRewardsPages.put((chainId == null ? RedeemedRewardsDatasource.ALL_CHAINS_REWARD_KEY : chainId), getUsedRewardsResponse.pageKey != null);

            HashMap<String, Object> eventArgs = new HashMap<>();
            eventArgs.put(PAGED_REWARDS, rewardInfoList);
            eventArgs.put(TOTAL_NUM_REWARDS, getUsedRewardsResponse.numRewards);
            eventArgs.put(CHAIN_ID_FOR_PAGED_REWARDS, (chainId == null ? RedeemedRewardsDatasource.ALL_CHAINS_REWARD_KEY : chainId));
            notificationCenter.notifyEvent(USED_REWARDS_PAGE_SUCCESS_EVENT, eventArgs);
        } else {
            hasMoreUsedRewardsPages.remove((chainId == null ? RedeemedRewardsDatasource.ALL_CHAINS_REWARD_KEY : chainId));
            HashMap<String, Object> eventArgs = new HashMap<>();
            eventArgs.put(CHAIN_ID_FOR_PAGED_REWARDS, (chainId == null ? RedeemedRewardsDatasource.ALL_CHAINS_REWARD_KEY : chainId));
            notificationCenter.notifyEvent(USED_REWARDS_PAGE_FAIL_EVENT, eventArgs);
        }
    }

    /**
     * Adds the rewards a redemption's answer gave (an e-mailed reward's here, a PayPal cash-out's from its overlay),
     * polling those not yet fulfilled.
     */
    public void addRedeemedRewards(java.util.List<RedeemedRewardInfo> redeemedRewardInfos) {
        for (RedeemedRewardInfo redeemedRewardInfo : redeemedRewardInfos) {
            addRedeemedReward(redeemedRewardInfo);
            if (redeemedRewardInfo.status == 0) {
                pollServerForRedeemedReward(redeemedRewardInfo.entityKey);
            }
        }
    }

    /**
     * A reply that arrives but carries errorMessage counts as a failure and forwards that message;
     * a failed request sends the generic alert string instead. On success the rewards are added
     * through addRedeemedRewards before the success event. That event's arguments use literal keys
     * for the image, share and details URLs.
     */
    private void handleRewardRedeemRequestV2(DataResponse dataResponse) {
        if (dataResponse.success && dataResponse.responseData != null) {
            RewardRedeemResponseV2 rewardRedeemResponseV2 = (RewardRedeemResponseV2)dataResponse.responseData;
            if (rewardRedeemResponseV2.errorMessage != null) {
                HashMap<String, Object> eventArgs = new HashMap<>();
                eventArgs.put(REWARD_ERROR_MESSAGE, rewardRedeemResponseV2.errorMessage);
                notificationCenter.notifyEvent(EMAILED_REWARD_REDEMPTION_FAILURE_EVENT, eventArgs);
            } else {
                if (rewardRedeemResponseV2.redeemedRewardInfos != null) {
                    addRedeemedRewards(rewardRedeemResponseV2.redeemedRewardInfos);
                }

                HashMap<String, Object> eventArgs = new HashMap<>();
                eventArgs.put("reward_image_url", rewardRedeemResponseV2.rewardImageUrl);
                eventArgs.put("share_url", rewardRedeemResponseV2.shareUrl);
                eventArgs.put("reward_details_url", rewardRedeemResponseV2.rewardDetailsUrl);
                notificationCenter.notifyEvent(EMAILED_REWARD_REDEMPTION_SUCCESS_EVENT, eventArgs);
            }
        } else {
            HashMap<String, Object> eventArgs = new HashMap<>();
            eventArgs.put(REWARD_ERROR_MESSAGE, context.getString(R.string.common_alert_generic));
            notificationCenter.notifyEvent(EMAILED_REWARD_REDEMPTION_FAILURE_EVENT, eventArgs);
        }
    }

    /**
     * For each used reward of the chain, removes it from the disk list, decrementing the count and
     * storing the copy from the used list. It then removes the reward from the fetched unused
     * lists of its chains. Example with count 5: a reward both on disk and in the all-chains
     * fetched list drops the count to 4 once; one only in the fetched list also gives 4; one in
     * neither leaves 5.
     */
    private void removeUsedRewardsFromUnusedArrayByChain(String chainId) {
        ArrayList<RedeemedRewardInfo> usedRedeemedRewards = usedRewardsFromFetchByChain.get(chainId == null ? ALL_CHAINS_REWARD_KEY : chainId);
        if (usedRedeemedRewards != null) {
            for (RedeemedRewardInfo usedRedeemedReward : usedRedeemedRewards) {
                boolean usedRedeemedRewardFoundInMainList = false;
                for (RedeemedRewardInfo unusedRedeemedReward : this.unusedRewardsFromDisk) {
                    if (usedRedeemedReward.entityKey.equals(unusedRedeemedReward.entityKey)) {
                        // In this case, we have a used reward in the unused rewards fetched from disk; remove it from the unused array from disk.
                        this.unusedRewardsFromDisk.remove(unusedRedeemedReward);
                        maybeDecrementRewardsCountToDisplay();
                        notificationCenter.notifyEvent(REWARDS_COUNT_TO_DISPLAY_UPDATED_EVENT);

                        // Update offline data store.
                        addRewardToOfflineDataStore(usedRedeemedReward);
                        usedRedeemedRewardFoundInMainList = true;
                        break;
                    }
                }
                // The fetched unused lists are always cleaned; the count drops here only when the
                // reward was not on disk and was in the all-chains list.
                if (removeRewardFromMapForAllSpendableChains(usedRedeemedReward, false) && !usedRedeemedRewardFoundInMainList) {
                    maybeDecrementRewardsCountToDisplay();
                    notificationCenter.notifyEvent(REWARDS_COUNT_TO_DISPLAY_UPDATED_EVENT);
                }
            }
        }
    }

    /**
     * Applies a used-status update that the server accepted to the local reward lists.
     * @param requestMessage The request message used to update the used status of the reward
     */
    private void updateRewardUsedStatus(RewardUpdateUsedStatusRequestV2 requestMessage) {
        // Finds the reward by entity key across all lists; the helper does nothing if no list
        // holds it.
        RedeemedRewardInfo redeemedRewardInfo = this.getRedeemedRewardInfo(requestMessage.rewardEntityKey);

        updateRewardUsedStatusHelper(redeemedRewardInfo, requestMessage.used);
    }

    /**
     * Handles a status change announced by notification, matching on redeemedRewardId rather than
     * entity key. A reward becoming used is looked for in the disk list, then in the all-chains
     * fetched unused list. A reward becoming unused is looked for only in the all-chains fetched
     * used list. Lists for single chains are not searched.
     */
    private void updateRewardUsedStatus(String rewardId, boolean used) {
        RedeemedRewardInfo redeemedRewardInfo = null;
        if (used) {
            for (RedeemedRewardInfo rewardInfo : unusedRewardsFromDisk) {
                if (rewardInfo.redeemedRewardId.equals(rewardId)) {
                    redeemedRewardInfo = rewardInfo;
                    break;
                }
            }
        }
        if (redeemedRewardInfo == null) {
            ArrayList<RedeemedRewardInfo> rewardsFromFetch = used ? unusedRewardsFromFetchByChain.get(ALL_CHAINS_REWARD_KEY) : usedRewardsFromFetchByChain.get(ALL_CHAINS_REWARD_KEY);

            if (rewardsFromFetch != null) {
                for (RedeemedRewardInfo rewardInfo : rewardsFromFetch) {
                    if (rewardInfo.redeemedRewardId.equals(rewardId)) {
                        redeemedRewardInfo = rewardInfo;
                        break;
                    }
                }
            }
        }

        updateRewardUsedStatusHelper(redeemedRewardInfo, used);
    }

    /**
     * Flips used on the object itself, so any list holding that same object sees the new state.
     * Going to used, the reward leaves the disk list and fetched unused lists and joins the used
     * lists of its chains. Going to unused, it leaves the used lists and joins the disk list, not
     * the fetched unused maps. The count moves by one either way; then the success and count
     * events are posted and the reward is persisted.
     */
    private void updateRewardUsedStatusHelper(RedeemedRewardInfo redeemedRewardInfo, boolean used) {
        if (redeemedRewardInfo != null) {
            redeemedRewardInfo.used = used;

            if (used) {
                // Remove the reward from the unused reward list and add it into the appropriate chain reward list.
                for (RedeemedRewardInfo unusedRedeemedReward : this.unusedRewardsFromDisk) {
                    if (redeemedRewardInfo.redeemedRewardId.equals(unusedRedeemedReward.redeemedRewardId)) {
                        this.unusedRewardsFromDisk.remove(unusedRedeemedReward);
                        break;
                    }
                }

                removeRewardFromMapForAllSpendableChains(redeemedRewardInfo, false);
                addRewardToMapForAllSpendableChains(redeemedRewardInfo, true);

                // Decrement the unused counter
                maybeDecrementRewardsCountToDisplay();
            } else {
                removeRewardFromMapForAllSpendableChains(redeemedRewardInfo, true);

                this.unusedRewardsFromDisk.add(redeemedRewardInfo);
                sortRewardsArray(unusedRewardsFromDisk);
                // Increment the unused counter
                maybeIncrementRewardsCountToDisplay();
            }

            HashMap<String, Object> eventArgs = new HashMap<>();
            eventArgs.put(UPDATED_REWARD, redeemedRewardInfo);

            notificationCenter.notifyEvent(REWARD_USED_STATUS_UPDATE_SUCCESS_EVENT, eventArgs);
            notificationCenter.notifyEvent(REWARDS_COUNT_TO_DISPLAY_UPDATED_EVENT);

            // Update offline data store.
            addRewardToOfflineDataStore(redeemedRewardInfo);
        }
    }

    /**
     * Puts the reward under each chain in chainsSpendableAt and under ALL_CHAINS_REWARD_KEY. With
     * chains [c1, c2] it lands in three lists of the chosen map, all holding the same object.
     */
    private void addRewardToMapForAllSpendableChains(RedeemedRewardInfo usedRedeemedReward, boolean used) {
        ArrayList<String> chainsSpendableAt = new ArrayList<>();
        if (usedRedeemedReward.chainsSpendableAt != null && !usedRedeemedReward.chainsSpendableAt.isEmpty()) {
            chainsSpendableAt.addAll(usedRedeemedReward.chainsSpendableAt);
        }
        chainsSpendableAt.add(ALL_CHAINS_REWARD_KEY);

        for (String chainId : chainsSpendableAt) {
            addRewardToMapByChain(usedRedeemedReward, used, chainId);
        }
    }

    /**
     * Creates the chain's list when it is missing, which is how a null reward registers an empty
     * page. An entry with the same redeemedRewardId is replaced rather than duplicated, and the
     * list is re-sorted after each add.
     */
    private void addRewardToMapByChain(RedeemedRewardInfo usedRedeemedReward, boolean used, String chainId) {
        HashMap<String, ArrayList<RedeemedRewardInfo>> mapToUseForUsedStatus = used ? usedRewardsFromFetchByChain : unusedRewardsFromFetchByChain;
        ArrayList<RedeemedRewardInfo> rewardsByChain = null;
        if (mapToUseForUsedStatus.containsKey(chainId)) {
            rewardsByChain = mapToUseForUsedStatus.get(chainId);
        } else {
            rewardsByChain = new ArrayList<>();
            mapToUseForUsedStatus.put(chainId, rewardsByChain);
        }
        // Replace any existing entry for the same reward, then keep the list sorted.
        if (usedRedeemedReward != null) {
            for (RedeemedRewardInfo redeemedRewardInMap : rewardsByChain) {
                if (redeemedRewardInMap.redeemedRewardId.equals(usedRedeemedReward.redeemedRewardId)) {
                    rewardsByChain.remove(redeemedRewardInMap);
                    break;
                }
            }
            rewardsByChain.add(usedRedeemedReward);
            sortRewardsArray(rewardsByChain);
        }
    }

    /**
     * Removes the first entry with a matching redeemedRewardId from each of the reward's chains,
     * plus ALL_CHAINS_REWARD_KEY, in the chosen map. Returns true only when the all-chains list
     * held it; removeUsedRewardsFromUnusedArrayByChain relies on this so one removal moves the
     * count at most once.
     */
    private boolean removeRewardFromMapForAllSpendableChains(RedeemedRewardInfo usedRedeemedReward, boolean used) {
        boolean unusedRewardFoundInAllChains = false;
        HashMap<String, ArrayList<RedeemedRewardInfo>> mapToUseForUsedStatus = used ? usedRewardsFromFetchByChain : unusedRewardsFromFetchByChain;
        ArrayList<String> chainsSpendableAt = new ArrayList<>();
        if (usedRedeemedReward.chainsSpendableAt != null && !usedRedeemedReward.chainsSpendableAt.isEmpty()) {
            chainsSpendableAt.addAll(usedRedeemedReward.chainsSpendableAt);
        }
        chainsSpendableAt.add(ALL_CHAINS_REWARD_KEY);

        for (String chainId : chainsSpendableAt) {
            ArrayList<RedeemedRewardInfo> rewardsByChain = mapToUseForUsedStatus.get(chainId);
            if (rewardsByChain != null) {
                for (RedeemedRewardInfo redeemedRewardInMap : rewardsByChain) {
                    if (redeemedRewardInMap.redeemedRewardId.equals(usedRedeemedReward.redeemedRewardId)) {
                        rewardsByChain.remove(redeemedRewardInMap);
                        if (chainId.equals(ALL_CHAINS_REWARD_KEY)) {
                            unusedRewardFoundInAllChains = true;
                        }
                        break;
                    }
                }
            }
        }
        return unusedRewardFoundInAllChains;
    }

    /**
     * Writes the reward to offline category 2 under its entity key with the fixed
     * TEMP_ENTITY_VERSION. Both used and unused rewards are written, and
     * onOfflineDataEntityReadFromDisk keeps only the unused ones when reading back.
     */
    private void addRewardToOfflineDataStore(RedeemedRewardInfo redeemedRewardInfo) {
        OfflineDataEntity offlineDataEntity = new OfflineDataEntity();
        offlineDataEntity.dataCategory = 2;
        offlineDataEntity.entityKey = redeemedRewardInfo.entityKey;
        offlineDataEntity.entityVersion = TEMP_ENTITY_VERSION;
        offlineDataEntity.rewardInfo = redeemedRewardInfo;
        offlineDataStore.setEntity(offlineDataEntity);
    }

    /**
     * Does a full sort with the descending comparator. Every add to a reward list in this class is
     * followed by this call, so the lists stay newest first.
     */
    private void sortRewardsArray(ArrayList<RedeemedRewardInfo> rewardsArray) {
        Collections.sort(rewardsArray, this.descendingCreationDateComparator);
    }

    //------------------------------------------------------------------------------------------------------------------
    // IReadOfflineDataEntityFromDiskCallback

    @Override
    public void onOfflineDataEntityReadFromDisk(OfflineDataEntity offlineDataEntity) {
        // Used rewards stored on disk are left out of the list but still finish their pending
        // read. A reward with status 0 gets a fetchReward call, which through the poll map keeps
        // at most one request per key at a time.
        if (offlineDataEntity != null){
            if(!offlineDataEntity.rewardInfo.used){
                this.unusedRewardsFromDisk.add(offlineDataEntity.rewardInfo);
                sortRewardsArray(unusedRewardsFromDisk);
            }
            if (offlineDataEntity.rewardInfo.status == 0) {
                this.fetchReward(offlineDataEntity.rewardInfo.entityKey);
            }
            updateUnusedRewardsRequests(offlineDataEntity.entityKey);
        }
    }

    /**
     * A failed read still counts as finished. Otherwise the round could never end, and unused
     * paging and used-status requests would stay blocked.
     */
    @Override
    public void onOfflineDataEntityReadFailed(String entityKey, String dataCategory) {
        updateUnusedRewardsRequests(entityKey);
    }

    private void updateUnusedRewardsRequests(String entityKey) {
        // The pending list is set by fetchUnusedRewardsFromOfflineDataStore. reset() sets it back
        // to null, so a callback from a read round that reset ended is ignored.
        if (this.unusedRewardsPendingReads == null) {
            return;
        }
        this.unusedRewardsPendingReads.remove(entityKey);
        // The last outstanding key ends the round.
        if(this.unusedRewardsPendingReads.size() == 0){
            notifyOfflineRewardsLoaded();
        }
    }

    /**
     * The flag is set before the deferred used-status change is replayed, so the replay takes the
     * sending branch instead of deferring again. The slot is cleared only afterwards.
     */
    private void notifyOfflineRewardsLoaded() {
        this.unusedRewardsLoadedFromDataStore = true;
        notificationCenter.notifyEvent(UNUSED_REWARDS_FROM_OFFLINE_DATA_STORE_UPDATED);
        notificationCenter.notifyEvent(REWARDS_COUNT_TO_DISPLAY_UPDATED_EVENT);
        if (pendingUsedStatusUpdate != null) {
            setRewardUpdateUsedStateRequest(pendingUsedStatusUpdate.entityKey, pendingUsedStatusUpdate.used);
            pendingUsedStatusUpdate = null;
        }
    }

    /**
     * After category 2 syncs, the loaded flag is cleared and the disk list is re-read so it
     * reflects the synced entities. If a read round is still running, the guard in
     * fetchUnusedRewardsFromOfflineDataStore skips the reload.
     */
    @Override
    public void onSyncFinished(int dataCategory, boolean updateServer) {
        if (dataCategory == 2) {
            this.unusedRewardsLoadedFromDataStore = false;
            fetchUnusedRewardsFromOfflineDataStore();
        }
    }

    /**
     * A failed sync changes nothing, and the current list stays as it is.
     */
    @Override
    public void onSyncFailed(int dataCategory) {    }

    //------------------------------------------------------------------------------------------------------------------------
    // INotificationObserver
    @Override
    public void onNotification(String event, HashMap<String, Object> args) {
        // On an account change, everything is cleared and category 2 is synced with trigger 4, so
        // that onSyncFinished loads the new account's rewards.
        if (event.equals("UserAccountIdChangedEvent")) {
            reset();
            syncUnusedRewards(4);
        } else if (event.equals("REWARD_UPDATED_USED_STATUS")) {
            // The used flag must be present, since it is unboxed. The reward is then matched by
            // redeemedRewardId.
            String rewardId = (String)args.get("reward_id");
            Boolean used = (Boolean)args.get("used");

            updateRewardUsedStatus(rewardId, used.booleanValue());
        } else if (event.equals("AppActivityManagerAppBackgroundedEvent")) {
            // Backgrounding drops the server total and the disk list, so the next count or list
            // query reloads from disk. Fetched per-chain lists, page keys and polls are kept.
            rewardsCountToDisplay = -1;
            this.unusedRewardsLoadedFromDataStore = false;
            unusedRewardsFromDisk.clear();
        }
    }

    /**
     * Holds the single deferred used-status change stored in pendingUsedStatusUpdate.
     */
    private static class PendingUsedStatusUpdate {
        private String entityKey;
        private boolean used;
    }
}
