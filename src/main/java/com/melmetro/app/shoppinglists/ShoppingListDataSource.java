/*
 * Keeps the user's shopping lists in memory, mirrors every local edit to the offline data store
 * (category 6), and turns each edit into a server request held in a persistent queue. List creates
 * and list deletes go to two shared string queues, while renames and entry edits go to a per-list
 * ShoppingListRequestQueue keyed by list id. A timer calls createAndFetchAll every
 * REQUEST_INTERVAL_MS to send what is queued, and completedResponse removes finished requests,
 * swaps temporary ids for server ids and may start a deferred sync. A sync asks the offline data
 * store for category 6, whose callbacks lead to onCategoryReadFromDisk rebuilding the in-memory
 * state. Session start and account change notifications drive syncing and the request cycle, and
 * every change is announced through NotificationCenter events.
 */
package com.melmetro.app.shoppinglists;

import android.content.Context;
import android.util.Log;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.CrashlyticsWrapper;
import com.melmetro.app.application.ProfileInfo;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.offline.IOfflineDataCategorySyncCallback;
import com.melmetro.app.offline.IReadOfflineCategoryFromDiskCallback;
import com.melmetro.app.offline.OfflineDataStore;
import com.melmetro.app.queue.SKPersistentQueue;
import com.melmetro.app.queue.ShoppingListRequestQueue;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.fetchers.DataResponse;
import com.melmetro.fetchers.api.APIManager;
import com.melmetro.fetchers.api.IAPICallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import net.toddm.cache.CachePriority;
import net.toddm.comm.CacheBehavior;
import net.toddm.comm.Priority;

import org.json.JSONObject;
import com.melmetro.app.fetchers.api.skapi.OfflineDataEntity;
import com.melmetro.app.fetchers.api.skapi.Quantity;
import com.melmetro.app.fetchers.api.skapi.ShoppingListEntry;

/**
 * Class that handles all shopping list data request and modification for shopping list tab:
 * 1) Syncs data from server into memory and offline data store
 * 2) Handle modification on shopping list (add/remove shopping list, add/remove shopping list entries, ...etc)
 * 3) Sync changes between phone and server
 */
public class ShoppingListDataSource implements IReadOfflineCategoryFromDiskCallback,
        IOfflineDataCategorySyncCallback,
        INotificationObserver,
        IAPICallback {
    /**
     * Besides logging, this string is part of the persistent queue names built in
     * createCommonRequestQueues and the prefix of the uuid given to list delete modifications.
     */
    private final String LOG_TAG = "ShoppingListDataSource";
    /**
     * Lists created on the device get ids with this prefix until the create response supplies a
     * server id; isCanonicalShoppingListId returns false for them, and createAndFetchAll holds
     * back their per-list queues until then.
     */
    public static final String SHOPPING_LIST_ID_PREFIX = "TempListId";
    /**
     * Entries created on the device carry this prefix; deleteShoppingListEntry queues a server
     * delete only for entries whose id does not start with it, since a prefixed entry was never
     * added on the server.
     */
    public static final String ENTRY_ID_PREFIX = "TempEntityId";
    /**
     * Period of the fixed-rate timer started in startRequestCycle; the first run happens
     * immediately because the initial delay is 0.
     */
    public static final int REQUEST_INTERVAL_MS = 5000;
    /**
     * Each event is posted with a params map; list events carry PARAM_SHOPPINGLIST_ID plus
     * PARAM_PREVIOUS_SHOPPINGLIST_ID, entry events carry PARAM_SHOPPINGLIST_ENTRY_ID, and
     * EVENT_RECEIVE_SUGGESTION carries PARAM_SUGGESTION_LIST and PARAM_SUGGESTION_KEYWORD.
     */
    public static final String EVENT_SHOPPINGLIST_READY = "eventShoppingListReady";
    public static final String EVENT_SHOPPINGLIST_START_SYNC = "eventShoppingListStartSync";
    public static final String EVENT_SHOPPINGLIST_CREATED = "eventShoppingListCreated";
    public static final String EVENT_SHOPPINGLIST_CREATED_FINISHED = "eventShoppingListCreatedFinished";
    public static final String EVENT_SHOPPINGLIST_DELETED = "eventShoppingListDeleted";
    public static final String EVENT_SHOPPINGLIST_RENAMED = "eventShoppingListRenamed";
    public static final String EVENT_SHOPPINGLIST_CHANGED = "eventShoppingListChanged"; // for number of entries
    public static final String EVENT_RECEIVE_SUGGESTION = "eventReceiveSuggestion";
    /**
     * Observers match on the string value, which differs from the constant's name; keep that
     * string when renaming the constant.
     */
    public static final String EVENT_SHOPPINGLIST_ENTRY_CHANGED = "eventShoppingListInvalidated";
    public static final String EVENT_SHOPPINGLIST_ENTRY_COMPLETION_TOGGLED = "eventShoppingListEntryCompletionToggled";
    public static final String PARAM_SUGGESTION_LIST = "paramSuggestionList";
    public static final String PARAM_SUGGESTION_KEYWORD = "paramSuggestionKeyword";
    public static final String PARAM_PREVIOUS_SHOPPINGLIST_ID = "paramPreviousShoppingListId";
    public static final String PARAM_SHOPPINGLIST_ID = "paramShoppingListId";
    public static final String PARAM_SHOPPINGLIST_ENTRY_ID = "paramShoppingListEntryId";

    private Context context;
    private AppPreferences appPref;
    private ClientFlagsManager clientFlagsManager;
    private NotificationCenter notificationCenter;
    private OfflineDataStore offlineDataStore;
    /**
     * Assigned only through setApiManagerV2, not in the constructor; every fetch and cancel in
     * this class goes through it, so it has to be set before a session start or account change
     * notification arrives, since both call fetchPopularItems.
     */
    private APIManager apiManager;
    private UserAccount userAccount;
    private ProfileInfo profileInfo;
    private TaxonomyDataSource taxonomyDataSource;

    /**
     * Live, non-deleted list entities in display order; summaries and the default selection read
     * this order. New lists are inserted at index 0, and a disk read sorts it newest-first by
     * createdTimeMs.
     */
    private ArrayList<OfflineDataEntity> entityList = new ArrayList<>();
    /**
     * Index by list id onto the same ShoppingListInfo objects that the entities in entityList
     * hold, so an edit made through an entity is visible here without a second update; both
     * collections must gain and lose lists together.
     */
    private HashMap<String, SKAPI.ShoppingListInfo> shoppingListInfoMap = new HashMap<>();

    // map of <shoppingListId, ShoppingListRequestQueue>
    private HashMap<String, ShoppingListRequestQueue> shoppingListQueueMap = new HashMap<>();

    private TimerTask batchRequestTimerTask;
    private Timer timer;
    /**
     * The batch currently sent to the server. createAndFetchAll starts nothing while it is
     * non-empty, and completedResponse removes each request as it finishes, so a new batch begins
     * only after every request of the previous one has completed or been cancelled.
     */
    private ArrayList<IAPIObject> requestsOnFlying = new ArrayList<>();
    /**
     * Added to the current time in getUniqueNumericString so that two ids made in the same
     * millisecond still differ.
     */
    private AtomicInteger idGenerator = new AtomicInteger(0);

    /**
     * A sync trigger held back because requests were pending; null means no sync is waiting.
     * completedResponse runs it once isRequestExist turns false, syncList resets it to null, and
     * startShoppingList will not read disk while it is set.
     */
    private Integer scheduledSyncTrigger = null;

    /**
     * Both queues hold requests serialized as strings. Items are removed by passing the same
     * string back, so the toString of a request rebuilt from that string has to reproduce it
     * exactly for completedResponse to remove the item.
     */
    private SKPersistentQueue createListRequestQueue;
    private SKPersistentQueue deleteListRequestQueue;

    // suggestions
    private SKAPI.GetShoppingListSuggestionsRequest suggestionsRequest;
    /**
     * At most one popular-items fetch is tracked; fetchPopularItems cancels the previous one
     * before sending a new one.
     */
    private SKAPI.GetPopularItemsListRequest popularItemRequest;
    /**
     * getPopularItemList returns this same list object, and handlePopularItemsResponse refills it
     * in place, so callers holding the reference see later updates.
     */
    private ArrayList<SKAPI.ShoppingListEntrySuggestion> popularItemList = new ArrayList<>();

    /**
     * Builds the shared create and delete queues right away, which reads userAccount's id, so
     * userAccount has to be ready here. Observers are registered only when the shopping lists tab
     * flag is on; without them no sync or request cycle ever starts.
     */
    public ShoppingListDataSource(Context context, AppPreferences appPref, ClientFlagsManager clientFlagsManager,
                           NotificationCenter notificationCenter, OfflineDataStore offlineDataStore,
                           ProfileInfo profileInfo, TaxonomyDataSource taxonomyDataSource, UserAccount userAccount) {
        // save members
        this.context = context;
        this.appPref = appPref;
        this.clientFlagsManager = clientFlagsManager;
        this.notificationCenter = notificationCenter;
        this.offlineDataStore = offlineDataStore;
        this.profileInfo = profileInfo;
        this.taxonomyDataSource = taxonomyDataSource;
        this.userAccount = userAccount;

        // create common places to store offline requests for create/delete
        createCommonRequestQueues();

        // Register for events if Shopping Lists tab is enabled
        if (FeatureFlagHelper.isShoppingListsTabEnabled(clientFlagsManager)) {
            // notification center
            notificationCenter.addObserver(this, "AppActivityManagerSessionStartEvent");
            notificationCenter.addObserver(this, "UserAccountIdChangedEvent");
        }

        // An initial TimerTask; startRequestCycle gives each new Timer its own TimerTask.
        batchRequestTimerTask = new TimerTask() {
            @Override
            public void run() {
                createAndFetchAll();
            }
        };
    }

    /**
     * Must be called before any request is sent, since no fetch or cancel here checks apiManager
     * for null.
     */
    public void setApiManagerV2(APIManager apiManagerV2) {
        this.apiManager = apiManagerV2;
    }

    /**
     * Cancels the suggestion request and every in-flight request, unregisters from notifications
     * and stops the timer. The persistent queues are left as they are, so their pending requests
     * remain stored.
     */
    public void destroy() {
        stopApiRequests();
        // remove from notification center
        notificationCenter.removeObserver(this);

        stopRequestCycle();
    }

    /**
     * Wipes in-memory lists, the category 6 data on disk, every per-list queue, both shared queues
     * and any deferred sync. The timer keeps running; with all queues empty its next
     * createAndFetchAll sends nothing.
     */
    public void clear() {
        stopApiRequests();
        entityList.clear();

        // clear memory objects
        shoppingListInfoMap.clear();

        // clear disk data
        offlineDataStore.clearCategory(6);

        // Iterates over a copy of the keys rather than the key set itself before emptying the map.
        ArrayList<String> shoppingListIds = new ArrayList<>(shoppingListQueueMap.keySet());
        for(String shoppingListId : shoppingListIds) {
            ShoppingListRequestQueue requestQueue = shoppingListQueueMap.get(shoppingListId);
            requestQueue.clear();
        }
        shoppingListQueueMap.clear();

        if (createListRequestQueue != null) createListRequestQueue.clear();
        if (deleteListRequestQueue != null) deleteListRequestQueue.clear();

        scheduledSyncTrigger = null;
    }

    /**
     * Null counts as non-canonical. For example "TempListId1000" gives false, while an id returned
     * by the server without the prefix gives true.
     */
    public static boolean isCanonicalShoppingListId(String id) {
        if (id == null || id.startsWith(SHOPPING_LIST_ID_PREFIX)) return false;
        return true;
    }
    public static boolean isCanonicalEntryId(String entryId) {
        if (entryId == null || entryId.startsWith(ENTRY_ID_PREFIX)) return false;
        return true;
    }
    /***************************** RETURN DATA *****************************/

    public static class ShoppingListSummary {
        public String shoppingListId;
        public String title;
        public int entryCount;
    }

    /**
     * One summary per entity in entityList order, with entryCount taken from the list's entries at
     * the moment of the call.
     */
    public ArrayList<ShoppingListSummary> getShoppingListSummaries() {
        ArrayList<ShoppingListSummary> summaries = new ArrayList<>();

        for(OfflineDataEntity entity : entityList) {
            ShoppingListSummary summary = new ShoppingListSummary();
            summary.shoppingListId = entity.shoppingListInfo.shoppingListId;
            summary.title = entity.shoppingListInfo.name;
            summary.entryCount = entity.shoppingListInfo.entries.size();
            summaries.add(summary);
        }

        return summaries;
    }

    public int getShoppingListCount() {
        return entityList.size();
    }

    /**
     * Returns the stored selection when it names a known list. Otherwise it falls back to the
     * first entity in entityList, or, when there are no lists, creates one titled with the
     * profile's display name, which also queues a create request and posts
     * EVENT_SHOPPINGLIST_CREATED. The fallback is then saved as the selection.
     */
    public SKAPI.ShoppingListInfo getSelectedShoppingList() {
        String defaultShoppingListId = appPref.getSelectedShoppingListId();
        SKAPI.ShoppingListInfo defaultShoppingList = null;

        if (defaultShoppingListId == null || getShoppingList(defaultShoppingListId) == null) {
            if (getShoppingListCount() > 0) {
                defaultShoppingList = entityList.get(0).shoppingListInfo;
            } else {
                String title = context.getString(R.string.shopping_lists_default_title_text,
                        profileInfo.getDisplayName());
                defaultShoppingList = createShoppingList(title);
            }
            if (defaultShoppingList != null) {
                setSelectedShoppingListId(defaultShoppingList.shoppingListId);
            }
        } else {
            defaultShoppingList = getShoppingList(defaultShoppingListId);
        }

        return defaultShoppingList;
    }

    /**
     * Ids not found in shoppingListInfoMap are ignored, so only a list present locally can be
     * selected; a temporary id is accepted while its list exists.
     */
    public void setSelectedShoppingListId(String selectedListId) {
        if (selectedListId != null && getShoppingList(selectedListId) != null) {
            appPref.setSelectedShoppingListId(selectedListId);
        }
    }

    /***************************** OBJECT ACTIONS *****************************/

    public SKAPI.ShoppingListInfo getShoppingList(String shoppingListId) {
        if (shoppingListId == null) return null;

        SKAPI.ShoppingListInfo listInfo = shoppingListInfoMap.get(shoppingListId);

        if (listInfo == null) {
            log(1, shoppingListId);
        }

        return listInfo;
    }

    /**
     * Creates a shopping list with a temporary id, stores it locally and queues the create request.
     * The temporary id is replaced with the server id once the create response arrives.
     */
    public SKAPI.ShoppingListInfo createShoppingList(String title) {
        Log.d(LOG_TAG, "createShoppingList: " + title);
        SKAPI.ShoppingListInfo list = new SKAPI.ShoppingListInfo();
        // The same id becomes the map key, the entity key and the create request's uuid;
        // completedResponse reads the uuid back to find this local list. Example: with
        // getUniqueNumericString returning "1000", the id is "TempListId1000".
        list.shoppingListId = SHOPPING_LIST_ID_PREFIX + getUniqueNumericString();
        list.name = title;
        list.entries = new ArrayList<>();
        list.deleted = false;
        list.createdTimeMs = System.currentTimeMillis();

        shoppingListInfoMap.put(list.shoppingListId, list);

        OfflineDataEntity entity = new OfflineDataEntity();
        entity.entityKey = list.shoppingListId;
        // A fixed version string is stored instead of a version from the server.
        entity.entityVersion = "OFFLINE_DATA_TEMP_ENTITY_VERSION";
        entity.shoppingListInfo = list;
        entity.dataCategory = 6;
        // Inserted at the front so that the newest list comes first, the same order
        // onCategoryReadFromDisk produces when it sorts by createdTimeMs.
        entityList.add(0, entity);
        offlineDataStore.setEntity(entity);

        SKAPI.CreateShoppingListRequest request = new SKAPI.CreateShoppingListRequest();
        request.name = title;
        request.uuid = list.shoppingListId;
        // Queued as a string; deleteShoppingList later finds it by searching the string for the
        // temporary id, and completedResponse removes it after a successful response.
        createListRequestQueue.addToQueue(request.toString());

        // notifyEvent
        notifyEvent(EVENT_SHOPPINGLIST_CREATED, list.shoppingListId);

        return list;
    }

    /**
     * Does nothing when shoppingListInfoMap holds a single list, so at least one list always
     * remains through this method.
     */
    public synchronized void deleteShoppingList(String shoppingListId) {
        Log.d(LOG_TAG, "deleteShoppingList: " + shoppingListId);

        if (shoppingListInfoMap.size() == 1) {
            // no action. do not delete the last list
            return;
        }

        shoppingListInfoMap.remove(shoppingListId);

        OfflineDataEntity entity = getOfflineEntity(shoppingListId);
        if (entity == null) {
            log(1, shoppingListId);
            // Both codes 1 and 3 are logged for a list that has no entity in entityList.
            log(3, shoppingListId);
            return;
        }

        boolean isCanonical = isCanonicalShoppingListId(shoppingListId);

        // A canonical list exists on the server, so a delete modification is queued on the shared
        // delete queue; completedResponse recognizes it as a request with a single modification
        // that has deleteModification set. A temporary list was never created there, so the branch
        // below removes its pending create string and cancels a matching create that is already in
        // flight.
        if (isCanonical) {
            // create delete request
            SKAPI.ShoppingListModification modification = new SKAPI.ShoppingListModification();
            // The uuid is LOG_TAG followed by a unique number, for example
            // "ShoppingListDataSource1000".
            modification.uuid = LOG_TAG + getUniqueNumericString();
            modification.deleteModification = new SKAPI.ShoppingListDeleteModification();
            modification.deleteModification.newDeleteState = true;
            modification.deleteModification.oldDeleteState = false;

            SKAPI.ModifyShoppingListRequest request = new SKAPI.ModifyShoppingListRequest();
            request.shoppingListId = shoppingListId;
            request.modifications = new ArrayList<>();
            request.modifications.add(modification);
            deleteListRequestQueue.addToQueue(request.toString());
        } else {
            // temporary list: drop its queued create request and cancel the one in flight
            ArrayList<Object> createRequests = (ArrayList<Object>) createListRequestQueue.getItems();
            for(Object o : createRequests) {
                if (!(o instanceof String)) continue;

                String requestString = (String)o;
                // Matches by substring of the stored JSON, and only the first match is removed.
                if (requestString.contains(shoppingListId)) {
                    createListRequestQueue.removeItem(requestString);
                    break;
                }
            }
            // The loop stops right after removing an element from requestsOnFlying; continuing a
            // for-each loop over a list that was just changed would throw
            // ConcurrentModificationException.
            for (IAPIObject requestInFlying : requestsOnFlying) {
                if (requestInFlying instanceof SKAPI.CreateShoppingListRequest) {
                    SKAPI.CreateShoppingListRequest createRequest = (SKAPI.CreateShoppingListRequest)requestInFlying;
                    String uuid = createRequest.uuid;
                    if (shoppingListId.equals(uuid)) {
                        apiManager.cancel(requestInFlying, this);
                        requestsOnFlying.remove(requestInFlying);
                        break;
                    }
                }
            }
        }

        // delete the list's request queue
        ShoppingListRequestQueue requestQueue = shoppingListQueueMap.remove(shoppingListId);
        if (requestQueue != null) requestQueue.clearAll();

        // delete from Memory, DB
        entity.shoppingListInfo = null;
        offlineDataStore.setEntity(entity);
        entityList.remove(entity);

        // notifyEvent
        notifyEvent(EVENT_SHOPPINGLIST_DELETED, shoppingListId);
    }

    /**
     * Updates memory and disk first and then queues a name modification holding both the old and
     * the new name. Because the entity and shoppingListInfoMap share one ShoppingListInfo, the map
     * already shows the new name. getRequestQueue creates a queue when none exists.
     */
    public void renameShoppingList(String shoppingListId, String title) {
        OfflineDataEntity entity = getOfflineEntity(shoppingListId);
        if (entity == null) {
            log(1, shoppingListId);
            return;
        }
        String oldTitle = entity.shoppingListInfo.name;
        entity.shoppingListInfo.name = title;
        offlineDataStore.setEntity(entity);

        Log.d(LOG_TAG, "renameShoppingList: " + shoppingListId + "/" + oldTitle + "/" + title);
        SKAPI.ShoppingListModification modification = new SKAPI.ShoppingListModification();
        modification.nameModification = new SKAPI.ShoppingListNameModification();
        modification.nameModification.oldName = oldTitle;
        modification.nameModification.newName = title;

        ShoppingListRequestQueue requestQueue = getRequestQueue(shoppingListId);
        if (requestQueue != null) requestQueue.addToQueue(modification);

        notifyEvent(EVENT_SHOPPINGLIST_RENAMED, shoppingListId);
    }

    /**
     * Linear scan over every list and every entry; returns the id of the first list holding an
     * entry with the same id, or null when none does.
     */
    public String getShoppingListIdFromEntry(ShoppingListEntry shoppingListEntry) {
        for (String shoppingListId :shoppingListInfoMap.keySet()) {
            SKAPI.ShoppingListInfo shoppingListInfo = shoppingListInfoMap.get(shoppingListId);
            for(ShoppingListEntry entry : shoppingListInfo.entries) {
                if(entry.shoppingListEntryId.equals(shoppingListEntry.shoppingListEntryId)) {
                    return shoppingListId;
                }
            }
        }
        return null;
    }

    /**
     * Each suggestion becomes a new entry with a fresh temporary id, quantity 1 and state 1, and
     * gets its own add request, while the disk write and the single EVENT_SHOPPINGLIST_CHANGED
     * happen once after the loop.
     */
    public void addShoppingListSuggestions(String shoppingListId, ArrayList<SKAPI.ShoppingListEntrySuggestion> suggestions) {
        if(shoppingListId == null || suggestions == null || suggestions.isEmpty()) return;

        OfflineDataEntity entity = getOfflineEntity(shoppingListId);
        ShoppingListRequestQueue requestQueue = getRequestQueue(shoppingListId);
        if (entity == null || requestQueue == null) {
            log(1, shoppingListId);
            return;
        }

        Log.d(LOG_TAG, "addShoppingListSuggestions: " + shoppingListId + "/" + suggestions.size());

        for(SKAPI.ShoppingListEntrySuggestion suggestion : suggestions) {
            ShoppingListEntry entryToAdd = convertSuggestionToEntry(suggestion);
            // add to memory and Disk
            entity.shoppingListInfo.entries.add(entryToAdd);

            // queue request
            SKAPI.AddShoppingListEntryRequest request = new SKAPI.AddShoppingListEntryRequest();
            request.shoppingListId = shoppingListId;
            request.entryToAdd = entryToAdd;
            requestQueue.addToQueue(request);
        }
        offlineDataStore.setEntity(entity);

        // notifyEvent
        notifyEvent(EVENT_SHOPPINGLIST_CHANGED, shoppingListId);
    }

    /**
     * Delegates to addShoppingListEntry; the suggestion has to be non-null because its title is
     * read for the log.
     */
    public void addShoppingListSuggestion(String shoppingListId, SKAPI.ShoppingListEntrySuggestion suggestion) {
        Log.d(LOG_TAG, "addShoppingListSuggestion: " + shoppingListId + "/" + suggestion.title);
        addShoppingListEntry(shoppingListId, convertSuggestionToEntry(suggestion));
    }

    /**
     * Fills in any missing id, quantity (1.0) or creation time on the caller's own entry object,
     * which is then stored in the list and referenced by the queued add request.
     */
    public void addShoppingListEntry(String shoppingListId, ShoppingListEntry entry) {
        if(shoppingListId == null || entry == null) return;

        OfflineDataEntity entity = getOfflineEntity(shoppingListId);
        ShoppingListRequestQueue requestQueue = getRequestQueue(shoppingListId);
        if (entity == null || requestQueue == null) {
            log(1, shoppingListId);
            return;
        }

        // A temporary id is given only when none is set, so an entry arriving with an id keeps it;
        // moveShoppingListEntry relies on this by setting a fresh temporary id on its copy first.
        if (entry.shoppingListEntryId == null) entry.shoppingListEntryId = ENTRY_ID_PREFIX + getUniqueNumericString();
        Log.d(LOG_TAG, "addShoppingListSuggestion: " + shoppingListId + "/" + entry.title);
        if (entry.quantity == null) entry.quantity = new Quantity();
        if (entry.quantity.number == null) entry.quantity.number = 1.0;
        if (entry.createdTimeMs == null) entry.createdTimeMs = System.currentTimeMillis();

        // add to memory and Disk
        entity.shoppingListInfo.entries.add(entry);
        offlineDataStore.setEntity(entity);

        // queue request
        SKAPI.AddShoppingListEntryRequest request = new SKAPI.AddShoppingListEntryRequest();
        request.shoppingListId = shoppingListId;
        request.entryToAdd = entry;
        requestQueue.addToQueue(request);

        // notifyEvent
        notifyEvent(EVENT_SHOPPINGLIST_CHANGED, shoppingListId);
    }

    /**
     * Assume it's already ++ or --
     */
    public void updateShoppingListEntryQuantity(String shoppingListId, String shoppingListEntryId,
                                              double newQuantity) {
        // A quantity of 0 returns at once; this method never turns a zero quantity into a delete.
        if(shoppingListId == null || newQuantity == 0) return;
        Log.d(LOG_TAG, "updateShoppingListEntryQuantity: "  + shoppingListId + "/" + shoppingListEntryId + "/" + newQuantity);

        ShoppingListEntry shoppingListEntry = getShoppingListEntry(shoppingListId, shoppingListEntryId);
        ShoppingListRequestQueue requestQueue = getRequestQueue(shoppingListId);
        if (requestQueue == null) {
            log(1, shoppingListId);
            return;
        }
        if (shoppingListEntry == null) {
            log(2, shoppingListEntryId);
            return;
        } else if (shoppingListEntry.quantity.number.doubleValue() == newQuantity) {
            return;
        }
        // The copy is taken before the number changes so that oldQuantity keeps the earlier value;
        // newQuantity points at the entry's own Quantity object.
        Quantity oldQuantity = shoppingListEntry.quantity.cloneObject(false);
        shoppingListEntry.quantity.number = newQuantity;
        offlineDataStore.setEntity(getOfflineEntity(shoppingListId));

        // queue request
        SKAPI.ShoppingListModification modification = new SKAPI.ShoppingListModification();
        modification.entryQuantityModification = new SKAPI.ShoppingListEntryQuantityModification();
        modification.shoppingListEntryId = shoppingListEntryId;
        modification.entryQuantityModification.newQuantity = shoppingListEntry.quantity;
        // The old quantity carries the value the entry had before this update.
        modification.entryQuantityModification.oldQuantity = oldQuantity;
        requestQueue.addToQueue(modification);

        // notifyEvent
        notifyEntryEvent(EVENT_SHOPPINGLIST_ENTRY_CHANGED, shoppingListId, shoppingListEntryId);
    }

    /**
     * Stores state 2 for checked and 1 for unchecked. The old state in the modification is taken
     * as the opposite of the new one, not read from the entry; for example checked=true queues old
     * 1 and new 2.
     */
    public void toggleShoppingListEntryCompletion(String shoppingListId, String shoppingListEntryId, boolean checked) {
        if(shoppingListId == null || shoppingListEntryId == null) return;
        ShoppingListRequestQueue requestQueue = getRequestQueue(shoppingListId);
        OfflineDataEntity entity = getOfflineEntity(shoppingListId);
        ShoppingListEntry shoppingListEntry = getShoppingListEntry(shoppingListId, shoppingListEntryId);
        if (entity == null || requestQueue == null) {
            log(1, shoppingListId);
            return;
        } else if (shoppingListEntry == null) {
            log(2, shoppingListEntryId);
            return;
        }

        Log.d(LOG_TAG, "toggleShoppingListEntryCompletion: " + shoppingListId + "/" + shoppingListEntryId + "/" + checked);
        // change state in memory and DB (2: completed, 1: not completed)
        shoppingListEntry.state = checked ? 2 : 1;
        offlineDataStore.setEntity(entity);

        // queue request
        SKAPI.ShoppingListModification modification = new SKAPI.ShoppingListModification();
        modification.shoppingListEntryId = shoppingListEntryId;
        modification.entryStateModification = new SKAPI.ShoppingListEntryStateModification();
        modification.entryStateModification.oldState = checked?1:2;
        modification.entryStateModification.newState = checked?2:1;
        requestQueue.addToQueue(modification);

        // notifyEvent
        notifyEntryEvent(EVENT_SHOPPINGLIST_ENTRY_COMPLETION_TOGGLED, shoppingListId, shoppingListEntryId);
    }

    /**
     * A null title or a title equal to the current one changes nothing and queues nothing.
     */
    public void updateShoppingListEntryTitle(String shoppingListId, String shoppingListEntryId,
                                             String title) {
        if(shoppingListId == null || shoppingListEntryId == null || title == null) return;

        ShoppingListRequestQueue requestQueue = getRequestQueue(shoppingListId);
        OfflineDataEntity entity = getOfflineEntity(shoppingListId);
        ShoppingListEntry shoppingListEntry = getShoppingListEntry(shoppingListId, shoppingListEntryId);
        if (entity == null || requestQueue == null) {
            log(1, shoppingListId);
            return;
        } else if (shoppingListEntry == null) {
            log(2, shoppingListEntryId);
            return;
        } else if (title.equals(shoppingListEntry.title)) {
            // no change
            return;
        }

        // queue request
        SKAPI.ShoppingListModification modification = new SKAPI.ShoppingListModification();
        modification.shoppingListEntryId = shoppingListEntryId;
        modification.entryTitleModification = new SKAPI.ShoppingListEntryTitleModification();
        modification.entryTitleModification.oldTitle = shoppingListEntry.title;
        modification.entryTitleModification.newTitle = title;
        requestQueue.addToQueue(modification);

        // update memory and DB
        shoppingListEntry.title = title;
        offlineDataStore.setEntity(entity);

        // notifyEvent
        notifyEntryEvent(EVENT_SHOPPINGLIST_ENTRY_CHANGED, shoppingListId, shoppingListEntryId);
        Log.d(LOG_TAG, "updateShoppingListEntryTitle: " + shoppingListId + "/" + shoppingListEntryId + "/" + title);
    }

    /**
     * The entry is copied before deletion, because deleteShoppingListEntry removes it from the
     * source list. The server sees a delete on the source list, sent only when the entry id is
     * canonical, and an add of the copy on the target. addShoppingListEntry posts its own change
     * event for the target; the last event carries the target as list id and the source as
     * previous id.
     */
    public void moveShoppingListEntry(String fromListId, String toListId, String entryId) {
        if(fromListId == null ||
                toListId == null ||
                entryId == null ||
                fromListId.equals(toListId)) return;
        Log.d(LOG_TAG, "moveShoppingListEntry: " + fromListId + "/" + toListId + "/" + entryId);

        ShoppingListEntry entry = getShoppingListEntry(fromListId, entryId);
        if (entry == null) {
            log(2, entryId);
            return;
        }
        ShoppingListEntry clonedEntry = entry.cloneObject(false);

        // the copy gets a new temporary id
        clonedEntry.shoppingListEntryId = ENTRY_ID_PREFIX + getUniqueNumericString();

        // delete entry from the origin list
        deleteShoppingListEntry(fromListId, entryId);

        // add the copy to the target list
        addShoppingListEntry(toListId, clonedEntry);
        notifyEvent(EVENT_SHOPPINGLIST_CHANGED, toListId, fromListId);
    }

    /**
     * Removes the entry from memory and disk, cancels an add request for it that is already in
     * flight, and drops every queued request that refers to it. Only a canonical entry then gets a
     * delete modification queued; a temporary one never reached the server.
     */
    public synchronized void deleteShoppingListEntry(String shoppingListId, String shoppingListEntryId) {
        if(shoppingListId == null || shoppingListEntryId == null) return;
        OfflineDataEntity entity = getOfflineEntity(shoppingListId);
        ShoppingListEntry shoppingListEntry = getShoppingListEntry(shoppingListId, shoppingListEntryId);
        ShoppingListRequestQueue requestQueue = getRequestQueue(shoppingListId);
        if (entity == null || requestQueue == null) {
            log(1, shoppingListId);
            return;
        } else if (shoppingListEntry == null) {
            log(2, shoppingListEntryId);
            return;
        }

        Log.d(LOG_TAG, "deleteShoppingListEntry: " + shoppingListId + "/" + shoppingListEntryId);

        entity.shoppingListInfo.entries.remove(shoppingListEntry);
        offlineDataStore.setEntity(entity);

        // If entry not been added to server yet, then remove request in flying
        for (IAPIObject requestInFlying : requestsOnFlying) {
            if (requestInFlying instanceof SKAPI.AddShoppingListEntryRequest) {
                SKAPI.AddShoppingListEntryRequest addRequest = (SKAPI.AddShoppingListEntryRequest)requestInFlying;
                if (addRequest.entryToAdd != null) {
                    String entryId = addRequest.entryToAdd.shoppingListEntryId;
                    if (shoppingListEntryId.equals(entryId)) {
                        apiManager.cancel(requestInFlying, this);
                        requestsOnFlying.remove(requestInFlying);
                        break;
                    }
                }
            }
        }

        // notifyEvent
        notifyEvent(EVENT_SHOPPINGLIST_CHANGED, shoppingListId);

        // remove all requests in queue
        requestQueue.removeRequestsWithEntryId(shoppingListEntry.shoppingListEntryId);

        // if this is a valid id, then update queue
        if(isCanonicalEntryId(shoppingListEntryId)) {
            SKAPI.ShoppingListModification modification = new SKAPI.ShoppingListModification();
            modification.entryDeleteModification = new SKAPI.ShoppingListEntryDeleteModification();
            modification.shoppingListEntryId = shoppingListEntry.shoppingListEntryId;
            modification.entryDeleteModification.oldDeleteState = false;
            modification.entryDeleteModification.newDeleteState = true;
            requestQueue.addToQueue(modification);
        } else {
            // remove the queue if it has no more work
            maybeRemoveRequestQueue(shoppingListId);
        }
    }

    /**
     * Returns the first entry with this product family id, or null when the list or a matching
     * entry is not found.
     */
    public ShoppingListEntry getShoppingListEntryWithProductFamilyId(String shoppingListId, String familyId) {
        if (shoppingListId == null || familyId == null) return null;

        SKAPI.ShoppingListInfo info = shoppingListInfoMap.get(shoppingListId);

        if (info == null) return null;

        for(ShoppingListEntry entry : info.entries) {
            if(familyId.equals(entry.productFamilyId)) {
                return entry;
            }
        }

        return null;
    }

    /**
     * Same as the family lookup, matching productId instead.
     */
    public ShoppingListEntry getShoppingListEntryWithProductId(String shoppingListId, String productId) {
        if (shoppingListId == null || productId == null) return null;

        SKAPI.ShoppingListInfo info = shoppingListInfoMap.get(shoppingListId);

        if (info == null) return null;

        for(ShoppingListEntry entry : info.entries) {
            if(productId.equals(entry.productId)) {
                return entry;
            }
        }

        return null;
    }

    /***************************** OPERATION & HELPER *****************************/


    public void getSuggestionsForList(String shoppingListId, String keyword) {
        if (suggestionsRequest != null) {
            apiManager.cancel(suggestionsRequest, this);
            suggestionsRequest = null;
        }
        suggestionsRequest = new SKAPI.GetShoppingListSuggestionsRequest();
        suggestionsRequest.shoppingListId = shoppingListId;
        suggestionsRequest.searchString = keyword;
        apiManager.fetch(suggestionsRequest,  this, true, Priority.StartingPriority.MEDIUM, CachePriority.NORMAL, CacheBehavior.NORMAL);
    }

    public ArrayList<SKAPI.ShoppingListEntrySuggestion> getPopularItemList() {
        return popularItemList;
    }

    /**
     * Fetched without a list id; as with suggestions, the request is kept outside
     * requestsOnFlying.
     */
    private void fetchPopularItems() {
        if (popularItemRequest != null) {
            apiManager.cancel(popularItemRequest, this);
            popularItemRequest = null;
        }
        popularItemRequest = new SKAPI.GetPopularItemsListRequest();
        popularItemRequest.shoppingListId = null;
        apiManager.fetch(popularItemRequest,  this, true, Priority.StartingPriority.MEDIUM, CachePriority.NORMAL, CacheBehavior.NORMAL);
    }

    private void handlePopularItemsResponse(SKAPI.GetPopularItemsListResponse response) {
        if (response == null) return;

        // An empty or missing item list in the response keeps the items already held instead of
        // clearing them.
        if (response.popularItems != null && response.popularItems.size() > 0) {
            popularItemList.clear();
            popularItemList.addAll(response.popularItems);
        }

        if (response.taxonomyNodes != null && response.taxonomyNodes.size() > 0) {
            taxonomyDataSource.addTaxonomyNodes(response.taxonomyNodes);
        }
    }

    /**
     * Time plus counter: at time 1000 with counter 0 the result is "1000", a second call in the
     * same millisecond gives "1001", and a call at 1001 with counter 2 gives "1003". Values keep
     * rising within one instance as long as the clock does not go back.
     */
    public String getUniqueNumericString() {
        return "" + (System.currentTimeMillis() + idGenerator.getAndIncrement());
    }

    /**
     * Searches the entity in entityList rather than shoppingListInfoMap, and returns null for an
     * unknown list or entry.
     */
    public ShoppingListEntry getShoppingListEntry(String shoppingListId,
                                                        String shoppingListEntryId) {
        if (shoppingListId == null || shoppingListEntryId == null) return null;

        ShoppingListEntry entry = null;
        OfflineDataEntity entity = getOfflineEntity(shoppingListId);

        if (entity == null) return null;

        for(ShoppingListEntry _entry : entity.shoppingListInfo.entries) {
            if(_entry.shoppingListEntryId.equals(shoppingListEntryId)) {
                entry = _entry;
                break;
            }
        }

        return entry;
    }

    /**
     * Linear scan of entityList by key, where keys equal list ids; returns null when no entity
     * matches.
     */
    private OfflineDataEntity getOfflineEntity(String entityKey) {
        OfflineDataEntity entityValue = null;
        for (OfflineDataEntity _entity : entityList) {
            if (_entity.entityKey.equals(entityKey)) {
                entityValue = _entity;
                break;
            }
        }
        return entityValue;
    }

    /**
     * True when anything is in flight or any queue still holds items. It decides whether a sync
     * may start now or has to wait in scheduledSyncTrigger.
     */
    private synchronized boolean isRequestExist() {
        if (!requestsOnFlying.isEmpty()) return true;
        if (createListRequestQueue.hasItems()) return true;
        if (deleteListRequestQueue.hasItems()) return true;
        for (String shoppingListId : shoppingListQueueMap.keySet()) {
            ShoppingListRequestQueue requestQueue = shoppingListQueueMap.get(shoppingListId);
            if (requestQueue.hasItems()) return true;
        }
        return false;
    }

    /**
     * The names contain the user id, for example "<userId>_ShoppingListDataSource_create", so each
     * account keeps its own stored create and delete queues.
     */
    private void createCommonRequestQueues() {
        createListRequestQueue = new SKPersistentQueue(context, userAccount.getUserId()+"_"+LOG_TAG + "_create", SKPersistentQueue.PersistentQueueType.QUEUE_TYPE_STRING);
        deleteListRequestQueue = new SKPersistentQueue(context, userAccount.getUserId()+"_"+LOG_TAG+ "_delete", SKPersistentQueue.PersistentQueueType.QUEUE_TYPE_STRING);
    }

    /**
     * Leaves both fields null, so createCommonRequestQueues has to follow before anything else
     * uses the queues, as the account change handler does.
     */
    private void destroyCommonRequestQueues() {
        if (createListRequestQueue != null) {
            createListRequestQueue.clearAll();
            createListRequestQueue = null;
        }

        if (deleteListRequestQueue != null) {
            deleteListRequestQueue.clearAll();
            deleteListRequestQueue = null;
        }
    }

    /**
     * Builds a new unchecked entry with a fresh temporary id, quantity 1 and the current time,
     * copying the title, keywordId and taxonomyNodeId from the suggestion.
     */
    private ShoppingListEntry convertSuggestionToEntry(SKAPI.ShoppingListEntrySuggestion suggestion) {
        ShoppingListEntry entryToAdd  = new ShoppingListEntry();
        entryToAdd.shoppingListEntryId = ENTRY_ID_PREFIX + getUniqueNumericString();
        entryToAdd.state = 1;
        entryToAdd.title = suggestion.title;
        entryToAdd.quantity = new Quantity();
        entryToAdd.quantity.number = 1.0;
        entryToAdd.createdTimeMs = System.currentTimeMillis();
        entryToAdd.keywordId = suggestion.keywordId;
        entryToAdd.taxonomyNodeId = suggestion.taxonomyNodeId;
        return entryToAdd ;
    }

    /**
     * Cancels the suggestion request and the whole in-flight batch; popularItemRequest is not
     * cancelled here.
     */
    private synchronized void stopApiRequests() {
        if (suggestionsRequest != null) {
            apiManager.cancel(suggestionsRequest, this);
            suggestionsRequest = null;
        }

        if (requestsOnFlying.size() > 0) {
            for (IAPIObject request : requestsOnFlying) {
                apiManager.cancel(request, this);
            }
            requestsOnFlying.clear();
        }
    }

    /**
     * Creates and registers a queue for any id not yet in the map, so even a lookup leaves a queue
     * behind; callers never receive null from it.
     */
    private ShoppingListRequestQueue getRequestQueue(String shoppingListId) {
        ShoppingListRequestQueue queue;
        if (shoppingListQueueMap.containsKey(shoppingListId)) {
            queue = shoppingListQueueMap.get(shoppingListId);
        }  else {
            queue = new ShoppingListRequestQueue(context, userAccount.getUserId(), shoppingListId);
            shoppingListQueueMap.put(shoppingListId, queue);
        }
        return queue;
    }

    /**
     * Reads the queue already registered for this id, and when it holds nothing, unregisters it
     * and calls clearAll on it.
     */
    private void maybeRemoveRequestQueue(String shoppingListId) {
        ShoppingListRequestQueue requestQueue = shoppingListQueueMap.get(shoppingListId);

        if (requestQueue.size() == 0) {
            shoppingListQueueMap.remove(shoppingListId);
            requestQueue.clearAll();
        }
    }

    /**
     * Sends the method name found at index 3 of the current stack trace, the error code and the id
     * to the crash log. In this class code 1 is used when a list is not found, 2 when an entry is
     * not found, and 3 together with 1 in deleteShoppingList.
     */
    private void log(int errorCode, String id) {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        if (elements.length > 3) {
            StringBuilder sb = new StringBuilder();
            sb.append("method").append(":").append(elements[3].getMethodName()).append("/");
            sb.append("errorCode").append(":").append(errorCode).append("/");
            sb.append("id").append(":").append(id);
            CrashlyticsWrapper.getInstance().log(getClass().getSimpleName(), sb.toString());
        }
    }

    /***************************** Event notification *****************************/

    private void notifyEvent(String event, String shoppingListId) {
        notifyEvent(event, shoppingListId, null);
    }

    /**
     * Both keys are always put, so observers may find a null previous id.
     */
    private void notifyEvent(String event, String shoppingListId, String oldShoppingListId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(PARAM_SHOPPINGLIST_ID, shoppingListId);
        params.put(PARAM_PREVIOUS_SHOPPINGLIST_ID, oldShoppingListId);
        notificationCenter.notifyEvent(event, params);
    }

    private void notifyEntryEvent(String event, String shoppingListId, String shoppingListEntryId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(PARAM_SHOPPINGLIST_ID, shoppingListId);
        params.put(PARAM_SHOPPINGLIST_ENTRY_ID, shoppingListEntryId);
        notificationCenter.notifyEvent(event, params);
    }

    /**
     * A new Timer and a new TimerTask are made every time, because a java.util.Timer cannot be
     * reused after cancel and a TimerTask cannot be scheduled twice. createAndFetchAll then runs
     * on the timer's thread at once and every 5000 ms after that.
     */
    private void startRequestCycle() {
        stopRequestCycle();
        timer = new Timer();
        batchRequestTimerTask = new TimerTask() {
            @Override
            public void run() {
                createAndFetchAll();
            }
        };
        timer.scheduleAtFixedRate(batchRequestTimerTask, 0, REQUEST_INTERVAL_MS);
    }

    /**
     * Cancelling the timer also stops its task; timer is set to null so that startRequestCycle can
     * create a fresh one.
     */
    private void stopRequestCycle() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Clears the deferred trigger first, so a sync already started is not run a second time from
     * completedResponse, then asks the offline store to sync category 6 with this object as
     * callback.
     */
    private void syncList(Integer trigger) {
        Log.d(LOG_TAG, "syncList " + trigger); // 1: session start, 4: account change, 6: after a modify response
        scheduledSyncTrigger = null;
        // notifyEvent
        notifyEvent(EVENT_SHOPPINGLIST_START_SYNC, null);

        // Do data pulling & syncing
        ArrayList<Integer> categories = new ArrayList<>();
        categories.add(6);
        offlineDataStore.syncOfflineDataCategories(categories, this, trigger);
    }

    /***************************** Offline Data Store Callbacks *****************************/

    @Override
    public void onSyncFinished(int category, boolean success) {
        Log.d(LOG_TAG, "onSyncFinished " + category + "/" + success);
        if (category != 6) {
            return;
        }

        if (success) {
            startShoppingList();
        }
    }

    @Override
    public void onSyncFailed(int category) {
        Log.d(LOG_TAG, "onSyncFailed " + category);
        if (category != 6) {
            return;
        }

        startShoppingList();
    }

    /**
     * Skipped while a deferred sync is waiting, since a fresh sync will follow. When the store has
     * no keys for the category, READY is posted without touching the in-memory state.
     */
    private void startShoppingList() {
        // read data only when no sync is pending
        if (scheduledSyncTrigger == null) {
            if (offlineDataStore.getEntityKeysForDataCategory(6) == null) {
                notifyEvent(EVENT_SHOPPINGLIST_READY, null);
            } else {
                offlineDataStore.getEntitiesForOfflineDataCategory(
                        6, this);
            }
        }
    }

    @Override
    public void onCategoryReadFromDisk(int category, final ArrayList<OfflineDataEntity> entities) {
        if (category != 6) {
            return;
        }

        // clear entityList and shoppingListInfoMap and queue map
        entityList.clear();
        shoppingListInfoMap.clear();
        shoppingListQueueMap.clear();
        for (OfflineDataEntity entity : entities) {
            // Filter those entity (category array) without ShoppingListInfo
            if (entity.shoppingListInfo == null) {
                continue;
            }
            // Filter delete shopping list
            if (entity.shoppingListInfo.deleted != null && entity.shoppingListInfo.deleted == true) {
                continue;
            }
            // restore queues
            if (ShoppingListRequestQueue.isQueueExists(context, userAccount.getUserId(), entity.entityKey)) {
                ShoppingListRequestQueue requestQueue = new ShoppingListRequestQueue(context, userAccount.getUserId(), entity.entityKey);
                requestQueue.updateShoppingListVersion(entity.entityVersion);
                shoppingListQueueMap.put(entity.entityKey, requestQueue);
            }
            // add un-deleted entity
            shoppingListInfoMap.put(entity.entityKey, entity.shoppingListInfo);
            entityList.add(entity);
        }

        // sort by created time
        Collections.sort(entityList, new Comparator<OfflineDataEntity>() {
            @Override
            public int compare(OfflineDataEntity lhs, OfflineDataEntity rhs) {
                if (lhs.shoppingListInfo.createdTimeMs == null && rhs.shoppingListInfo.createdTimeMs == null) {
                    return 0;
                } else if (lhs.shoppingListInfo.createdTimeMs == null) {
                    return 1;
                } else if (rhs.shoppingListInfo.createdTimeMs == null) {
                    return -1;
                } else if (lhs.shoppingListInfo.createdTimeMs < rhs.shoppingListInfo.createdTimeMs) {
                    return 1;
                } else {
                    // expect these two are not equal in most cases
                    return lhs.shoppingListInfo.createdTimeMs.equals(rhs.shoppingListInfo.createdTimeMs) ? 0 : -1;
                }
            }
        });

        // sort entries by created time, then by taxonomyNodeId
        for (OfflineDataEntity entity : entities) {
            if (entity.shoppingListInfo != null && entity.shoppingListInfo.entries != null) {
                Collections.sort(entity.shoppingListInfo.entries,
                        new Comparator<ShoppingListEntry>() {
                            @Override
                            public int compare(ShoppingListEntry lhs, ShoppingListEntry rhs) {
                                if (lhs.createdTimeMs != null && rhs.createdTimeMs != null) {
                                    return lhs.createdTimeMs.compareTo(rhs.createdTimeMs);
                                } else if (lhs.createdTimeMs != null) {
                                    return 1;
                                } else if (rhs.createdTimeMs != null) {
                                    return -1;
                                } else {
                                    return lhs.taxonomyNodeId.compareTo(rhs.taxonomyNodeId);
                                }
                            }
                        });
            }
        }

        // set default list if not set
        String selectedShoppingListId = appPref.getSelectedShoppingListId();
        if (!entityList.isEmpty() && (
                selectedShoppingListId == null ||
                getShoppingList(selectedShoppingListId) == null)) {
            long lastModifiedTimeMs = Long.MIN_VALUE;
            int defaultListIndex = 0;
            for (int i = 0; i < entityList.size(); i++) {
                OfflineDataEntity entity = entityList.get(i);
                SKAPI.ShoppingListInfo shoppingList = entity.shoppingListInfo;
                if (shoppingList != null &&
                        shoppingList.modifiedTimeMs != null &&
                        shoppingList.modifiedTimeMs > lastModifiedTimeMs) {
                    lastModifiedTimeMs = shoppingList.modifiedTimeMs;
                    defaultListIndex = i;
                }
            }
            setSelectedShoppingListId(entityList.get(defaultListIndex).shoppingListInfo.shoppingListId);
        }

        // finish
        notifyEvent(EVENT_SHOPPINGLIST_READY, null);

        Log.d(LOG_TAG, "onCategoryReadFromDisk " + category + "/" + entities.size() + "/" +  shoppingListInfoMap.size());
    }

    /***************************** Notification Center *****************************/

    @Override
    public void onNotification(String eventName, HashMap<String, Object> eventParam) {
        Log.d(LOG_TAG, "onEvent: " + eventName);
        switch(eventName) {
            case "AppActivityManagerSessionStartEvent":
                // With real API calls on, a session start syncs now, or defers trigger 1 while
                // requests are still pending, and then starts the timer. With them off, a
                // successful sync is simulated so that local data is read. Popular items are
                // fetched in both cases.
                if (FeatureFlagHelper.isShoppingListRealApiCallEnabled(clientFlagsManager)) {
                    if (isRequestExist()) {
                        scheduledSyncTrigger = 1;
                    } else {
                        // pull lists from server
                        syncList(1);
                    }
                    // start request cycle
                    startRequestCycle();
                } else {
                    onSyncFinished(6, true);
                }

                fetchPopularItems();
                break;
            // The order matters: the old account's queues are cleared and replaced by queues named
            // with the new user id before clear() wipes memory, disk and those new queues. The
            // lists of the new account are then synced with trigger 4 and the timer is restarted.
            case "UserAccountIdChangedEvent":
                // reset selected list id
                appPref.setSelectedShoppingListId(null);

                // create new queues
                destroyCommonRequestQueues();
                createCommonRequestQueues();

                // clear memory and disk
                this.clear();

                // fetch popular items
                fetchPopularItems();

                // pull the lists of the new account
                if (FeatureFlagHelper.isShoppingListRealApiCallEnabled(clientFlagsManager)) {
                    syncList(4);

                    stopRequestCycle();
                    startRequestCycle();
                } else {
                    onSyncFinished(6, true);
                }
                break;
        }
    }

    /***************************** Batch APIs *****************************/

    private synchronized void createAndFetchAll() {
        Log.d(LOG_TAG, "createAndFetchAll: " + requestsOnFlying.size());
        if (requestsOnFlying.size() > 0) return;

        // create list requests
        ArrayList<Object> createRequests = (ArrayList<Object>) createListRequestQueue.getItems();
        for(Object createRequestString : createRequests) {
            // A string that does not parse is dropped from the queue so that it is not tried again
            // in every cycle.
            if (createRequestString instanceof String) {
                try {
                    JSONObject jsonObject = new JSONObject((String) createRequestString);
                    SKAPI.CreateShoppingListRequest request = new SKAPI.CreateShoppingListRequest();
                    request.populateUsingJSONObject(jsonObject);
                    requestsOnFlying.add(request);
                } catch (Exception e) {
                    // parsing unhandled string
                    createListRequestQueue.removeItem((String) createRequestString);
                    continue;
                }
            }
        }

        // modify lists requests
        for (String shoppingListId : shoppingListQueueMap.keySet()) {
            // Queues of temporary lists wait, because their requests need a server list id; they
            // become eligible once the create response has moved the queue to the server id.
            if (shoppingListId == null || !isCanonicalShoppingListId(shoppingListId)) {
                continue;
            }

            ShoppingListRequestQueue requestQueue = shoppingListQueueMap.get(shoppingListId);
            if (requestQueue != null) {
                requestsOnFlying.addAll(requestQueue.getCanonicalRequests());
            } else {
                Log.d(LOG_TAG, "queue not found!!: " + shoppingListId);
            }
        }

        // delete list requests
        ArrayList<Object> deleteRequests = (ArrayList<Object>) deleteListRequestQueue.getItems();
        for(Object deleteRequestString : deleteRequests) {
            if (deleteRequestString instanceof String) {
                try {
                    JSONObject jsonObject = new JSONObject((String) deleteRequestString);
                    SKAPI.ModifyShoppingListRequest request = new SKAPI.ModifyShoppingListRequest();
                    request.populateUsingJSONObject(jsonObject);
                    requestsOnFlying.add(request);
                } catch (Exception e) {
                    // parsing unhandled string
                    deleteListRequestQueue.removeItem((String) deleteRequestString);
                    continue;
                }
            }
        }

        // The whole batch goes out with DO_NOT_CACHE so that every call reaches the server.
        for (IAPIObject request : requestsOnFlying) {
            apiManager.fetch(request, ShoppingListDataSource.this, true, Priority.StartingPriority.MEDIUM, CachePriority.LOW, CacheBehavior.DO_NOT_CACHE);
        }
        Log.d(LOG_TAG, "createAndFetchAll startFetching: " + requestsOnFlying.size());
    }

    /***************************** API Callbacks *****************************/

    @Override
    public void receivedResponse(IAPIObject request, DataResponse response) {
        // no need to handle this
    }

    @Override
    public synchronized void completedResponse(IAPIObject request, DataResponse response) {
        if (request.equals(suggestionsRequest) || request.equals(popularItemRequest) || requestsOnFlying.contains(request)) {
            requestsOnFlying.remove(request);
        }
        else {
            Log.d(LOG_TAG, "invalid request: " + request);
            return;
        }
        Log.d(LOG_TAG, "completedResponse: " + requestsOnFlying.size());

        // handle suggestion request / response
        if (request.equals(suggestionsRequest)) {
            SKAPI.GetShoppingListSuggestionsResponse suggestionsResponse =
                    (SKAPI.GetShoppingListSuggestionsResponse) response.responseData;
            // save the keyword, then set it null before notifying UI, which may want to do new search
            // immediately
            String keyword = suggestionsRequest.searchString;
            suggestionsRequest = null;

            if (suggestionsResponse != null && suggestionsResponse.taxonomyNodes != null) {
                taxonomyDataSource.addTaxonomyNodes(suggestionsResponse.taxonomyNodes);
            }

            HashMap<String, Object> param = new HashMap<>();
            param.put(PARAM_SUGGESTION_LIST, suggestionsResponse != null ? suggestionsResponse.suggestions : null);
            param.put(PARAM_SUGGESTION_KEYWORD, keyword);
            notificationCenter.notifyEvent(EVENT_RECEIVE_SUGGESTION, param);
        }
        // handle popular items request /response
        else if (request.equals(popularItemRequest) && response.success) {
            SKAPI.GetPopularItemsListResponse popularItemsListResponse = (SKAPI.GetPopularItemsListResponse)response.responseData;
            Log.d(LOG_TAG, "get popular items: " + popularItemsListResponse.popularItems);
            popularItemRequest = null;
            handlePopularItemsResponse(popularItemsListResponse);
        }
        // handle queue operations
        else if (request instanceof SKAPI.CreateShoppingListRequest) {
            if (!response.success) return;

            SKAPI.CreateShoppingListResponse createResponse = (SKAPI.CreateShoppingListResponse)response.responseData;
            String listId = createResponse.shoppingListId;
            String _listId = ((SKAPI.CreateShoppingListRequest)request).uuid;
            Log.d(LOG_TAG, "CreateShoppingListResponse: " + _listId + "/" +  listId);
            // remove create list request queue
            createListRequestQueue.removeItem(request.toString());

            // Without a server id the temporary list is removed locally through
            // deleteShoppingList.
            if (listId == null) {
                // no canonical id returned, drop the temporary list
                deleteShoppingList(_listId);
            } else {
                OfflineDataEntity entity = getOfflineEntity(_listId);
                shoppingListInfoMap.remove(_listId);
                if (entity != null) {
                    // The old entity is marked deleted and written so that a later disk read drops
                    // it, while the copy keyed by the server id replaces it at the same index,
                    // keeping the list's position in entityList.
                    OfflineDataEntity clonedEntity = entity.cloneObject(false);
                    // replace shopping list id
                    clonedEntity.entityKey = listId;
                    clonedEntity.shoppingListInfo.shoppingListId = listId;

                    // mark entity as deleted
                    entity.shoppingListInfo.deleted = true;
                    // update DB
                    offlineDataStore.setEntity(entity);
                    offlineDataStore.setEntity(clonedEntity);

                    // update entity list
                    int entityIndex = entityList.indexOf(entity);
                    entityList.remove(entityIndex);
                    entityList.add(entityIndex, clonedEntity);
                    shoppingListInfoMap.put(listId, clonedEntity.shoppingListInfo);
                }

                // Moves the list's pending edits under the server id; createAndFetchAll will send
                // them from its next cycle on.
                ShoppingListRequestQueue requestQueue = shoppingListQueueMap.remove(_listId);
                if (requestQueue != null) {
                    shoppingListQueueMap.put(listId, requestQueue);
                    requestQueue.updateShoppingListId(listId);
                }

                // Keeps the selection pointing at the same list after its id changes.
                String selectedShoppingListId = appPref.getSelectedShoppingListId();
                if (selectedShoppingListId != null && selectedShoppingListId.equals(_listId)) {
                    appPref.setSelectedShoppingListId(listId);
                }

                // Observers receive the server id as list id and the temporary id as previous id.
                notifyEvent(EVENT_SHOPPINGLIST_CREATED_FINISHED, listId, _listId);
            }
        } else if (request instanceof SKAPI.AddShoppingListEntryRequest) {
            if (!response.success) return;

            SKAPI.AddShoppingListEntryRequest addRequest = (SKAPI.AddShoppingListEntryRequest)request;
            SKAPI.AddShoppingListEntryResponse addResponse = (SKAPI.AddShoppingListEntryResponse)response.responseData;

            // On success the add request leaves the queue, and later edits that still refer to the
            // temporary entry id are rewritten to the id returned by the server. When no id comes
            // back, the entry is deleted locally.
            if (addResponse.addedEntry != null && addResponse.addedEntry.shoppingListEntryId != null) {
                ShoppingListRequestQueue requestQueue = getRequestQueue(addRequest.shoppingListId);
                if (requestQueue != null) {
                    requestQueue.removeRequest(request);

                    // update queue with returned entryId. If queue contains further modification request towards
                    // this id, it will be replaced with new Id.
                    requestQueue.updateEntryId(addRequest.entryToAdd.shoppingListEntryId, addResponse.addedEntry.shoppingListEntryId);
                }
                // if this is the last thing to do, remove queue
                maybeRemoveRequestQueue(addRequest.shoppingListId);

                Log.d(LOG_TAG, "AddShoppingListEntryResponse: " + addRequest.shoppingListId + "/" +  addRequest.entryToAdd + "/" + addResponse.addedEntry);
                notifyEvent(EVENT_SHOPPINGLIST_CHANGED, addRequest.shoppingListId);
            } else {
                // no entry returned, remove it locally
                deleteShoppingListEntry(addRequest.shoppingListId, addRequest.entryToAdd.shoppingListEntryId);
            }
        } else if (request instanceof SKAPI.ModifyShoppingListRequest) {
            if (!response.success) return;

            SKAPI.ModifyShoppingListRequest modifyRequest = (SKAPI.ModifyShoppingListRequest)request;
            String shoppingListId = modifyRequest.shoppingListId;
            // A request with exactly one modification that is a delete is treated as a list delete
            // from the shared queue; every other modify request belongs to the list's own queue.
            if (modifyRequest.modifications.size() == 1 && modifyRequest.modifications.get(0).deleteModification != null) {
                deleteListRequestQueue.removeItem(modifyRequest.toString());
            } else {
                ShoppingListRequestQueue requestQueue = getRequestQueue(shoppingListId);
                if (requestQueue != null) {
                    requestQueue.removeRequest(request);
                }
                // if this is the last thing to do, remove queue
                maybeRemoveRequestQueue(shoppingListId);
            }
            SKAPI.ModifyShoppingListResponse modifyResponse = (SKAPI.ModifyShoppingListResponse)response.responseData;

            // When the response reports status 2, a sync with trigger 6 is deferred until no
            // requests are pending.
            if (modifyResponse.shoppingListStatus.intValue() == 2) {
                // schedule a sync for when no requests are pending
                scheduledSyncTrigger = 6;
            }
            Log.d(LOG_TAG, "ModifyShoppingListResponse: " + shoppingListId + "/" +  modifyResponse.shoppingListStatus);
        }

        // if there is pending sync, fire sync request
        if (scheduledSyncTrigger != null && !isRequestExist()) {
            syncList(scheduledSyncTrigger);
        }
    }
}
