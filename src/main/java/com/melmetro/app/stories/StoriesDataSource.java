/*
 * Keeps stories' data partitions (config, user, social, member) and the user's saved and read
 * state in step with the backend. Fetches go through the API cache, which calls back here to build
 * partition requests and parse responses. Results are merged into StoryProxy objects held in a
 * 100-entry LRU map, and listeners are told through NotificationCenter. Read history lives in a
 * per-user persistent queue that is rebuilt when the account id changes. Save and unsave calls are
 * sent directly through the API manager, with at most one of each kind in flight at a time.
 */
package com.melmetro.app.stories;

import android.content.Context;
import android.location.Location;
import androidx.collection.LruCache;

import com.melmetro.app.SKPersistentCache.APICache;
import com.melmetro.app.SKPersistentCache.APICache.RequestCallback;
import com.melmetro.app.SKPersistentCache.APICache.PartitionType;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.UserSavedStateDataSource;
import network.ApiResponse2;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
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
import com.melmetro.app.fetchers.api.skapi.StoryConfigData;
import com.melmetro.app.fetchers.api.skapi.StoryMemberData;
import com.melmetro.app.fetchers.api.skapi.StorySocialData;
import com.melmetro.app.fetchers.api.skapi.StoryUserData;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.fetchers.api.skapi.UnsaveStoryRequest;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.queue.SKPersistentQueue;
import com.melmetro.app.queue.SKPersistentQueue.PersistentQueueType;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class StoriesDataSource extends UserSavedStateDataSource implements RequestCallback, INotificationObserver {

	public static final String STORIES_SAVED_STATE_UPDATED_EVENT = "storiesSavedStateUpdated";
	public static final String STORIES_SAVE_REQUEST_COMPLETED_EVENT = "storiesSaveRequestCompleted";
	public static final String STORIES_SAVE_DONE_EVENT = "storiesSaveDoneEvent";
	public static final String STORIES_SAVE_FAILED_EVENT = "storiesSaveFailedEvent";
	/**
	 * Posted from receivedObjects only when at least one proxy actually changed.
	 */
	public static final String STORIES_UPDATED_EVENT = "storiesUpdatedEvent"; // hashmap - java.util.HashSet<String> UPDATED_STORIES_KEYS
	public static final String UPDATED_STORIES_KEYS = "updateStoriesKeys";
	/**
	 * Extra key holding the single cache key whose read state changed, posted with
	 * STORY_READ_STATE_UPDATED.
	 */
	public static final String UPDATED_STORY_KEY = "updateStoryKey";
	public static final String STORIES_UPDATE_FAILED_EVENT = "storesUpdateFailedEvent";
	public static final String STORY_READ_STATE_UPDATED = "story_read_state_updated"; // HashMap, Extra Keys: UPDATED_STORY_KEY
	
	/**
	 * All four partitions a StoryProxy can hold. This is the default set for full story fetches.
	 */
	private static final PartitionType[] partitionsToFetch = {
		PartitionType.CONFIG, 
		PartitionType.USER,
		PartitionType.SOCIAL,
		PartitionType.MEMBER
	};
	
	/**
	 * Config and user data are exactly what StoryProxy.canBeDisplayed checks for, so this set is
	 * enough to show a story without its social or member parts.
	 */
	private static final PartitionType[] configAndUserDataPartitions = {PartitionType.CONFIG, PartitionType.USER};
	
	private APICache apiCache;
	private NotificationCenter notificationCenter;
	private APIManager apiManager;
	private LocationNotifier locationNotifier;
	private Context context;
	private UserAccount userAccount;
	private ClientFlagsManager clientFlagsManager;
	/**
	 * Null until a user id is known; read-tracking methods treat null as "nothing read" and do
	 * nothing.
	 */
	private SKPersistentQueue readStories;

	/**
	 * Proxies keyed by story cache key; built lazily from the API cache or from fetch results.
	 */
	private LruCache<String, StoryProxy> storyProxyByCacheKeyMap;
	
	public StoriesDataSource(APICache apiCache, 
			 			 	 NotificationCenter notificationCenter,
			 			 	 APIManager apiManager,  
			 			 	 LocationNotifier locationNotifier,
			 			 	 Context context,
			 			 	 UserAccount userAccount,
			 			 	 ClientFlagsManager clientFlagsManager) {
		super(apiManager, notificationCenter);
		this.apiCache = apiCache;
		this.notificationCenter = notificationCenter;
		this.apiManager = apiManager;
		// The observer is registered before readStories is built, so a later account switch can
		// replace the queue for the new user.
		this.notificationCenter.addObserver(this, "UserAccountIdChangedEvent");
		this.locationNotifier = locationNotifier;
		this.context = context;
		this.userAccount = userAccount;
		this.clientFlagsManager = clientFlagsManager;
		
		if(this.userAccount.getUserId() != null) {
			readStories = new SKPersistentQueue(context, userAccount.getUserId(), PersistentQueueType.QUEUE_TYPE_STRING);
		}
		// With the default entry size of 1, this holds 100 proxies; the least recently used one is
		// dropped and rebuilt from the API cache on its next lookup.
		storyProxyByCacheKeyMap = new LruCache<String, StoryProxy>(100);
	}
	
	/**
	 * Cancels pending cache requests and stops notifications; the proxy map is dropped, so the
	 * instance must not be used afterwards.
	 */
	public void destroy() {
		apiCache.cancelRequests(this);
		notificationCenter.removeObserver(this);
		storyProxyByCacheKeyMap = null;
	}
	
	public void clear() {
		storyProxyByCacheKeyMap.evictAll();
	}
	
	/**
	 * The save variant carries the last known location; with no location fix, latitude and
	 * longitude keep their default values.
	 */
	protected IAPIObject createSaveOrUnsaveRequest(String itemId, boolean isSaved) {
		IAPIObject request;
		if (isSaved) {
			Location loc = locationNotifier.getLastLocation();
			SaveStoryRequest saveRequest = new SaveStoryRequest();
			saveRequest.cacheKey = itemId;
			if(loc != null) {
				saveRequest.latitude = loc.getLatitude();
				saveRequest.longitude = loc.getLongitude();
			}
			request = saveRequest;
		}
		else {
			UnsaveStoryRequest unsaveRequest = new UnsaveStoryRequest();
			unsaveRequest.cacheKey = itemId;
			request = unsaveRequest;
		}
		return request;
	}
	
	protected boolean isSaveOrUnsaveRequest(IAPIObject request) {
		return (request instanceof SaveStoryRequest || request instanceof UnsaveStoryRequest);
	}

	/**
	 * Yields the story cache key of a save or unsave request, and null for any other request type.
	 */
	protected String getRequestItemId(IAPIObject request) {
		if (request instanceof SaveStoryRequest) 
			return ((SaveStoryRequest) request).cacheKey;
		else if (request instanceof UnsaveStoryRequest)
			return ((UnsaveStoryRequest) request).cacheKey;
		else 
			return null;
	}

	protected boolean isRequestSaving(IAPIObject request) {
		return (request instanceof SaveStoryRequest);
	}
	
	protected String getSaveUpdatedNotificationEvent() {
		return STORIES_SAVED_STATE_UPDATED_EVENT;
	}
	
	protected String getSaveRequestCompletedNotificationEvent() {
		return STORIES_SAVE_REQUEST_COMPLETED_EVENT;
	}
	
	public void fetchStoryByCacheKeyAndVersion(String storyCacheKey, String storyCacheVersion) {
		fetchStoryByCacheKeyAndVersion(storyCacheKey, storyCacheVersion, partitionsToFetch);
	}
	
	/**
	 * The token carries both the key and the version, unlike the key-only tokens used for cache
	 * lookups and parsed user, social and member data.
	 */
	private void fetchStoryByCacheKeyAndVersion(String storyCacheKey, String storyCacheVersion, PartitionType[] partitionsToFetch) {
		EntityToken fakeStoryToken = createFakeEntityToken(storyCacheKey, storyCacheVersion);
		ArrayList<EntityToken> tokens = new ArrayList<EntityToken>();
		tokens.add(fakeStoryToken);

		apiCache.requestObjectsForPartitions(this, tokens, partitionsToFetch);
	}
	
	public void fetchStoryWithToken(EntityToken token) {
		ArrayList<EntityToken> tokens = new ArrayList<EntityToken>();
		tokens.add(token);
		
		apiCache.requestObjectsForPartitions(this, tokens, partitionsToFetch);
	}
	
	public void fetchOnlyConfigAndUserDataWithToken(EntityToken token) {
		ArrayList<EntityToken> tokens = new ArrayList<EntityToken>();
		tokens.add(token);
	    
		apiCache.requestObjectsForPartitions(this, tokens, configAndUserDataPartitions);
	}
	
	/**
	 * Requests only the social partition, for many stories in one call.
	 */
	public void fetchSocialDataForStories(ArrayList<EntityToken> tokensToFetch) {
		apiCache.requestObjects(this, tokensToFetch, PartitionType.SOCIAL);
	}
	
	/**
	 * On a miss, the proxy is assembled from whatever the API cache already holds for each of the
	 * four partitions. Partitions not cached are simply skipped, because StoryProxy.update ignores
	 * null. The result is stored even if empty, so later hits return this same proxy without
	 * rereading the cache. For any non-null key the result is never null.
	 */
	public StoryProxy getStoryProxyFromCache(String cacheKey) {
		if(cacheKey == null) {
			return null;
		}
		StoryProxy storyProxy = storyProxyByCacheKeyMap.get(cacheKey);
		if(storyProxy == null) {
			EntityToken fakeEntityToken = createFakeEntityToken(cacheKey);
			
			storyProxy = new StoryProxy();
			storyProxy.update(apiCache.getCachedObject(fakeEntityToken, PartitionType.CONFIG));
			storyProxy.update(apiCache.getCachedObject(fakeEntityToken, PartitionType.USER));
			storyProxy.update(apiCache.getCachedObject(fakeEntityToken, PartitionType.SOCIAL));
			storyProxy.update(apiCache.getCachedObject(fakeEntityToken, PartitionType.MEMBER));
			
			storyProxyByCacheKeyMap.put(cacheKey, storyProxy);
 		}
		return storyProxy;
	}
	
	/**
	 * Seeds social data from a tile's global save count, but only when the proxy has no social
	 * data yet, so fetched social data is never overwritten. Both the in-memory proxy and the
	 * cache's social partition are written so that they agree.
	 */
	public void maybeUpdateSocialData(TileInfoV2 tileInfo) {
		if (tileInfo == null) {
			return;
		}
		StorySocialData newSocialData = new StorySocialData();
		newSocialData.configDataCacheKey = tileInfo.token.cacheKey;
		newSocialData.globalSaveCount = tileInfo.globalSaveCount;
		StoryProxy storyProxy = getStoryProxyFromCache(newSocialData.configDataCacheKey);
		if (storyProxy.storySocialData == null) {
			storyProxy.update(newSocialData); // update the in-memory proxy's social data
			apiCache.cacheObject(PartitionType.SOCIAL, newSocialData, tileInfo.token); // update the social partition in the apiCache
		}
	}
	
	public boolean storyHasBeenRead(String storyCacheKey) {
		return readStories != null && readStories.contains(storyCacheKey);
	}
	
	/**
	 * The size check runs before the new key is appended. For example, with a max length of 50, a
	 * trimmed length of 30 and 50 stored keys, endIndex is 50 − 30 = 20, and the range from index
	 * 0 to 20 is removed before appending. Listeners are notified only when the key was not
	 * already marked as read.
	 */
	public void markStoryAsRead(String storyCacheKey) {
		if(readStories != null && !storyHasBeenRead(storyCacheKey)) {
			int maxLookbooksTracked = clientFlagsManager.clientFlags.maxLookbookHistoryLength;
			if(readStories.size() >= maxLookbooksTracked) {
				int endIndex = readStories.size() - clientFlagsManager.clientFlags.lookbookHistoryTrimmedLength;
				readStories.removeRange(0, endIndex);
			}
			readStories.addToQueue(storyCacheKey);
			
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put(UPDATED_STORY_KEY, storyCacheKey);
			notificationCenter.notifyEvent(STORY_READ_STATE_UPDATED, params);
		}
	}
	
	/*
	 * IAPICacheCallback Methods
	 */
	@Override
	public IAPIObject getRequestForCacheKeysAndPartitionType(ArrayList<String> cacheKeys, PartitionType partitionType) {
		// The API cache asks for one request per partition type covering a batch of keys.
		// Partition types other than these four yield null.
		if (partitionType == PartitionType.CONFIG) {
			return getStoriesConfigDataRequest(cacheKeys);
		} else if (partitionType == PartitionType.USER) {
			return getStoriesUserDataRequest(cacheKeys);
		} else if (partitionType == PartitionType.SOCIAL) {
			return getStoriesSocialDataRequest(cacheKeys);
		} else if (partitionType == PartitionType.MEMBER) {
			return getStoriesMemberDataRequest(cacheKeys);
		} else {
			return null;
		}
	}
	
	@Override
	public HashMap<EntityToken, IAPIObject> parseResponse(Object responseData, PartitionType partitionType) {
		// Config data is keyed by the token that came in the response. The other partitions are
		// keyed by a key-only token built from configDataCacheKey, which is why their lookups also
		// use key-only tokens.
		if (partitionType == PartitionType.CONFIG) {
			return getConfigDataByToken(responseData);
		} else if (partitionType == PartitionType.USER) {
			return getUserDataByToken(responseData);
		} else if (partitionType == PartitionType.SOCIAL) {
			return getSocialDataByToken(responseData);
		} else if (partitionType == PartitionType.MEMBER) {
			return getMemberDataByToken(responseData);
		} else {
			return null;
		}
	}
	
	@Override
	public void receivedObjects(HashMap<String, IAPIObject> resultsMapByCacheKey) {
		if (resultsMapByCacheKey != null) {
			HashSet<String> updatedKeys = new HashSet<String>();
			for (String cacheKey : resultsMapByCacheKey.keySet()) {
				StoryProxy storyProxy = storyProxyByCacheKeyMap.get(cacheKey);
				if (storyProxy == null) {
					storyProxy = new StoryProxy();
					storyProxyByCacheKeyMap.put(cacheKey, storyProxy);
				}
				if (storyProxy.update(resultsMapByCacheKey.get(cacheKey))) {
					updatedKeys.add(cacheKey);
				}
			}
			
			if (updatedKeys.size() > 0) {
				HashMap<String, Object> args = new HashMap<String, Object>();
				args.put(UPDATED_STORIES_KEYS, updatedKeys);
				notificationCenter.notifyEvent(STORIES_UPDATED_EVENT, args);
			}
		}
	}

	/**
	 * Listeners get no detail about which request or partition failed.
	 */
	@Override
	public void fetchFailed(IAPIObject failedRequest, ApiResponse2 responseInfo, PartitionType partitionType) {
		notificationCenter.notifyEvent(STORIES_UPDATE_FAILED_EVENT);
	}
	
	/*
	 * Private Methods
	 */
	
	private GetStoriesConfigDataRequest getStoriesConfigDataRequest(ArrayList<String> cacheKeysToFetch) {
		GetStoriesConfigDataRequest getStoriesConfigDataRequest = new GetStoriesConfigDataRequest();
		getStoriesConfigDataRequest.cacheKeys = cacheKeysToFetch;
		return getStoriesConfigDataRequest;
	}

	private GetStoriesUserDataRequest getStoriesUserDataRequest(ArrayList<String> cacheKeysToFetch) {
		GetStoriesUserDataRequest getStoriesUserDataRequest = new GetStoriesUserDataRequest();
		getStoriesUserDataRequest.cacheKeys = cacheKeysToFetch;
		return getStoriesUserDataRequest;
	}

	private GetStoriesSocialDataRequest getStoriesSocialDataRequest(ArrayList<String> cacheKeysToFetch) {
		GetStoriesSocialDataRequest getStoriesSocialDataRequest = new GetStoriesSocialDataRequest();
		getStoriesSocialDataRequest.cacheKeys = cacheKeysToFetch;
		return getStoriesSocialDataRequest;
	}
	
	private GetStoriesMemberDataRequest getStoriesMemberDataRequest(ArrayList<String> cacheKeysToFetch) {
		GetStoriesMemberDataRequest getStoriesMemberDataRequest = new GetStoriesMemberDataRequest();
		getStoriesMemberDataRequest.cacheKeys = cacheKeysToFetch;
		return getStoriesMemberDataRequest;
	}
	
	private HashMap<EntityToken, IAPIObject> getConfigDataByToken(Object responseData) {
		HashMap<EntityToken, IAPIObject> configDataByToken = new HashMap<EntityToken, IAPIObject>();
		// The cast assumes the cache hands back the response type matching the request this class
		// built for the config partition.
		GetStoriesConfigDataResponse response = (GetStoriesConfigDataResponse) responseData;
		for (StoryConfigData storyConfigData : response.storiesConfigData) {
			configDataByToken.put(storyConfigData.token, storyConfigData);
		}

		return configDataByToken;
	}

	private HashMap<EntityToken, IAPIObject> getUserDataByToken(Object responseData) {
		HashMap<EntityToken, IAPIObject> userDataByToken = new HashMap<EntityToken, IAPIObject>();
		GetStoriesUserDataResponse response = (GetStoriesUserDataResponse) responseData;
		for (StoryUserData storyUserData : response.storiesUserData) {
			// User data is keyed by a token holding only the cache key, whatever version was
			// requested.
			userDataByToken.put(createFakeEntityToken(storyUserData.configDataCacheKey), storyUserData);
		}

		return userDataByToken;
	}

	private HashMap<EntityToken, IAPIObject> getSocialDataByToken(Object responseData) {
		HashMap<EntityToken, IAPIObject> socialDataByToken = new HashMap<EntityToken, IAPIObject>();
		GetStoriesSocialDataResponse response = (GetStoriesSocialDataResponse) responseData;
		for (StorySocialData storySocialData : response.storiesSocialData) {
			socialDataByToken.put(createFakeEntityToken(storySocialData.configDataCacheKey), storySocialData);
		}

		return socialDataByToken;
	}
	
	private HashMap<EntityToken, IAPIObject> getMemberDataByToken(Object responseData) {
		HashMap<EntityToken, IAPIObject> memberDataByToken = new HashMap<EntityToken, IAPIObject>();
		GetStoriesMemberDataResponse response = (GetStoriesMemberDataResponse) responseData;
		for (StoryMemberData storyMemberData : response.storiesMemberData) {
			memberDataByToken.put(createFakeEntityToken(storyMemberData.configDataCacheKey), storyMemberData);
		}

		return memberDataByToken;
	}
	
	private EntityToken createFakeEntityToken(String cacheKey) {
		EntityToken token = new EntityToken();
		token.cacheKey = cacheKey;
		return token;
	}
	
	private EntityToken createFakeEntityToken(String cacheKey, String cacheVersion) {
		EntityToken token = new EntityToken();
		token.cacheKey = cacheKey;
		token.cacheVersion = cacheVersion;
		return token;
	}

	private SaveStoryRequest saveStoryRequest;
	private UnsaveStoryRequest unsaveStoryRequest;
	
	/**
	 * True while a save or an unsave sent by saveStory or unsaveStory has not yet reached
	 * completedResponse.
	 */
	public boolean isSaveOrUnsaveRequestInFlight() {
		return (saveStoryRequest != null || unsaveStoryRequest != null);
	}

	/**
	 * Returns false without sending anything if a save is already pending; unsave requests are
	 * tracked separately, so one save and one unsave can be in flight together.
	 */
	public boolean saveStory(String storyCacheKey) {
		if (saveStoryRequest != null)
			return false;
		Location loc = locationNotifier.getLastLocation();
		saveStoryRequest = new SaveStoryRequest();
		saveStoryRequest.cacheKey = storyCacheKey;
		if(loc != null) {
			saveStoryRequest.latitude = loc.getLatitude();
			saveStoryRequest.longitude = loc.getLongitude();
		}
		// The field is set before fetch is called, so a repeat call made before the response
		// arrives is rejected.
		apiManager.fetch(saveStoryRequest, this);
		return true;
	}
	
	/**
	 * Same single-flight rule as saveStory, but with no location attached.
	 */
	public boolean unsaveStory(String storyCacheKey) {
		if (unsaveStoryRequest != null)
			return false;
		unsaveStoryRequest = new UnsaveStoryRequest();
		unsaveStoryRequest.cacheKey = storyCacheKey;
		apiManager.fetch(unsaveStoryRequest, this);
		return true;
	}

	@Override
	public void completedResponse(IAPIObject request, DataResponse response) {
		// An answered save or unsave lets the next one be sent.
		if (request == saveStoryRequest) {
			// Matching is by reference, so only the exact request object sent by saveStory or
			// unsaveStory clears its slot. The base class still handles every response, including
			// these.
			saveStoryRequest = null;
		} else if (request == unsaveStoryRequest) {
			unsaveStoryRequest = null;
		}
		super.completedResponse(request, response);
	}

	@Override
	public void onNotification(String eventKey, HashMap<String, Object> argsMap) {
		// On an account switch, read history is reloaded from the queue stored for the new user
		// id; proxies and pending requests are left as they are.
		if(eventKey == "UserAccountIdChangedEvent") {
			readStories = new SKPersistentQueue(context, userAccount.getUserId(), PersistentQueueType.QUEUE_TYPE_STRING);			
		}
	}
	
	private void invalidateStoryMembers(String storyCacheKey) {
		StoryProxy storyProxy = getStoryProxyFromCache(storyCacheKey);
		if(storyProxy != null) {
			storyProxy.storyMemberData = null;
			apiCache.invalidateForPartitions(storyCacheKey, new PartitionType[]{PartitionType.MEMBER});
		}		
	}
}
