package com.melmetro.app.SKPersistentCache;

import androidx.collection.LruCache;

import app.api.FetchResultListener;

import com.google.gson.JsonSyntaxException;
import com.melmetro.app.application.AppConfig;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.EntityToken;
import com.melmetro.app.fetchers.image.ISKDiskCacheCallback;
import com.melmetro.app.fetchers.image.SKDiskCache;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.RetrofitUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import network.ApiResponse2;

/**
 * Caches API objects in memory per partition; only the CONFIG partition also persists to disk.
 * Lookups fall through memory, then disk for CONFIG, then the network.
 */
public class APICache implements FetchResultListener, INotificationObserver {

  /**
   * The cache resets itself when the user account ID changes.
   *
   * Responses to requests that were dropped by such a reset are ignored.
   **/

  public APICache(NotificationCenter notificationCenter, SKDiskCache diskCache) {
    this(notificationCenter, new LruCache<String, APICacheObjectWrapper>(AppConfig.getInstance().apiMemoryCacheSize), diskCache);
  }

  public final String buildPartitionKey(PartitionType partition, String cacheKey) {
    // Prefixing the partition name lets one memory cache hold the same cache key in several
    // partitions, e.g. USER and CONFIG entries for "abc" become "USER-abc" and "CONFIG-abc".
    return partition.name() + "-" + cacheKey;
  }

  public enum PartitionType {
    CONFIG,
    USER,
    SOCIAL,
    MEMBER,
  }

  public static class RequestState {
    public WeakReference<RequestCallback> callbackRef;
    public PartitionType partitionType;

    // at the end of disk requests, these tokens will be removed.
    // whatever remains must be fetched by a server request
    public Set<EntityToken> pendingTokens;

    public Set<EntityToken> missingTokens;

    /**
     * in this combined map, keys are actually the cache keys, not EntityIDs!
     */
    public HashMap<String, IAPIObject> cachedObjects;

    /**
     * Removing inside the loop is only allowed because the method returns straight after, before
     * the iterator advances again.
     */
    public EntityToken removePendingToken(String cacheKey) {
      for (EntityToken token : pendingTokens) {
        if (token.cacheKey.equals(cacheKey)) {
          pendingTokens.remove(token);
          return token;
        }
      }
      return null;
    }
  }

  /**
   * Holds the cache weakly so a pending disk read does not keep a destroyed cache alive.
   */
  public static class DiskReadCallback implements ISKDiskCacheCallback {

    public WeakReference<APICache> cacheRef;
    public RequestState requestState;

    public DiskReadCallback(APICache apiCache, RequestState apiCacheRequestState) {
      super();
      this.cacheRef = new WeakReference<>(apiCache);
      this.requestState = apiCacheRequestState;
    }

    public void addMissingToken(EntityToken token) {
      if (requestState.missingTokens == null) {
        requestState.missingTokens = new HashSet<EntityToken>();
      }
      requestState.missingTokens.add(token);
    }

    @Override
    public void onBytesReadFromDiskCache(String cacheKey, byte[] bytes) {

      // lookup and remove pending token
      EntityToken token = requestState.removePendingToken(cacheKey);

      APICache cache = cacheRef.get();
      if (cache == null || cache.diskCallbacks == null) {
        return;
      }

      boolean didCacheObject = false;
      if (bytes != null) {
        try {
          String json = new String(bytes);
          APICacheObjectWrapper wrapper = APICacheObjectWrapper.fromJson(json, false /* don't force default */);
          if (wrapper != null && wrapper.entityToken != null) {
            // newer objects require recency, old objects are read without version
            String tokenVersion = token.cacheVersion;
            String cacheVersion = wrapper.entityToken.cacheVersion;
            // A token without a version accepts any stored entry; a versioned token needs an exact
            // match, so a stored entry with no version is rejected here, unlike in the memory
            // lookup.
            boolean isVersionOk = (tokenVersion == null ||
                (tokenVersion != null && tokenVersion.equals(cacheVersion)));
            if (isVersionOk) {
              didCacheObject = true;
              APICache.putCachedWrapper(cache, requestState.partitionType, cacheKey, wrapper);
              requestState.cachedObjects.put(cacheKey, wrapper.apiObject);
            }
          }
        } catch (JsonSyntaxException e) {
          // unreadable entries are treated as missing
        }
      }

      if (!didCacheObject) {
        // Missing, unreadable or stale entries are fetched from the server once all disk reads
        // finish.
        addMissingToken(token);
      }

      // Delivery waits for the last disk read, so callers get one combined result per request.
      if (requestState.pendingTokens.isEmpty()) {
        APICache.deliverRequest(cache, requestState);
      }
    }
  }

  public interface RequestCallback {

    void fetchFailed(IAPIObject request, ApiResponse2 response, PartitionType type);

    /**
     * If server fetching is required, return a network request to make to lazy fetch content
     *
     * @param cacheKeys cache keys that are missing completely
     */
    IAPIObject getRequestForCacheKeysAndPartitionType(ArrayList<String> cacheKeys, PartitionType type);

    /**
     * a callback for parsing JSON server responses
     *
     * @param bytes the bytes jsonStringBytes or other pre-parsed response object data
     * @param type  the current partition type
     * @return a hash map of each object by its EntityID
     */
    HashMap<EntityToken, IAPIObject> parseResponse(Object bytes, PartitionType type);

    /**
     * if objects are missing, some of them will be present in this set as cacheObjects are returned
     */
    void receivedObjects(HashMap<String, IAPIObject> objectHash);
  }

  public APICache(NotificationCenter notificationCenter, LruCache<String, APICacheObjectWrapper> memoryCache, SKDiskCache diskCache) {
    super();

    this.notificationCenter = notificationCenter;
    this.memoryCache = memoryCache;
    this.diskCache = diskCache;

    this.pendingRequests = new HashMap<>();
    this.requestsByCallback = new HashMap<>();
    this.diskCallbacks = new HashMap<>();

    notificationCenter.addSyncObserver(this, "UserAccountIdChangedEvent");
    notificationCenter.addSyncObserver(this, "BUY_AND_COLLECT_ENROLL_COMPLETE");
  }

  public LruCache<String, APICacheObjectWrapper> memoryCache;
  public SKDiskCache diskCache;
  public NotificationCenter notificationCenter;

  public HashMap<IAPIObject, RequestState> pendingRequests;
  public HashMap<RequestCallback, List<IAPIObject>> requestsByCallback;

  /**
   * a dictionary cached objects that have a disk cache lookup in progress.
   * if the RC is destroyed during the disk pre-fetch these callbacks are cancelled and remove if present here
   */
  public HashMap<RequestState, ISKDiskCacheCallback> diskCallbacks;

  /**
   * Handles a fetch result.
   */
  @Override
  public void onResponse(IAPIObject request, ApiResponse2 response) {
    // Removing first means a response is handled at most once; requests dropped by a reset or
    // cancel are no longer present.
    final RequestState state = pendingRequests.remove(request);
    if (state == null) {
      // pendingRequests can be cleared with notifications. Missing object is not necessarily error here
      return;
    }

    final RequestCallback callback = state.callbackRef.get();
    if (callback == null) {
      // callback released during request
      return;
    }

    // cache/parse response objects
    if (response.success && response.data != null) {
      // parse objects based on type
      HashMap<EntityToken, IAPIObject> apiObjectsByEntityToken = callback.parseResponse(response.data, state.partitionType);

      // Objects are cached before the callback runs, so a lookup made from within the callback
      // already sees them.
      cacheResponseObjects(apiObjectsByEntityToken, state.partitionType);

      HashMap<String, IAPIObject> objectHash = new HashMap<>();
      for (Map.Entry<EntityToken, IAPIObject> entry : apiObjectsByEntityToken.entrySet()) {
        objectHash.put(entry.getKey().cacheKey, entry.getValue());
      }

      callback.receivedObjects(objectHash);
    } else {
      // do not cache, return error instead
      callback.fetchFailed(request, response, state.partitionType);
    }

    // Cleanup assumes every entry in pendingRequests is also listed under its callback here, as
    // deliverAndFetch records both together.
    List<IAPIObject> existingRequests = requestsByCallback.get(callback);
    if (existingRequests == null) {
      return;
    }
    existingRequests.remove(request);

    if (existingRequests.isEmpty()) {
      requestsByCallback.remove(callback);
    }
  }

  public final void cacheResponseObjects(HashMap<EntityToken, IAPIObject> apiObjectsByEntityToken, PartitionType partitionType) {
    if (apiObjectsByEntityToken == null) {
      return;
    }
    for (Map.Entry<EntityToken, IAPIObject> entry : apiObjectsByEntityToken.entrySet()) {
      final EntityToken entityToken = entry.getKey();
      final IAPIObject apiObject = entry.getValue();

      if (entityToken == null || apiObject == null) {
        continue;
      }

      APICacheObjectWrapper wrapper = new APICacheObjectWrapper(entityToken, apiObject);

      // Only CONFIG objects survive restarts; other partitions live in memory only.
      if (partitionType == PartitionType.CONFIG) {
        // disk cache on stringified wrapper object
        writeToDiskCache(entityToken.cacheKey, wrapper);
      }
      putInMemory(partitionType, entityToken.cacheKey, wrapper);
    }
  }

  public void writeToDiskCache(String cacheKey, APICacheObjectWrapper wrapper) {
    diskCache.addBytesToCache(cacheKey, wrapper.toString().getBytes());
  }

  public final void putInMemory(PartitionType partitionType, String cacheKey, APICacheObjectWrapper wrapper) {
    memoryCache.put(buildPartitionKey(partitionType, cacheKey), wrapper);
  }

  /**
   * cancel all pending network requests related to this callback
   *
   * @param targetCallback a previous callback which should no longer receive objects
   */
  public void cancelRequests(RequestCallback targetCallback) {

    // Drop the pending requests of this callback together with their disk lookups.
    // Responses that still arrive find no request state and are ignored.
    Iterator<RequestState> diskStates = diskCallbacks.keySet().iterator();
    while (diskStates.hasNext()) {
      if (diskStates.next().callbackRef.get() == targetCallback) {
        diskStates.remove();
      }
    }
    List<IAPIObject> pendingRequestsForCallback = requestsByCallback.remove(targetCallback);

    if (pendingRequestsForCallback == null) {
      return;
    }

    for (IAPIObject anyRequest : pendingRequestsForCallback) {
      // cancel anyRequest that are already under construction or in flight
      RetrofitUtils.cancelCallsFor(anyRequest);

      // cancel the follow-up work on this request if it goes straight to an entity-cache request
      RequestState requestState = pendingRequests.remove(anyRequest);
      // Dropping the disk callback here does not stop reads already queued; they still finish, but
      // deliverAndFetch then finds no disk callback and delivers nothing.
      diskCallbacks.remove(requestState);
    }

  }

  /**
   * Cancel all disk operations in progress, and cancel all network calls in progress
   */
  public void clearAll() {

    // Copied first because cancelRequests removes entries from requestsByCallback during the loop.
    Set<RequestCallback> callbacks = new HashSet<>(requestsByCallback.keySet());
    for (RequestCallback cb : callbacks) {
      cancelRequests(cb);
    }

    requestsByCallback.clear();
    pendingRequests.clear();
    diskCallbacks.clear();
    memoryCache.evictAll();
  }

  @Override
  public void onNotification(String notification, HashMap<String, Object> userInfo) {
    // Compares by reference, so only the identical string constant matches; an equal but
    // separately built string is ignored.
    if (notification == "UserAccountIdChangedEvent") {
      clearAll();
    } else if (notification == "BUY_AND_COLLECT_ENROLL_COMPLETE") {
      clearAll();
    }
  }

  public void clearMemory() {
    memoryCache.evictAll();
  }

  public void destroy() {
    Set<RequestCallback> callbacks = new HashSet<>(requestsByCallback.keySet());
    for (RequestCallback callback : callbacks) {
      cancelRequests(callback);
    }
    if (notificationCenter != null) {
      notificationCenter.removeObserver(this);
    }
    // After destroy the maps are null, so any further request or response on this instance throws.
    this.memoryCache = null;
    this.requestsByCallback = null;
    this.pendingRequests = null;
    this.diskCallbacks = null;
  }

  public void requestObjects(RequestCallback callback, ArrayList<EntityToken> requestedTokens, PartitionType partitionType) {
    if (callback == null || requestedTokens == null) {
      return;
    }

    HashMap<EntityToken, APICacheObjectWrapper> cachedWrappers = getCachedWrappers(partitionType, requestedTokens);

    // The cached set is a live view of cachedWrappers, which is not changed afterwards.
    Set<EntityToken> cachedTokens = cachedWrappers.keySet();
    Set<EntityToken> pendingTokens = new HashSet<>(requestedTokens);
    pendingTokens.removeAll(cachedTokens);

    RequestState requestState = new RequestState();
    requestState.callbackRef = new WeakReference<>(callback);
    requestState.partitionType = partitionType;
    requestState.cachedObjects = toApiObjectMap(cachedWrappers);

    // go to disk for missing objects after initial memory check
    boolean isDiskRequired = (partitionType == PartitionType.CONFIG);
    final boolean hasPendingTokens = (pendingTokens.size() > 0);
    // Non-CONFIG partitions have no disk copy, so misses go straight to the network.
    if (isDiskRequired && hasPendingTokens) {
      // start disk request callback. This will parse objects and add them to the cached wrapper set
      requestState.pendingTokens = pendingTokens;

      DiskReadCallback diskReadCallback = new DiskReadCallback(this, requestState);
      diskCallbacks.put(requestState, diskReadCallback);

      for (EntityToken token : pendingTokens) {
        diskCache.getBytesFromCache(token.cacheKey, diskReadCallback);
      }
    } else {
      // calculate missing from the initial memory request and go straight to fetch and decorate.
      requestState.missingTokens = pendingTokens;
      // Runs synchronously, so the callback may get objects before requestObjects returns.
      deliverAndFetch(requestState);
    }
  }

  @Override
  public void onFailure(IAPIObject request, ApiResponse2 response) {
  }

  public final HashMap<String, IAPIObject> toApiObjectMap(HashMap<EntityToken, APICacheObjectWrapper> wrapperHash) {
    HashMap<String, IAPIObject> objectHash = new HashMap<>();
    for (Map.Entry<EntityToken, APICacheObjectWrapper> entry : wrapperHash.entrySet()) {
      objectHash.put(entry.getKey().cacheKey, entry.getValue().apiObject);
    }
    return objectHash;
  }

  /**
   * Each partition becomes an independent request with its own callbacks and network fetch.
   */
  public void requestObjectsForPartitions(RequestCallback callback, ArrayList<EntityToken> requestedTokens, PartitionType[] partitionTypes) {
    if (requestedTokens == null) {
      return;
    }
    for (PartitionType partition : partitionTypes) {
      requestObjects(callback, requestedTokens, partition);
    }
  }

  public final void deliverAndFetch(RequestState requestState) {

    // interpret request as finished. If anything goes wrong, it went out of scope anyway
    if (diskCallbacks.remove(requestState) == null && requestState.pendingTokens != null) {
      return;
    }

    RequestCallback callback = requestState.callbackRef.get();
    if (callback == null) {
      return;
    }

    // the cachedObjects dictionary may already have staged hits from disk or an initial memory scan
    if (requestState.cachedObjects.size() > 0) {
      // Cached hits are delivered before any network fetch, so the callback may receive objects
      // twice for one request.
      callback.receivedObjects(requestState.cachedObjects);
    }

    if (requestState.missingTokens == null || requestState.missingTokens.isEmpty()) {
      return;
    }

    ArrayList<String> cacheKeys = new ArrayList<>();
    for (EntityToken token : requestState.missingTokens) {
      cacheKeys.add(token.cacheKey);
    }

    // The key list is copied so the callback cannot alter the keys kept here.
    IAPIObject networkRequest = callback.getRequestForCacheKeysAndPartitionType(new ArrayList<>(cacheKeys), requestState.partitionType);
    // The network request object is the key that onResponse later uses to find this state.
    pendingRequests.put(networkRequest, requestState);

    List<IAPIObject> pendingRequestsForCallback = requestsByCallback.get(callback);
    if (pendingRequestsForCallback == null) {
      pendingRequestsForCallback = new ArrayList<>();
      requestsByCallback.put(callback, pendingRequestsForCallback);
    }
    pendingRequestsForCallback.add(networkRequest);
    SKAPIRetrofit.fetch(networkRequest, this);
  }

  public void invalidate(String key) {
    // no specifications, invalidate everywhere
    invalidateForPartitions(key, PartitionType.values());
  }

  public void invalidateForPartitions(String cacheKey, PartitionType[] partitionTypes) {
    Collection<String> keys = new ArrayList<>();
    keys.add(cacheKey);
    invalidateKeys(keys, partitionTypes);
  }

  public void invalidateKeys(Collection<String> cacheKeys, PartitionType[] partitionTypes) {
    for (PartitionType partitionType : partitionTypes) {
      for (String cacheKey : cacheKeys) {
        // Every partition is cleared in memory; disk holds only CONFIG entries.
        if (partitionType == PartitionType.CONFIG) {
          diskCache.removeBytesFromCache(cacheKey);
        }
        removeFromMemory(partitionType, cacheKey);
      }
    }
  }

  public final void removeFromMemory(PartitionType partitionType, String cacheKey) {
    memoryCache.remove(buildPartitionKey(partitionType, cacheKey));
  }

  public IAPIObject getCachedObject(EntityToken token, PartitionType partitionType) {
    if (token == null) {
      return null;
    }
    APICacheObjectWrapper cachedWrapper = getCachedWrapper(partitionType, token);
    if (cachedWrapper != null) {
      return cachedWrapper.apiObject;
    }
    return null;
  }

  public void cacheObject(PartitionType partitionType, IAPIObject object, EntityToken token) {
    if (token == null || object == null) {
      return;
    }
    APICacheObjectWrapper wrapper = new APICacheObjectWrapper(token, object);

    if (partitionType == PartitionType.CONFIG) {
      writeToDiskCache(token.cacheKey, wrapper);
    }
    putInMemory(partitionType, token.cacheKey, wrapper);
  }

  public static void putCachedWrapper(APICache cache, PartitionType partitionType, String cacheKey, APICacheObjectWrapper wrapper) {
    cache.putInMemory(partitionType, cacheKey, wrapper);
  }

  public static void deliverRequest(APICache cache, RequestState requestState) {
    // all pending tokens have been read from disk.
    // this interprets the disk request as finished
    cache.deliverAndFetch(requestState);
  }

  public final HashMap<EntityToken, APICacheObjectWrapper> getCachedWrappers(PartitionType partitionType,
      Collection<EntityToken> requestedTokens) {
    HashMap<EntityToken, APICacheObjectWrapper> hash = new HashMap<>();

    for (EntityToken token : requestedTokens) {
      APICacheObjectWrapper cachedWrapper = getCachedWrapper(partitionType, token);
      if (cachedWrapper != null) {
        hash.put(token, cachedWrapper);
      }
    }
    return hash;
  }

  public final APICacheObjectWrapper getCachedWrapper(PartitionType partitionType, EntityToken token) {
    String key = buildPartitionKey(partitionType, token.cacheKey);
    APICacheObjectWrapper cachedWrapper = memoryCache.get(key);
    if (cachedWrapper == null) {
      return null;
    }

    String tokenVersion = token.cacheVersion;
    if (tokenVersion != null) {
      String cacheVersion = cachedWrapper.entityToken.cacheVersion;
      // a cached object without a version is accepted
      if (cacheVersion != null && !tokenVersion.equals(cacheVersion)) {
        return null;
      }
    }
    return cachedWrapper;
  }

  public HashMap<RequestCallback, List<IAPIObject>> getRequestsByCallback() {
    // Shallow copies: the lists inside are shared with the cache.
    return (HashMap<RequestCallback, List<IAPIObject>>) this.requestsByCallback.clone();
  }

  public HashMap<RequestCallback, List<IAPIObject>> getDiskCallbacks() {
    return (HashMap) this.diskCallbacks.clone();
  }

  public HashMap<IAPIObject, RequestState> getPendingRequests() {
    return (HashMap<IAPIObject, RequestState>) this.pendingRequests.clone();
  }

}
