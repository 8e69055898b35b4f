/*
 * Keeps an in-memory view of stories built from four server partitions (config, user, social,
 * member), records which stories the current user has read, and sends save and unsave requests.
 * The fetch methods hand tokens and partition types to APICache with this object as the callback.
 * The callback methods then build the request for each partition, parse each answer into parts
 * keyed by token, and merge delivered parts into StoryProxy objects held in an LRU cache. Merges
 * and read-state changes are announced through the NotificationCenter. getOrCreateStoryProxy fills
 * a proxy that is not in the LRU from the partitions already cached. Read history lives in a
 * persistent queue keyed by user id, which is replaced when the account id changes.
 */
package app.stories;

import android.content.Context;
import android.location.Location;

import androidx.collection.LruCache;

import app.sdk.SdkHolder;
import com.melmetro.app.SKPersistentCache.APICache;
import com.melmetro.app.SKPersistentCache.APICache.PartitionType;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.AppConfig;
import com.melmetro.app.application.SaveStateManager;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.EntityToken;
import com.melmetro.app.fetchers.api.skapi.GetStoriesConfigDataRequest;
import com.melmetro.app.fetchers.api.skapi.GetStoriesConfigDataResponse;
import com.melmetro.app.fetchers.api.skapi.GetStoriesMemberDataRequest;
import com.melmetro.app.fetchers.api.skapi.GetStoriesMemberDataResponse;
import com.melmetro.app.fetchers.api.skapi.GetStoriesSocialDataRequest;
import com.melmetro.app.fetchers.api.skapi.GetStoriesSocialDataResponse;
import com.melmetro.app.fetchers.api.skapi.GetStoriesUserDataRequest;
import com.melmetro.app.fetchers.api.skapi.GetStoriesUserDataResponse;
import com.melmetro.app.fetchers.api.skapi.SaveStoryRequest;
import com.melmetro.app.fetchers.api.skapi.Story;
import com.melmetro.app.fetchers.api.skapi.StoryConfigData;
import com.melmetro.app.fetchers.api.skapi.StoryMemberData;
import com.melmetro.app.fetchers.api.skapi.StorySocialData;
import com.melmetro.app.fetchers.api.skapi.StoryUserData;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.fetchers.api.skapi.UnsaveStoryRequest;
import com.melmetro.app.queue.SKPersistentQueue;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import network.ApiResponse2;

public class StoryManager extends SaveStateManager implements APICache.RequestCallback, INotificationObserver
{
    /**
     * Posted by receivedObjects with the set of updated cache keys under UPDATE_STORIES_KEYS.
     */
    public static final String STORIES_UPDATED_EVENT = "storiesUpdatedEvent";
    /**
     * Posted by fetchFailed for any partition, with no parameters.
     */
    public static final String STORIES_UPDATE_FAILED_EVENT = "storesUpdateFailedEvent";
    public static final String STORIES_SAVE_DONE_EVENT = "storiesSaveDoneEvent";
    /**
     * Returned by getSaveEventName as the event for save-state changes of SaveStoryRequest and
     * UnsaveStoryRequest.
     */
    public static final String STORIES_SAVED_STATE_UPDATED_EVENT = "storiesSavedStateUpdated";
    public static final String STORIES_SAVE_REQUEST_COMPLETED_EVENT = "storiesSaveRequestCompleted";
    public static final String STORIES_SAVE_FAILED_EVENT = "storiesSaveFailedEvent";
    /**
     * Parameter key for the HashSet of cache keys in a STORIES_UPDATED_EVENT.
     */
    public static final String UPDATE_STORIES_KEYS = "updateStoriesKeys";
    /**
     * Parameter key for the single cache key in a STORY_READ_STATE_UPDATED_EVENT.
     */
    public static final String UPDATE_STORY_KEY = "updateStoryKey";
    public static final String STORY_READ_STATE_UPDATED_EVENT = "story_read_state_updated";
    /**
     * Posted by receivedObjects with null params when a delivery changed no proxy.
     */
    public static final String EMPTY_STORIES_DATA_EVENT = "emptyStoriesData";

    /**
     * The partitions requested by fetchAllPartitions and fetchAllPartitionsForToken, in this
     * order.
     */
    public static final PartitionType[] ALL_PARTITION_TYPES = new PartitionType[]{PartitionType.CONFIG,
                                                               PartitionType.USER,
                                                               PartitionType.SOCIAL,
                                                               PartitionType.MEMBER};

    /**
     * The partitions requested by fetchConfigAndUserData.
     */
    public static final PartitionType[] CONFIG_AND_USER_PARTITION_TYPES = new PartitionType[]{PartitionType.CONFIG,
                                                                                                         PartitionType.USER};


    public APICache apiCache;
    /**
     * The same NotificationCenter that is passed to the superclass constructor; this class posts
     * story events through it and observes account id changes on it.
     */
    public NotificationCenter notificationCenter3;

    public UserAccount userAccount;
    /**
     * Holds the cache keys of read stories for the current user; it stays null while the user id
     * is null.
     */
    public SKPersistentQueue persistentQueue;
    public Context context;

    /**
     * The save request in flight, or null. saveStory refuses to send while it is set, and
     * onResponse clears it by identity.
     */
    public SaveStoryRequest saveRequest;
    /**
     * The unsave request in flight, or null, handled in the same way as saveRequest.
     */
    public UnsaveStoryRequest unsaveRequest;

    /*save and unsave story requests are the ones whose save state is tracked here*/
    @Override
    public boolean appliesTo(IAPIObject request)
    {
        return (request instanceof SaveStoryRequest
                || request instanceof UnsaveStoryRequest);
    }
    @Override
    public boolean isSaveRequest(IAPIObject request)
    {
        return request instanceof SaveStoryRequest;
    }
    @Override
    public String getItemId(IAPIObject request)
    {
        // The cache key serves as the item id for both request kinds; any other request type
        // yields null.
        if (request instanceof SaveStoryRequest)
        {
            return ((SaveStoryRequest) request).cacheKey;
        }
        else if (request instanceof UnsaveStoryRequest)
        {
            return ((UnsaveStoryRequest) request).cacheKey;
        }
        return null;
    }
    @Override
    public IAPIObject createRequest(String itemId, boolean isSaved)
    {
        // Builds the same request shape as saveStory or unsaveStory but does not store it in
        // saveRequest or unsaveRequest, so it does not block those methods. Latitude and longitude
        // are set only when an SDK client exists and it reports a location.
        if (isSaved)
        {
            Location location = null;
            if (SdkHolder.getClient() != null)
            {
                location = SdkHolder.getClient().getLocationManager().getCurrentLocation();
            }

            SaveStoryRequest request = new SaveStoryRequest();
            request.cacheKey = itemId;
            if (location != null)
            {
                request.latitude = location.getLatitude();
                request.longitude = location.getLongitude();
            }

            return request;
        }
        else
        {
            UnsaveStoryRequest request = new UnsaveStoryRequest();
            request.cacheKey = itemId;

            return request;
        }
    }
    @Override
    public String getSaveEventName()
    {
        return STORIES_SAVED_STATE_UPDATED_EVENT;
    }
    @Override
    public String getFailureEvent()
    {
        return STORIES_SAVE_REQUEST_COMPLETED_EVENT;
    }
    @Override
    public void fetchFailed(IAPIObject request, ApiResponse2 response, PartitionType partition)
    {
        // Every partition failure maps to the same event, so observers cannot tell which partition
        // or request failed.
        notificationCenter3.postNotification(STORIES_UPDATE_FAILED_EVENT);
    }
    @Override
    public IAPIObject getRequestForCacheKeysAndPartitionType(ArrayList<String> cacheKeys, PartitionType partitionType)
    {
        // Maps each partition type to its batch request for the given cache keys; any other
        // partition type yields null.
        if(partitionType == PartitionType.CONFIG)
        {
            return createConfigDataRequest(cacheKeys);
        }
        else if(partitionType == PartitionType.USER)
        {
            return createUserDataRequest(cacheKeys);
        }
        else if(partitionType == PartitionType.SOCIAL)
        {
            return createSocialDataRequest(cacheKeys);
        }
        else if(partitionType == PartitionType.MEMBER)
        {
            return createMemberDataRequest(cacheKeys);
        }

        return null;
    }

    public final GetStoriesConfigDataRequest createConfigDataRequest(ArrayList<String> cacheKeys)
    {
        GetStoriesConfigDataRequest request = new GetStoriesConfigDataRequest();
        request.cacheKeys = cacheKeys;
        return request;
    }

    public final GetStoriesUserDataRequest createUserDataRequest(ArrayList<String> cacheKeys)
    {
        GetStoriesUserDataRequest request = new GetStoriesUserDataRequest();
        request.cacheKeys = cacheKeys;
        return request;
    }
    public final GetStoriesSocialDataRequest createSocialDataRequest(ArrayList<String> cacheKeys)
    {
        GetStoriesSocialDataRequest request = new GetStoriesSocialDataRequest();
        request.cacheKeys = cacheKeys;
        return request;
    }
    public final GetStoriesMemberDataRequest createMemberDataRequest(ArrayList<String> cacheKeys)
    {
        GetStoriesMemberDataRequest request = new GetStoriesMemberDataRequest();
        request.cacheKeys = cacheKeys;
        return request;
    }

    /**
     * Up to 100 proxies keyed by cache key, created in the constructor. The least recently used
     * proxy is dropped first, and getOrCreateStoryProxy rebuilds a dropped proxy from APICache.
     */
    public LruCache<String, StoryProxy> storyProxyCache;

    public StoryManager(APICache apiCache, NotificationCenter notificationCenter,
                        Context context, UserAccount userAccount)
    {
        super(notificationCenter);
        this.apiCache = apiCache;

        this.notificationCenter3 = notificationCenter;
        this.notificationCenter3.addSyncObserver(this, "UserAccountIdChangedEvent");

        this.context = context;
        this.userAccount = userAccount;

        // Without a user id no read-history queue is created, and markStoryRead and isStoryRead
        // then record nothing and report stories as unread until UserAccountIdChangedEvent supplies a queue.
        if(this.userAccount.getUserId() != null)
        {
            this.persistentQueue = new SKPersistentQueue(context, this.userAccount.getUserId(), SKPersistentQueue.PersistentQueueType.QUEUE_TYPE_STRING);
        }

        storyProxyCache = new LruCache<>(100);
    }

    /**
     * Seeds the config partition from a Story that is already in hand, so the story can be shown
     * without a fetch.
     */
    public void cacheStoryConfig(Story story)
    {
        if(story != null)
        {
            StoryConfigData storyConfigData = new StoryConfigData();

            EntityToken token = new EntityToken();
            // The token's entity id is the story id, and its cache key and version come from the
            // story's lookbookItem. The cache key also selects the proxy.
            String storyId = token.entityId = story.storyId;
            String cacheKey = token.cacheKey = story.lookbookItem.cacheId;
            token.cacheVersion = story.lookbookItem.cacheVersion;

            storyConfigData.storyId = storyId;
            storyConfigData.token = token;
            storyConfigData.imageUrl = story.imageUrl;
            storyConfigData.storyType = story.type;

            StoryProxy storyProxy = getOrCreateStoryProxy(cacheKey);
            // Only a proxy with no config part is seeded. A config loaded from APICache by
            // getOrCreateStoryProxy, or one delivered earlier, is never overwritten by this
            // partial copy, and in that case nothing is written to APICache either.
            if(storyProxy.configData == null)
            {
                storyProxy.setPart(storyConfigData);
                apiCache.cacheObject(PartitionType.CONFIG, storyConfigData, token);
            }
        }
    }

    /**
     * Seeds the social partition with the global save count from a tile. It uses the same rule as
     * cacheStoryConfig, so an existing social part is kept and the tile value is dropped.
     */
    public void cacheTileInfo(TileInfoV2 tileInfoV2)
    {
        if(tileInfoV2 != null)
        {
            StorySocialData socialData = new StorySocialData();
            String cacheKey = socialData.configDataCacheKey = tileInfoV2.token.cacheKey;
            socialData.globalSaveCount = tileInfoV2.globalSaveCount;
            StoryProxy storyProxy = getOrCreateStoryProxy(cacheKey);
            if(storyProxy.socialData == null)
            {
                storyProxy.setPart(socialData);
                apiCache.cacheObject(PartitionType.SOCIAL, socialData, tileInfoV2.token);
            }
        }
    }

    /**
     * Returns null for a null key. Otherwise it returns the cached proxy, or builds a new one from
     * the four partitions stored in APICache. A partition that is absent adds nothing, because
     * setPart ignores null.
     */
    public StoryProxy getOrCreateStoryProxy(String cacheKey)
    {
        if(cacheKey == null)
        {
            return null;
        }
        StoryProxy storyProxy = storyProxyCache.get(cacheKey);
        if(storyProxy != null)
        {
            return storyProxy;
        }

        // The lookup token carries only the cache key and no version.
        EntityToken token = createEntityToken(cacheKey);

        StoryProxy newStoryProxy = new StoryProxy();

        Object objects = apiCache.getCachedObject(token, PartitionType.CONFIG);
        newStoryProxy.setPart(objects);

        objects = apiCache.getCachedObject(token, PartitionType.USER);
        newStoryProxy.setPart(objects);

        objects = apiCache.getCachedObject(token, PartitionType.SOCIAL);
        newStoryProxy.setPart(objects);

        objects = apiCache.getCachedObject(token, PartitionType.MEMBER);
        newStoryProxy.setPart(objects);

        // The new proxy is stored even when all four lookups found nothing. Later deliveries
        // through receivedObjects fill that same instance.
        storyProxyCache.put(cacheKey, newStoryProxy);

        return newStoryProxy;
    }

    @Override
    public void clearAll()
    {
        // Empties only the in-memory proxies; nothing stored in APICache or the read-history queue
        // is touched.
        storyProxyCache.evictAll();
    }

    public final EntityToken createEntityToken(String cacheKey)
    {
        EntityToken entityToken = new EntityToken();
        entityToken.cacheKey = cacheKey;
        return entityToken;
    }

    public final EntityToken createEntityTokenWithVersion(String cacheKey, String cacheVersion)
    {
        EntityToken entityToken = new EntityToken();
        entityToken.cacheKey = cacheKey;
        entityToken.cacheVersion = cacheVersion;
        return entityToken;
    }

    @Override
    public HashMap<EntityToken, IAPIObject> parseResponse(Object response, PartitionType partition)
    {
        // Dispatches on partition type. Each parser casts the response to that partition's
        // response class, so a response of another type throws ClassCastException. Any other
        // partition yields null.
        if(partition == PartitionType.CONFIG)
        {
            return parseConfigResponse(response);
        }
        else if(partition == PartitionType.USER)
        {
            return parseUserResponse(response);
        }
        else if(partition == PartitionType.SOCIAL)
        {
            return parseSocialResponse(response);
        }
        else if(partition == PartitionType.MEMBER)
        {
            return parseMemberResponse(response);
        }
        else
        {
            return null;
        }
    }

    public final HashMap<EntityToken, IAPIObject> parseConfigResponse(Object response)
    {
        HashMap<EntityToken, IAPIObject> apiObjects = new HashMap<>();

        GetStoriesConfigDataResponse storiesResponse = (GetStoriesConfigDataResponse) response;
        for(StoryConfigData storyConfig : storiesResponse.storiesConfigData)
        {
            // Config parts are keyed by the token the server sent with them, which may carry
            // entity id and version. The user, social and member parsers key their parts by a
            // token that holds only configDataCacheKey.
            apiObjects.put(storyConfig.token, storyConfig);
        }
        return apiObjects;
    }

    public final HashMap<EntityToken, IAPIObject> parseUserResponse(Object response)
    {
        HashMap<EntityToken, IAPIObject> apiObjects = new HashMap<>();

        GetStoriesUserDataResponse storiesResponse = (GetStoriesUserDataResponse) response;
        for(StoryUserData storyUser : storiesResponse.storiesUserData)
        {
            apiObjects.put(createEntityToken(storyUser.configDataCacheKey), storyUser);
        }
        return apiObjects;
    }

    public final HashMap<EntityToken, IAPIObject> parseSocialResponse(Object response)
    {
        HashMap<EntityToken, IAPIObject> apiObjects = new HashMap<>();

        GetStoriesSocialDataResponse storiesResponse = (GetStoriesSocialDataResponse) response;
        for(StorySocialData storySocial : storiesResponse.storiesSocialData)
        {
            apiObjects.put(createEntityToken(storySocial.configDataCacheKey), storySocial);
        }
        return apiObjects;
    }

    public final HashMap<EntityToken, IAPIObject> parseMemberResponse(Object response)
    {
        HashMap<EntityToken, IAPIObject> apiObjects = new HashMap<>();

        GetStoriesMemberDataResponse storiesResponse = (GetStoriesMemberDataResponse) response;
        for(StoryMemberData storyMember : storiesResponse.storiesMemberData)
        {
            apiObjects.put(createEntityToken(storyMember.configDataCacheKey), storyMember);
        }
        return apiObjects;
    }

    @Override
    public void receivedObjects(HashMap<String, IAPIObject> objects)
    {
        // A null map posts nothing, while an empty map posts EMPTY_STORIES_DATA_EVENT.
        if (objects == null) return;
        // assemble story proxies from the received parts
        Set<String> subscriberIds = objects.keySet();

        // keys of stories that received a new part
        HashSet<String> updatedIds = new HashSet<>();

        for (String subscriberId : subscriberIds)
        {
            // Unlike getOrCreateStoryProxy, a missing proxy is created empty here and is not first
            // filled from APICache, so it holds only the parts delivered in this or later calls.
            StoryProxy storyProxy = storyProxyCache.get(subscriberId);
            if (storyProxy == null)
            {
                storyProxy = new StoryProxy();
                storyProxyCache.put(subscriberId, storyProxy);
            }

            IAPIObject subscriberPart = objects.get(subscriberId);

            // setPart returns true for any recognised non-null part, even one equal to the part
            // already held. A re-delivered part therefore counts as an update.
            if (storyProxy.setPart(subscriberPart))
            {
                updatedIds.add(subscriberId);
            }
        }

        // Example: a map with keys "a" to a config part and "b" to null updates only "a", so the
        // event carries the set {a}. If every value is null or of an unrecognised type, the
        // empty-data event is posted instead.
        if (updatedIds.size() > 0)
        {
            HashMap<String, Object> params = new HashMap<>();
            params.put(UPDATE_STORIES_KEYS, updatedIds);
            notificationCenter3.postNotificationWithParams(STORIES_UPDATED_EVENT, params);
        }
        else
        {
            notificationCenter3.postNotificationWithParams(EMPTY_STORIES_DATA_EVENT, null);
        }
    }
    /**
     * Cancels this callback's pending APICache requests, stops observing notifications and drops
     * the proxy cache. Methods that read storyProxyCache, such as getOrCreateStoryProxy,
     * receivedObjects and clearAll, need that cache, so this is the last call made on the manager.
     */
    public void unregisterObservers()
    {
        apiCache.cancelRequests(this);
        notificationCenter3.removeObserver(this);
        storyProxyCache = null;
    }
    /**
     * Requests config and user parts for a single token. The results come back through
     * receivedObjects or fetchFailed.
     */
    public void fetchConfigAndUserData(EntityToken token)
    {
        ArrayList<EntityToken> tokens = new ArrayList<>();
        tokens.add(token);
        apiCache.requestObjectsForPartitions(this, tokens, CONFIG_AND_USER_PARTITION_TYPES);
    }
    /**
     * Requests the social partition for a whole batch of tokens in one call.
     */
    public void fetchSocialData(ArrayList<EntityToken> tokens)
    {
        apiCache.requestObjects(this, tokens, PartitionType.SOCIAL);
    }
    public void fetchAllPartitions(String cacheKey, String cacheVersion)
    {
        fetchPartitions(cacheKey, cacheVersion, ALL_PARTITION_TYPES);
    }
    /**
     * Builds a token that carries both key and version, unlike createEntityToken, and requests the
     * given partitions for it.
     */
    public final void fetchPartitions(String cacheKey, String cacheVersion, PartitionType[] partitionTypes)
    {
        EntityToken token = createEntityTokenWithVersion(cacheKey, cacheVersion);

        ArrayList<EntityToken> tokenList = new ArrayList<>();
        tokenList.add(token);

        apiCache.requestObjectsForPartitions(this, tokenList, partitionTypes);
    }
    public void fetchAllPartitionsForToken(EntityToken token)
    {
        ArrayList<EntityToken> tokenList = new ArrayList<>();
        tokenList.add(token);

        apiCache.requestObjectsForPartitions(this, tokenList, ALL_PARTITION_TYPES);
    }

    /*
    * marks a story as read by storing its cache key in a persistent queue,
    * trimming the queue once it reaches the configured maximum length
    * */
    public void markStoryRead(String cacheKey)
    {
        // Keys already in the queue are skipped, so a key is stored at most once and the
        // read-state event fires only on the first read. Nothing is recorded without
        // persistentQueue, which the constructor creates only when the user id is non-null.
        if(persistentQueue != null && !isStoryRead(cacheKey))
        {
            // The queue is trimmed only once it reaches the maximum. itemToRemove is the number of
            // entries above lookbookHistoryTrimmedLength. For example, with size 200 and a trimmed
            // length of 150 it is 50, so the range starting at index 0 (the oldest keys) is
            // removed before the new key is added.
            int maxLastSentLength = AppConfig.getConfig().maxLookbookHistoryLength;
            if (persistentQueue.size() >= maxLastSentLength)
            {
                int itemToRemove = persistentQueue.size() - AppConfig.getConfig().lookbookHistoryTrimmedLength;
                persistentQueue.removeRange(0, itemToRemove);
            }
            // The key is enqueued after any trim, so the newest read is never the one removed.
            persistentQueue.enqueue(cacheKey);

            HashMap<String, Object> params = new HashMap<>();
            params.put(UPDATE_STORY_KEY, cacheKey);
            // Observers receive only the key that became read, under UPDATE_STORY_KEY.
            notificationCenter3.postNotificationWithParams(STORY_READ_STATE_UPDATED_EVENT, params);
        }
    }

    public boolean isStoryRead(String cacheKey)
    {
        // Reports unread whenever no queue exists, so every story counts as unread until a user id
        // is known.
        return persistentQueue != null && persistentQueue.contains(cacheKey);
    }
    public boolean saveStory(String cacheKey)
    {
        // Only one save request can be outstanding at a time. A second call returns false without
        // sending until the first is answered, and the same holds for unsaveStory.
        if(saveRequest != null)
        {
            return false;
        }

        Location location = null;
        if (SdkHolder.getClient() != null)
        {
            location = SdkHolder.getClient().getLocationManager().getCurrentLocation();
        }

        saveRequest = new SaveStoryRequest();
        saveRequest.cacheKey = cacheKey;
        if (location != null)
        {
            saveRequest.latitude = location.getLatitude();
            saveRequest.longitude = location.getLongitude();
        }

        // The stored request object is what onResponse compares by identity to clear saveRequest,
        // so the same instance must be passed here.
        SKAPIRetrofit.saveStory(saveRequest, this);
        return true;
    }
    public boolean unsaveStory(String cacheKey)
    {
        if(unsaveRequest != null)
        {
            return false;
        }

        unsaveRequest = new UnsaveStoryRequest();
        unsaveRequest.cacheKey = cacheKey;

        // The request is stored before it is sent, so a second unsaveStory call made before the
        // response arrives returns false.
        SKAPIRetrofit.unsaveStory(unsaveRequest, this);
        return true;
    }
    public boolean hasPendingSaveRequest()
    {
        if(saveRequest != null || unsaveRequest != null)
        {
            return true;
        }

        return false;
    }
    @Override
    public void onResponse(IAPIObject request, ApiResponse2 response)
    {
        // An answered save or unsave lets the next one be sent.
        if (request == saveRequest)
        {
            saveRequest = null;
        }
        else if (request == unsaveRequest)
        {
            unsaveRequest = null;
        }
        // The superclass also sees every response, after the pending field has been cleared.
        super.onResponse(request, response);
    }
    @Override
    public void onNotification(String notificationName, HashMap<String, Object> params)
    {
        if ("UserAccountIdChangedEvent".equals(notificationName))
        {
            // Replaces the read-history queue with the one for the new user id. Keys recorded
            // under the previous id stay in that user's queue and are no longer consulted.
            persistentQueue = new SKPersistentQueue(context, userAccount.getUserId(), SKPersistentQueue.PersistentQueueType.QUEUE_TYPE_STRING);
        }

    }
    /**
     * Forgets a story's member part both in its proxy and in the MEMBER partition of APICache.
     * Other parts are left as they are.
     */
    public final void invalidateMemberData(String cacheKey)
    {
        // This may build the proxy from APICache, member part included, just before that part is
        // cleared. A null cache key returns early and touches nothing.
        StoryProxy storyProxy = getOrCreateStoryProxy(cacheKey);
        if(storyProxy == null)
        {
            return;
        }
        storyProxy.memberData = null;
        apiCache.invalidateForPartitions(cacheKey, new PartitionType[]{PartitionType.MEMBER});
    }
}
