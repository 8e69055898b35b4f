/*
 * Keeps a proxy for each offer, built from three cached partitions (config, user, social), and
 * issues the write calls that save, unsave or award an instant bonus on an offer. Reads go through
 * APICache, which calls back here to build one request per partition and to parse each response
 * into a token-keyed map. It then hands back objects keyed by cache key, which receivedObjects
 * merges into an LRU map of OfferProxy before broadcasting the changed keys. Writes go through
 * APIManager with this object as the callback. completedResponse matches the finished request by
 * identity against the in-flight fields, updates the cached user partition and the proxy, adjusts
 * the social save count and posts a success or failure event through NotificationCenter. Save and
 * unsave share one in-flight guard and the bonus has its own; destroy cancels all three before
 * dropping the cache and notifier references.
 */
package com.melmetro.app.offers;

import android.location.Location;
import androidx.collection.LruCache;

import com.melmetro.app.SKPersistentCache.APICache;
import com.melmetro.app.SKPersistentCache.APICache.PartitionType;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.fetchers.DataResponse;
import network.ApiResponse2;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.skapi.AwardInstantBonusRequestV2;
import com.melmetro.app.fetchers.api.skapi.AwardInstantBonusV2Response;
import com.melmetro.app.fetchers.api.skapi.EntityToken;
import com.melmetro.app.fetchers.api.SKAPI.GetOffersConfigDataRequest;
import com.melmetro.app.fetchers.api.SKAPI.GetOffersConfigDataResponse;
import com.melmetro.app.fetchers.api.SKAPI.GetOffersSocialDataRequest;
import com.melmetro.app.fetchers.api.SKAPI.GetOffersSocialDataResponse;
import com.melmetro.app.fetchers.api.SKAPI.GetOffersUserDataRequest;
import com.melmetro.app.fetchers.api.SKAPI.GetOffersUserDataResponse;
import com.melmetro.app.fetchers.api.SKAPI.OfferV3ConfigData;
import com.melmetro.app.fetchers.api.SKAPI.OfferV3SocialData;
import com.melmetro.app.fetchers.api.skapi.OfferV3UserData;
import com.melmetro.app.fetchers.api.SKAPI.SaveOfferRequestV2;
import com.melmetro.app.fetchers.api.SKAPI.SaveOfferV2Response;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.fetchers.api.SKAPI.UnsaveOfferRequestV2;
import com.melmetro.app.fetchers.api.SKAPI.UnsaveOfferV2Response;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.util.NotificationCenter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

/**
 * A single instance serves as the requester for APICache and as the callback for APIManager, so
 * cancelling with `this` reaches every request this object started.
 */
public class OffersDataSource implements APICache.RequestCallback, IAPICallback {
	/**
	 * The constants from here to UPDATE_FAILED_CACHE_KEYS are the keys under which events posted
	 * here put their payload in the args map.
	 */
	public static final String OFFER_CACHE_KEY = "cacheKey";
	public static final String FROM_BOOK_CACHE_KEY = "fromBookCacheKey";
	public static final String OFFER_PROXY_KEY = "offerProxyKey";
	public static final String OFFER_SAVE_STATUS = "offerSaveStatus";
	public static final String OFFER_BOOK_CACHE_KEY = "offerBookCacheKey";
	public static final String DATA_RESPONSE_KEY = "dataResponseKey";
	/**
	 * Posted by receivedObjects with the set of changed cache keys under UPDATED_OFFER_KEYS; its
	 * failure counterpart carries the failed config request's cache keys under
	 * UPDATE_FAILED_CACHE_KEYS.
	 */
	public static final String OFFERS_UPDATED_EVENT = "offersUpdatedEvent";
    public static final String OFFERS_UPDATE_FAILED_EVENT = "offersUpdateFailedEvent";
	public static final String UPDATED_OFFER_KEYS = "updatedOfferKey";
	public static final String UPDATED_OFFER_TILE = "updatedOfferTile";
	public static final String IGNORE_TOTAL_FAVES_UPDATE = "ignoreTotalFavesUpdate";
    public static final String UPDATE_FAILED_CACHE_KEYS = "updateFailedCacheKeys";

	/**
	 * The failure event goes out with no args when the server returns an error message or no user
	 * data, and with the DataResponse under DATA_RESPONSE_KEY when the call itself fails.
	 */
	public static final String OFFER_UPDATED_EVENT_TYPE_INSTANT_BONUS_FAILED =
			"offerUpdatedEventTypeInstantBonusFailed";
	public static final String OFFER_UPDATED_EVENT_TYPE_INSTANT_BONUS_SUCCESS =
			"offerUpdatedEventTypeInstantBonusSuccess";
	
	/**
	 * Both save and unsave post these two events. A success carries the offer cache key, the
	 * proxy, the previous list key and IGNORE_TOTAL_FAVES_UPDATE. A failure may carry the status
	 * and list key, the DataResponse, or nothing at all.
	 */
	public static final String OFFER_UPDATED_EVENT_TYPE_SAVE_FAILED = "offerUpdatedEventTypeFaveFailed";
	public static final String OFFER_UPDATED_EVENT_TYPE_SAVE_SUCCESS = "offerUpdatedEventTypeFaveSuccess";

	/**
	 * Every offer fetch asks for all three partitions, and each one is answered by its own request
	 * built in getRequestForCacheKeysAndPartitionType.
	 */
	private static final PartitionType[] partitionsToFetch  = { PartitionType.CONFIG, PartitionType.USER,
																PartitionType.SOCIAL };

	// API manager
	private APIManager apiManager;
	// Object cache
	private APICache apiCache;
	// Subscribe/broadcast notification center
	private NotificationCenter notificationCenter;
	// Offer proxy maintained by this object
	private LruCache<String, OfferProxy> offerProxyByCacheKeyMap;
	// locationNotifier
	private LocationNotifier locationNotifier;
	// alertViewFactory
	private AlertViewFactory alertViewFactory;
	
	// The current save offer request in flight
	private SaveOfferRequestV2 saveOfferRequest;
	// The current unsave offer request in flight
	private UnsaveOfferRequestV2 unsaveOfferRequest;
	// The current instant bonus request in flight
	private AwardInstantBonusRequestV2 instantBonusRequest;

	/**
	 * clientFlagsManager is read only here, for the LRU size, and is not kept.
	 */
	public OffersDataSource(APICache apiCache, APIManager apiManager, NotificationCenter notificationCenter,
            ClientFlagsManager clientFlagsManager, LocationNotifier locationNotifier,
            AlertViewFactory alertViewFactory) {
		this.apiCache = apiCache;
		this.apiManager = apiManager;
		this.notificationCenter = notificationCenter;
		this.locationNotifier = locationNotifier;
		this.alertViewFactory = alertViewFactory;
		// Once the configured size is reached, the least recently used proxy is evicted. A later
		// getOfferProxyFromCache rebuilds it from whatever APICache still holds.
		this.offerProxyByCacheKeyMap = new LruCache<String, OfferProxy>(
				clientFlagsManager.clientFlags.offersDataSourceOfferProxyCacheSize);
	}
	
	/**
	 * After this call, apiCache and notificationCenter are null, so the fetch methods and any late
	 * notification would fail. A pending instant bonus request is cancelled here as well.
	 */
	public void destroy() {
		// The null check lets destroy run a second time, because apiCache is cleared at the end of
		// the first call.
		if (apiCache != null) {
			apiCache.cancelRequests(this);
		}
		// Each in-flight field is cleared after its cancel, so a repeated destroy cancels nothing
		// more; apiManager itself is kept.
		if (saveOfferRequest != null) {
			apiManager.cancel(saveOfferRequest, this);
		}
		saveOfferRequest = null;
		if (unsaveOfferRequest != null) {
			apiManager.cancel(unsaveOfferRequest, this);
		}
		unsaveOfferRequest = null;
		if (instantBonusRequest != null) {
			apiManager.cancel(instantBonusRequest, this);
		}
		instantBonusRequest = null;
		apiCache = null;
		notificationCenter = null;
	}

	/**
	 * Only the proxies are dropped. The partitions stay in APICache, so the next lookup rebuilds
	 * each proxy from them.
	 */
	public void clear() {
		offerProxyByCacheKeyMap.evictAll();
	}

	/**
	 * Wraps the single token so it follows the same path as fetchOffersForTokens. Results come
	 * back through receivedObjects, and config failures through fetchFailed.
	 */
	public void fetchOffer(EntityToken offertoken) {
		ArrayList<EntityToken> offerTokens = new ArrayList<EntityToken>();
		offerTokens.add(offertoken);
		apiCache.requestObjectsForPartitions(this, offerTokens, partitionsToFetch);
	}

	public void fetchOffersForTokens(ArrayList<EntityToken> offerTokens) {
		apiCache.requestObjectsForPartitions(this, offerTokens, partitionsToFetch);
	}
	
	/*
	 * Returns the offer proxy with the given cache key, constructing it from the cached partitions
	 * if it is not yet known. Returns null for a null key.
	 */
	public OfferProxy getOfferProxyFromCache(String key) {
		if (key == null) {
			return null;
		}
		// LruCache.get also marks the entry as most recently used.
		OfferProxy proxy = offerProxyByCacheKeyMap.get(key);
		if (proxy == null) {
			// Partitions are looked up by cache key alone, so a token holding only the key is
			// enough.
			EntityToken fakeToken = createFakeEntityToken(key);
			proxy = new OfferProxy();
			// Partitions missing from the cache leave gaps. The proxy is still stored, and
			// receivedObjects fills it in later because it updates this same instance.
			proxy.update(apiCache.getCachedObject(fakeToken, PartitionType.CONFIG));
			proxy.update(apiCache.getCachedObject(fakeToken, PartitionType.USER));
			proxy.update(apiCache.getCachedObject(fakeToken, PartitionType.SOCIAL));
			offerProxyByCacheKeyMap.put(key, proxy);
		}
		return proxy;
	}

	// If we have created an offer proxy without social
	// data, fill it from the tile's global save count.
	public void maybeUpdateSocialData(TileInfoV2 tileInfo) {
		// A null tile does nothing. The proxy is created from the cache if needed, so proxy is
		// never null here.
		if (tileInfo != null) {
			OfferV3SocialData socialData = new OfferV3SocialData();
			socialData.configDataCacheKey = tileInfo.token.cacheKey;
			socialData.globalSaveCount =  tileInfo.globalSaveCount;
			OfferProxy proxy = getOfferProxyFromCache(socialData.configDataCacheKey);
			// An existing social entry is not overwritten. For example, a tile with
			// globalSaveCount 12 fills the count only when the proxy has no social data yet.
			if (proxy.offerSocialData == null) {
				proxy.update(socialData);
				// Writing to APICache as well means a proxy rebuilt after LRU eviction keeps the
				// same count.
				apiCache.cacheObject(PartitionType.SOCIAL, socialData, tileInfo.token);    				
			}
		}
	}


	/*
	* IAPICacheCallback callbacks
	*/
	public IAPIObject getRequestForCacheKeysAndPartitionType(ArrayList<String> cacheKeys, PartitionType type) {
		// APICache passes one partition type per call with its batch of cache keys; an unlisted
		// type yields null.
		if (type == PartitionType.CONFIG) {
			return getOffersConfigRequest(cacheKeys);
		} else if (type == PartitionType.USER) {
			return getOffersUserRequest(cacheKeys);
		} else if (type == PartitionType.SOCIAL) {
			return getOffersSocialDataRequest(cacheKeys);
		}
		return null;
	}

	/*
	 * Maps entity tokens to objects we store in the cache for that partition
	 * type.
	 */
	public HashMap<EntityToken, IAPIObject> parseResponse(Object responseData, PartitionType type) {
		// The type must match the request built for it, because each helper casts responseData to
		// that partition's response class.
		if (type == PartitionType.CONFIG) {
			return getConfigDataByToken(responseData);
		} else if (type == PartitionType.USER) {
			return getUserDataByToken(responseData);
		} else if (type == PartitionType.SOCIAL) {
			return getSocialDataByToken(responseData);
		}
		return null;
	}
	
	/*
	 * Updates the data store with retrieved entities.  The map is keyed by the cache key of the
	 * corresponding objects.
	 */
	public void receivedObjects(HashMap<String, IAPIObject> objectsByCacheKey) {
		// A null map is ignored and no event is posted.
		if (objectsByCacheKey != null) {
			HashSet<String> updatedOfferKeys = new HashSet<String>();
			for (String cacheKey : objectsByCacheKey.keySet()) {
				// A proxy created here holds only the objects received in this call, not other
				// partitions already in APICache.
				OfferProxy proxy = offerProxyByCacheKeyMap.get(cacheKey);
				if (proxy == null) {
					proxy = new OfferProxy();
					offerProxyByCacheKeyMap.put(cacheKey, proxy);
				}
				// Only keys whose proxy reports a change are collected for the event.
				if (proxy.update(objectsByCacheKey.get(cacheKey))) {
					updatedOfferKeys.add(cacheKey);
				}
			}
	
			// The event is skipped when nothing changed.
			if (updatedOfferKeys.size() > 0) {
				final HashMap<String, Object> args = new HashMap<String, Object>();
				args.put(UPDATED_OFFER_KEYS, updatedOfferKeys);
				notificationCenter.notifyEvent(OFFERS_UPDATED_EVENT, args);
			}
		}
	}
	
    /**
     * Only config failures are reported; user and social failures post nothing. The cast relies on
     * the request having been built by getOffersConfigRequest.
     */
    public void fetchFailed(IAPIObject request, ApiResponse2 dataResponse, PartitionType type) {
        if ( type == PartitionType.CONFIG) {
            final HashMap<String, Object> args = new HashMap<String, Object>();
            GetOffersConfigDataRequest configRequest = (GetOffersConfigDataRequest) request;
            args.put(UPDATE_FAILED_CACHE_KEYS, configRequest.cacheKeys);
            notificationCenter.notifyEvent(OFFERS_UPDATE_FAILED_EVENT, args);
        }
    }

	/*
	 * Builds Get Offers Config Data request.
	 */
	private GetOffersConfigDataRequest getOffersConfigRequest(ArrayList<String> cacheKeys) {
		GetOffersConfigDataRequest request = new GetOffersConfigDataRequest();
		request.cacheKeys = cacheKeys;
		return request;
	}
	
	/*
	 * Builds Get Offers User Data request.
	 */
	private GetOffersUserDataRequest getOffersUserRequest(ArrayList<String> cacheKeys) {
		GetOffersUserDataRequest request = new GetOffersUserDataRequest();
		request.cacheKeys = cacheKeys;
		return request;
	}

	/*
	 * Builds Get Offers Social Data request.
	 */
	private GetOffersSocialDataRequest getOffersSocialDataRequest(ArrayList<String> cacheKeys) {
		GetOffersSocialDataRequest request = new GetOffersSocialDataRequest();
		request.cacheKeys = cacheKeys;
		return request;
	}

	/*
	 * Returns a map of offers config data, keyed by token, retrieved from a Get Offers Config Data
	 * response.
	 */
	private HashMap<EntityToken, IAPIObject> getConfigDataByToken(Object Response) {
		// Config data is keyed by the token it carries, while user and social data are keyed by a
		// token built from configDataCacheKey. This way all three partitions of an offer meet
		// under the same cache key.
		HashMap<EntityToken, IAPIObject> dataByToken = new HashMap<EntityToken, IAPIObject>();
		GetOffersConfigDataResponse response = (GetOffersConfigDataResponse)Response;
		// offersConfigData must be non-null here, since the loop has no guard.
		for (OfferV3ConfigData data : response.offersConfigData) {
			dataByToken.put(data.token, data);    			
		}
		return dataByToken;
	}

	/*
	 * Returns a map of offers user data, keyed by token, retrieved from a Get Offers User Data
	 * response.
	 */
	private HashMap<EntityToken, IAPIObject> getUserDataByToken(Object Response) {
		HashMap<EntityToken, IAPIObject> dataByToken = new HashMap<EntityToken, IAPIObject>();
		GetOffersUserDataResponse response = (GetOffersUserDataResponse)Response;
		// A null user data list yields an empty map.
		if (response.offersUserData != null) {
			for (OfferV3UserData data : response.offersUserData) {
				dataByToken.put(createFakeEntityToken(data.configDataCacheKey), data);
			}
		}
		return dataByToken;
	}

	/*
	 * Returns a map of offers social data, keyed by token, retrieved from a Get Offers Social Data
	 * response.
	 */
	private HashMap<EntityToken, IAPIObject> getSocialDataByToken(Object Response) {
		HashMap<EntityToken, IAPIObject> dataByToken = new HashMap<EntityToken, IAPIObject>();
		GetOffersSocialDataResponse response = (GetOffersSocialDataResponse)Response;
		// offersSocialData must be non-null here, since the loop has no guard.
		for (OfferV3SocialData data : response.offersSocialData) {
			dataByToken.put(createFakeEntityToken(data.configDataCacheKey), data);
		}
		return dataByToken;
	}

	// Creates a fake entity token - we only ever query by cache key, so we need this in order to wrap what we get
	// in proxies and update the appropriate partition.
	private EntityToken createFakeEntityToken(String cacheKey) {
		EntityToken fakeToken = new EntityToken();
		fakeToken.cacheKey = cacheKey;
		return fakeToken;
	}

	/*
	 * API methods for the two write calls in the offers data source.
	 */
	public void saveOffer(String offerId, String listCacheKey) {
		// A null id or list key, or any pending save or unsave, drops the call silently with no
		// event.
		if (offerId == null || listCacheKey == null 
				|| isSaveOrUnsaveRequestInFlight()) {
			return;
		}
		
		// Build save offer request
        Location loc = locationNotifier.getLastLocation();
		// The field is set before fetch so completedResponse can match the response by identity.
		// Until then it also blocks further saves and unsaves.
		saveOfferRequest = new SaveOfferRequestV2();
        saveOfferRequest.offerId = offerId;
        saveOfferRequest.listCacheKey = listCacheKey;
        if (loc != null) {
            saveOfferRequest.latitude = loc.getLatitude();
            saveOfferRequest.longitude = loc.getLongitude();
        }
		apiManager.fetch(saveOfferRequest, this);
	}

	public void unsaveOffer(String offerId) {
		// This shares the guard with saveOffer, so an unsave made while a save is pending is
		// dropped.
		if (isSaveOrUnsaveRequestInFlight()) {
			return;
		}

		// Build unsave offer request
		unsaveOfferRequest = new UnsaveOfferRequestV2();
		unsaveOfferRequest.offerId = offerId;
		apiManager.fetch(unsaveOfferRequest, this);
	}
	
	public boolean isSaveOrUnsaveRequestInFlight() {
        return saveOfferRequest != null || unsaveOfferRequest != null;
    }

	public void awardInstantBonus(String offerId, String storyId) {
		// Only one bonus request runs at a time, independent of the save and unsave guard.
		if (instantBonusRequest != null ) { 
			return;
		}

		// Build instant bonus request
		instantBonusRequest = new AwardInstantBonusRequestV2();
		instantBonusRequest.entityId = offerId;
		instantBonusRequest.storyId = storyId;
		apiManager.fetch(instantBonusRequest, this);
	}


	/*
	 * Updates the offer proxy and the cached user partition with the given offer user data.
	 */
	public void updateOfferUserPartition(OfferV3UserData offerUserData) {
		// Null is ignored. getOfferProxyFromCache creates the proxy if it is absent, and the cache
		// write lets a proxy rebuilt later see the same user data.
		if (offerUserData != null) {
			OfferProxy proxy = getOfferProxyFromCache(offerUserData.configDataCacheKey);
			proxy.update(offerUserData);
			updateOfferPartition(PartitionType.USER, offerUserData, createFakeEntityToken(
					offerUserData.configDataCacheKey));
		}
	}

	/*
	 * Helper method to increment the global save count in the cached social partition for the given offer.
	 * Will update the entry in the cache for the social partition.
	 */
	private OfferV3SocialData incrementGlobalSaveCachedSocialPartition(String configDataCacheKey) {
		// The first branch covers a cached count, for example 5, which becomes 6 and is re-cached.
		// The second covers no cached entry when the proxy has social data; only the proxy's count
		// is raised and null is returned. Otherwise, with no entry anywhere or a cached entry with
		// a null count, a fresh social partition is fetched and arrives through receivedObjects.
		if (configDataCacheKey == null) {
			return null;
		}
		
		OfferV3SocialData socialCachedData = (OfferV3SocialData) apiCache.getCachedObject(createFakeEntityToken(configDataCacheKey), PartitionType.SOCIAL);
		OfferProxy proxy = offerProxyByCacheKeyMap.get(configDataCacheKey);
		if (socialCachedData != null && socialCachedData.globalSaveCount != null) {
			// The cached object is changed in place and then written back, so the proxy and the
			// cache share the new count.
			socialCachedData.globalSaveCount++;
			updateOfferPartition(PartitionType.SOCIAL, socialCachedData, 
					createFakeEntityToken(configDataCacheKey));    				
		} else if (socialCachedData == null && proxy != null && proxy.offerSocialData != null) {
			proxy.offerSocialData.globalSaveCount++;  
		} else {
			ArrayList<EntityToken> tokens = new ArrayList<EntityToken>();
			tokens.add(createFakeEntityToken(configDataCacheKey));
			apiCache.requestObjects(this, tokens, PartitionType.SOCIAL);
		}

		// This may be null, and the caller passes it straight to proxy.update.
		return socialCachedData;
	}
	
	/*
	 * Helper method to decrement the global save count in the cached social partition for the given offer.
	 * Will update the entry in the cache for the social partition.
	 */
	private OfferV3SocialData decrementGlobalSaveCachedSocialPartition(String configDataCacheKey) {
		if (configDataCacheKey == null) {
			return null;
		}
		
		OfferV3SocialData socialCachedData = (OfferV3SocialData) apiCache.getCachedObject(createFakeEntityToken(configDataCacheKey), PartitionType.SOCIAL);
		OfferProxy proxy = offerProxyByCacheKeyMap.get(configDataCacheKey);
		// A cached count must be above zero to drop, for example 1 to 0 and re-cached. Unlike the
		// increment, the proxy branch runs whenever the proxy has social data, even if a cache
		// entry exists with count 0 or null.
		if (socialCachedData != null && socialCachedData.globalSaveCount != null 
				&& socialCachedData.globalSaveCount > 0) {
			socialCachedData.globalSaveCount--;
			updateOfferPartition(PartitionType.SOCIAL, socialCachedData,
					createFakeEntityToken(configDataCacheKey));    				
		} else if (proxy != null && proxy.offerSocialData != null) {
			proxy.offerSocialData.globalSaveCount--;  
		} else if (socialCachedData == null) {
			ArrayList<EntityToken> tokens = new ArrayList<EntityToken>();
			tokens.add(createFakeEntityToken(configDataCacheKey));
			apiCache.requestObjects(this, tokens, PartitionType.SOCIAL);
		}

		return socialCachedData;
	}

	/*
	 * Helper method to update a cached partition.
	 */
	private void updateOfferPartition(PartitionType partitionType, IAPIObject objectPart, 
			EntityToken offerToken) {
		// Every partition write from the save, unsave and bonus paths goes through this one call.
		apiCache.cacheObject(partitionType, objectPart, offerToken);
	}

	/*
	 * Notifies failure event.
	 */
	private void notifyFailedResponse(DataResponse dataResponse, String event) {
		// Listeners get the raw DataResponse under DATA_RESPONSE_KEY.
		final HashMap<String, Object> args = new HashMap<String, Object>();
		args.put(DATA_RESPONSE_KEY, dataResponse);
		notificationCenter.notifyEvent(event, args);
	}

	/*
	 * IAPICallback callbacks
	 */
	@Override
	public void receivedResponse(IAPIObject request, DataResponse dataResponse) {
		// ignore
	}

	@Override
	public void completedResponse(IAPIObject request, DataResponse dataResponse) {
		// Requests are matched by reference, so a response for a cancelled or unknown request
		// falls through. Each handler runs before its field is cleared, which keeps
		// isSaveOrUnsaveRequestInFlight true while its events are posted.
		if (request == instantBonusRequest) {
			onInstantBonusResponse(dataResponse);
			instantBonusRequest = null;	
		} else if (request == saveOfferRequest) {
		    onSaveOfferResponse(request, dataResponse);
			saveOfferRequest = null;
		} else if (request == unsaveOfferRequest) {
			onUnsaveOfferResponse(dataResponse);
			unsaveOfferRequest = null;
		} 
	}

	/*
	 * Handles save offer response.
	 */
    private void onSaveOfferResponse(IAPIObject request, DataResponse dataResponse) {
        // The success path needs a successful response, status 0 and user data. Any other status,
        // or missing user data, takes the inner failure branch.
        if (dataResponse.success && dataResponse.responseData != null) {
            SaveOfferV2Response response = (SaveOfferV2Response)dataResponse.responseData;
            final HashMap<String, Object> args = new HashMap<String, Object>();
            args.put(OFFER_SAVE_STATUS, response.status);
            if (response.status != null && response.status.intValue() == 0
                    && response.savedOfferUserData != null) {
                String offerCacheKey = response.savedOfferUserData.configDataCacheKey;
                // The user partition is cached before the proxy is fetched, so a proxy built fresh
                // from the cache already includes it.
                updateOfferPartition(PartitionType.USER, response.savedOfferUserData, 
                        createFakeEntityToken(offerCacheKey));   
                
                OfferProxy offerProxy = getOfferProxyFromCache(offerCacheKey);
                // This is read before the proxy takes the saved user data. When true, the count is
                // left alone and listeners are told so through IGNORE_TOTAL_FAVES_UPDATE.
                boolean fromDiscoList = offerProxy.userListCacheKey() != null;
                // If current user is in list, don't update total faves count.
                if (!fromDiscoList) {
                    offerProxy.update(incrementGlobalSaveCachedSocialPartition(offerCacheKey));
                }

                String fromBookCacheKey = offerProxy.userListCacheKey();
                offerProxy.update(response.savedOfferUserData);
                args.put(FROM_BOOK_CACHE_KEY, fromBookCacheKey);
				args.put(OFFER_CACHE_KEY, response.savedOfferUserData.configDataCacheKey);
				args.put(OFFER_PROXY_KEY, offerProxy);
				args.put(IGNORE_TOTAL_FAVES_UPDATE, fromDiscoList);
                notificationCenter.notifyEvent(OFFER_UPDATED_EVENT_TYPE_SAVE_SUCCESS, args);
            } else {
                // The list key comes from the original request, because the response carries no
                // usable user data here.
                final SaveOfferRequestV2 saveOfferRequest = (SaveOfferRequestV2)request;
                args.put(OFFER_BOOK_CACHE_KEY, saveOfferRequest.listCacheKey);
                notificationCenter.notifyEvent(OFFER_UPDATED_EVENT_TYPE_SAVE_FAILED, args);
            }
        } else {
            // This is a call-level failure, posted with the DataResponse.
            notifyFailedResponse(dataResponse, OFFER_UPDATED_EVENT_TYPE_SAVE_FAILED);
        }
    }

	/*
	 * Handles unsave offer response.
	 */
	private void onUnsaveOfferResponse(DataResponse dataResponse) {
		if (dataResponse.success && dataResponse.responseData != null) {
			UnsaveOfferV2Response response = (UnsaveOfferV2Response)dataResponse.responseData; 
			if (response.unsavedOfferUserData != null) {
				String offerCacheKey = response.unsavedOfferUserData.configDataCacheKey;
				updateOfferPartition(PartitionType.USER, response.unsavedOfferUserData, 
						createFakeEntityToken(offerCacheKey));   
				OfferProxy offerProxy = getOfferProxyFromCache(offerCacheKey);
                // The list key is read before the update, so FROM_BOOK_CACHE_KEY holds the list
                // the offer was removed from.
                String fromBookCacheKey = offerProxy.userListCacheKey();
                offerProxy.update(response.unsavedOfferUserData);
				// Unsave always tries to lower the count, so IGNORE_TOTAL_FAVES_UPDATE is always
				// false below.
				offerProxy.update(decrementGlobalSaveCachedSocialPartition(offerCacheKey));
				final HashMap<String, Object> args = new HashMap<String, Object>();
				args.put(FROM_BOOK_CACHE_KEY, fromBookCacheKey);
				args.put(OFFER_CACHE_KEY, response.unsavedOfferUserData.configDataCacheKey);
				args.put(OFFER_PROXY_KEY, offerProxy);
				args.put(IGNORE_TOTAL_FAVES_UPDATE, false);
				notificationCenter.notifyEvent(OFFER_UPDATED_EVENT_TYPE_SAVE_SUCCESS, args);
			} else {
				// Posted with no args.
				notificationCenter.notifyEvent(OFFER_UPDATED_EVENT_TYPE_SAVE_FAILED);
			}
		}else {
			notifyFailedResponse(dataResponse, OFFER_UPDATED_EVENT_TYPE_SAVE_FAILED);
		}
	}
	
	/*
	 * Handles instant bonus response.
	 */
	private void onInstantBonusResponse(DataResponse dataResponse) {
		if (dataResponse.success && dataResponse.responseData != null) {
			AwardInstantBonusV2Response response = (AwardInstantBonusV2Response)dataResponse.responseData;
			// An error message takes precedence over any user data: the failure event is posted
			// first and then the server text is shown in an alert.
			if (response.errorMsg != null) {
				notificationCenter.notifyEvent(OFFER_UPDATED_EVENT_TYPE_INSTANT_BONUS_FAILED);		
				alertViewFactory.showCustomAlert(response.errorMsg);
			} else if (response.offerUserData != null) {
				updateOfferPartition(PartitionType.USER, response.offerUserData,
						createFakeEntityToken(response.offerUserData.configDataCacheKey));
				final HashMap<String, Object> args = new HashMap<String, Object>();
				OfferProxy offerProxy = getOfferProxyFromCache(response.offerUserData.configDataCacheKey);
				offerProxy.update(response.offerUserData);
				args.put(OFFER_CACHE_KEY, response.offerUserData.configDataCacheKey);
				args.put(OFFER_PROXY_KEY, offerProxy);
				// The updated tile is passed through to listeners without being cached here.
				args.put(UPDATED_OFFER_TILE, response.updatedOfferTile);
				notificationCenter.notifyEvent(OFFER_UPDATED_EVENT_TYPE_INSTANT_BONUS_SUCCESS, args);
			} else {
				notificationCenter.notifyEvent(OFFER_UPDATED_EVENT_TYPE_INSTANT_BONUS_FAILED);		
			}
		} else {
			notifyFailedResponse(dataResponse, OFFER_UPDATED_EVENT_TYPE_INSTANT_BONUS_FAILED);
		}
	}

    /**
     * Collects distinct cache keys into a HashSet, and a null collection gives an empty set. Every
     * proxy must have user data, since offerUserData is dereferenced without a check.
     */
    public static Collection<String> cacheKeysFromUserData(Collection<OfferProxy> offers) {
        Collection<String> keys = new HashSet<String>();
        if (offers != null) {
            for (OfferProxy offer : offers) {
                keys.add(offer.offerUserData.configDataCacheKey);
            }
        }
        return keys;
    }

}
