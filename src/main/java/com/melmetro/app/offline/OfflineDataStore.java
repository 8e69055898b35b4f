/*
 * Keeps versioned entities for numbered data categories on disk under the app's files directory,
 * with an in-memory LRU cache in front, and syncs them against the server. A sync sends one
 * versions request for a list of categories. The returned key-to-version maps are compared with
 * what is on disk: changed or missing keys are fetched with a data request, and keys the server no
 * longer lists are deleted. Each fetched entity goes through setEntity, which starts an image
 * fetcher and a write task. A category's sync callbacks fire only once no versions request, data
 * request, write task or image fetcher for that category is pending. Disk work runs on a small
 * thread pool unless synchronous access is forced, and the disk helpers serialize work on each
 * entity directory through a lock object per path.
 */
package com.melmetro.app.offline;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import androidx.collection.LruCache;
import android.util.Log;

import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.api.SKAPI.ClientLogRecord;
import com.melmetro.app.fetchers.api.skapi.OfflineDataEntity;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.util.FeatureFlagHelper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import com.melmetro.app.fetchers.api.skapi.GetOfflineDataRequest;
import com.melmetro.app.fetchers.api.skapi.GetOfflineDataResponse;
import com.melmetro.app.fetchers.api.skapi.GetOfflineDataVersionsRequest;
import com.melmetro.app.fetchers.api.skapi.GetOfflineDataVersionsResponse;
import com.melmetro.app.fetchers.api.skapi.GetOfflineDataVersionsResponseDetails;

/**
 * Class providing a key-value store API for offline data categories. The data is stored internally on disk in a hierarchical directory structure.
 * Under the root directory will be created a subdirectory for each offline data category used.
 * Under each offline data category directory will be created a subdirectory for each entity keyed under that category, and the entity will be stored in a file within
 * that directory whose name is the entity's current version.
 * 
 * When syncing offline data from server, a request is made to the server for the latest entity versions of each requested category, and the root directory is traversed.
 * Then for each entity the following will occur:
 *  if the server returns a different version for that entity, that entity will be fetched, that entity and its related images will be downloaded, and the previous entry will be deleted
 *  if the server returns the same version for that entity, its entity will remained pinned
 *  if the server doesn't return that entity, its related images get unpinned, and the entity will be purged from disk
 */
public class OfflineDataStore
	implements IRetryHandlerCallback, OfflineImageFetcherCallback, IImageCallback
{
    /**
     * Size of the fixed pool that runs every asynchronous read, write and delete task.
     */
    private static final int NUM_THREADS_FOR_DISK_OPS = 3;
    
    private final APIManager apiManager;
    private final LocationNotifier locationNotifier;
    private final ImageManager imageManager;
    private final ClientFlagsManager clientFlagsManager;
    private final SKLogger skLogger;
    /**
     * Keyed by entity key. Read tasks fill it, while successful writes and deletes remove the key
     * so the next read goes back to disk. clear and clearCategory evict everything.
     */
    private final LruCache<String, OfflineDataEntity> cache;

    /**
     * Maps a top-level JSON field of an entity to the names of the fields inside that object that
     * hold image URLs; imageUrlsForEntity walks it.
     */
    private final HashMap<String, String[]> imageUrlFieldsByInfoFields;
    
    /**
     * In-flight versions requests keyed by their category list. ArrayList equality compares
     * contents in order, so [2, 3] and [3, 2] are different keys. notifySyncFinished treats any
     * listed category as still pending.
     */
    private final HashMap<ArrayList<Integer>, GetOfflineDataVersionsRequest> versionsRequestsByDataCategories;
    /**
     * Holds the retry handler of each in-flight versions request until it succeeds or its retries
     * run out.
     */
    private final HashMap<GetOfflineDataVersionsRequest, APIManagerFetchRetryHandler> versionsFetchHandlersByVersionRequest;
    /**
     * Pending data requests with their retry handlers; a category with an entry here is not yet
     * reported as finished.
     */
    private final HashMap<GetOfflineDataRequest, APIManagerFetchRetryHandler> dataFetchHandlersByDataRequest;
    /**
     * Write tasks whose onPostExecute has not yet run; notifySyncFinished checks them by the
     * category of the entity being written.
     */
    private final ArrayList<WriteToDiskTask> writeToDiskTasks;
    /**
     * Image fetchers still working; each is removed when it reports success or failure.
     */
    private final ArrayList<OfflineImageFetcher> offlineImageFetchers;
    /**
     * Sync callbacks per category are held weakly so a waiting caller is not kept alive by the
     * store. The list is dropped once the category finishes or fails.
     */
    private final HashMap<Integer, ArrayList<WeakReference<IOfflineDataCategorySyncCallback>>> dataCategoriesToSyncCallbacks;
    /**
     * Start time of the last sync, in milliseconds, recorded only for categories that have a
     * resync limit.
     */
    private final HashMap<Integer, Long> dataCategoriesToLastSyncTime;
    
    private final ExecutorService threadpool;
    /**
     * One lock object per entity directory path, shared by every thread that touches that
     * directory; entries are never removed here.
     */
    private final ConcurrentHashMap<String, Object> lockByEntityDirPath;
    
    public static final String OFFLINE_DIRECTORY_NAME = "OfflineDataStore";
    
    /**
     * Category ids that get directories at startup and that clear and getCategoriesAndKeysOnDisk
     * walk.
     */
    private final int[] supportedDataCategories;
    
    /**
     * Root of the on-disk tree, <filesDir>/OfflineDataStore; each category and each entity key
     * below it is a directory.
     */
    private final String rootDirPath;
    /**
     * Directory where writeEntityToDisk creates its temporary files before renaming them into
     * place.
     */
    private final String cacheDirPath;
    
    public OfflineDataStore(Context context, APIManager apiManager, LocationNotifier locationNotifier, 
    		ImageManager imageManager, ClientFlagsManager clientFlagsManager, 
    		HashMap<String, String[]> imageUrlFieldsByInfoFields, SKLogger skLogger)
    {
    	// Cache size comes from the client flag when the manager, its flags and the value are all
    	// non-null, and is 10 otherwise. Disk access stays asynchronous.
    	this(context, apiManager, locationNotifier, imageManager, clientFlagsManager, imageUrlFieldsByInfoFields, skLogger, 
    			new LruCache<String, OfflineDataEntity>(clientFlagsManager != null && clientFlagsManager.clientFlags != null && clientFlagsManager.clientFlags.offlineDataStoreMemoryCacheSize != null
    					? clientFlagsManager.clientFlags.offlineDataStoreMemoryCacheSize.intValue() : 10), false);
    }
    
    /**
     * Passing true for forceSyncronousFileAccess makes every disk task run inline on the calling
     * thread, so callbacks fire before the calling method returns.
     */
    public OfflineDataStore(Context context, APIManager apiManager, LocationNotifier locationNotifier, 
    		ImageManager imageManager, ClientFlagsManager clientFlagsManager, 
    		HashMap<String, String[]> imageUrlFieldsByInfoFields, SKLogger skLogger, 
    		LruCache<String, OfflineDataEntity> cache, boolean forceSyncronousFileAccess)
    {
        this.apiManager = apiManager;
        this.locationNotifier = locationNotifier;
        this.imageManager = imageManager;
        this.clientFlagsManager = clientFlagsManager;
        this.imageUrlFieldsByInfoFields = imageUrlFieldsByInfoFields;
        this.skLogger = skLogger;
        this.cache = cache;
        this.forceSyncronousFileAccess = forceSyncronousFileAccess;
        
        // Created before any disk task can be submitted; setupDirsOnDisk below runs inline on this
        // thread.
        threadpool = Executors.newFixedThreadPool(NUM_THREADS_FOR_DISK_OPS);
        
        versionsRequestsByDataCategories = new HashMap<ArrayList<Integer>, GetOfflineDataVersionsRequest>();
        versionsFetchHandlersByVersionRequest = new HashMap<GetOfflineDataVersionsRequest, APIManagerFetchRetryHandler>();
        dataFetchHandlersByDataRequest = new HashMap<GetOfflineDataRequest, APIManagerFetchRetryHandler>();
        writeToDiskTasks = new ArrayList<OfflineDataStore.WriteToDiskTask>();
        offlineImageFetchers = new ArrayList<OfflineImageFetcher>();
        dataCategoriesToSyncCallbacks = new HashMap<Integer, ArrayList<WeakReference<IOfflineDataCategorySyncCallback>>>();
        dataCategoriesToLastSyncTime = new HashMap<Integer, Long>();
        lockByEntityDirPath = new ConcurrentHashMap<String, Object>();
        
        // Category 6 is supported only while the shopping lists tab flag is on, so its directory
        // is neither created nor cleared otherwise.
        if (FeatureFlagHelper.isShoppingListsTabEnabled(clientFlagsManager))
        	supportedDataCategories = new int[] {2, 3, 4, 5, 6};
        else
        	supportedDataCategories = new int[] {2, 3, 4, 5};
        
        rootDirPath = context.getFilesDir() + File.separator + OFFLINE_DIRECTORY_NAME;
        cacheDirPath = context.getCacheDir().getPath();
        
        // Needs supportedDataCategories and rootDirPath, which is why it comes last.
        setupDirsOnDisk();
    }
    
    /**
     * Prepends the prefix configured for the category to the id; for example, prefix "p" with id
     * "42" gives "p42". A category with no prefix entry yields a key starting with "null".
     */
    public String getEntityKeyForId(String id, int dataCategory) {
    	return clientFlagsManager.clientFlags.offlineDataStoreKeyPrefixesByCategory.get(Integer.toString(dataCategory)) + id;
    }
    
    /**
     * Perform the disk read on a background thread and call the callback upon completion
     */
    public void getEntityForOfflineDataCategory(String entityKey, int dataCategory
    		, IReadOfflineDataEntityFromDiskCallback callback)
    {
    	// A cache hit answers synchronously on the calling thread and still retries any image that
    	// is not pinned.
    	OfflineDataEntity entity = cache.get(entityKey);
    	if (entity != null) {
    		refetchFailedImagesForEntity(entity);
    		callback.onOfflineDataEntityReadFromDisk(entity);
    	} else {
    		ReadFromDiskTask task = new ReadFromDiskTask(this, callback, entityKey, dataCategory);
    		if (forceSyncronousFileAccess) {
    			// doInBackground and onPostExecute are called directly, so the callback runs
    			// before this method returns.
    			entity = task.doInBackground();
    			task.onPostExecute(entity);
    		} else {
    			task.executeOnExecutor(threadpool);
    		}
    	}
    }
    
    /**
     * Called from ReadFromDiskTask.onPostExecute before the caller's callback, so images that
     * failed earlier are requested again whenever an entity is read.
     */
    public void didReadEntityFromDisk(OfflineDataEntity offlineDataEntity) {
    	refetchFailedImagesForEntity(offlineDataEntity);
    }
    
    /**
     * Failure reason 1 is logged with the entity key but no version.
     */
    public void didFailReadFromDisk(String entityKey, int dataCategory) {
    	logFailure(1, null, entityKey, dataCategory);
    }
    
    /**
     * Perform the disk read on a background thread and call the callback upon completion
     */
    public void getEntitiesForOfflineDataCategory(int dataCategory, IReadOfflineCategoryFromDiskCallback callback) {
    	// Both the cache and the disk are consulted inside the task, per key.
    	ReadCategoryFromDiskTask task = new ReadCategoryFromDiskTask(this, callback, dataCategory);
    	if (forceSyncronousFileAccess) {
    		ArrayList<OfflineDataEntity> entities = task.doInBackground();
    		task.onPostExecute(entities);
    	} else {
    		task.executeOnExecutor(threadpool);
    	}
    }
    
    public void didReadCategoryFromDisk(int dataCategory, ArrayList<OfflineDataEntity> offlineDataEntities) {
    	for (OfflineDataEntity entity : offlineDataEntities) {
    		refetchFailedImagesForEntity(entity);
    	}
    }
    
    /**
     * Each entity lives in its own directory, so directory names are the entity keys. Returns null
     * when the category directory is missing or cannot be listed, and an empty list when it has no
     * entities.
     */
    public ArrayList<String> getEntityKeysForDataCategory(int dataCategory) {
    	File dir = new File(rootDirPath + File.separator + dataCategory);
    	File[] entityKeyDirs = dir.listFiles();
    	if (entityKeyDirs == null)
    		return null;
    	ArrayList<String> entityKeys = new ArrayList<String>();
    	for (File entityKeyDir : entityKeyDirs) {
    		entityKeys.add(entityKeyDir.getName());
    	}
    	return entityKeys;
    }
    

    /**
     * The asserts take effect only when assertions are enabled. Every entity passed in, including
     * each one from a data response, starts an image fetch and a disk write.
     */
    public void setEntity(OfflineDataEntity offlineDataEntity) {
    	assert offlineDataEntity.dataCategory != null;
    	assert offlineDataEntity.entityKey != null;
    	assert offlineDataEntity.entityVersion != null;
    	
    	
    	OfflineImageFetcher fetcher = null;
    	HashSet<String> imageUrlsToFetch = imageUrlsForEntity(offlineDataEntity);
    	if (imageUrlsToFetch.size() > 0) {
	    	fetcher = new OfflineImageFetcher(imageUrlsToFetch, 
	    			offlineDataEntity.dataCategory, offlineDataEntity.entityKey, offlineDataEntity.entityVersion, 
	    			imageManager, clientFlagsManager, this, skLogger);
	    	// The fetcher and the write task are both registered before fetchImages runs. Early
	    	// image callbacks therefore still see the write as pending, and notifySyncFinished
	    	// waits.
	    	offlineImageFetchers.add(fetcher);
    	}

    	final WriteToDiskTask task = new WriteToDiskTask(this, offlineDataEntity);
    	writeToDiskTasks.add(task);
    	
    	if (fetcher != null)
    	    fetcher.fetchImages();
    	
    	// In synchronous mode the write and its bookkeeping complete before this method returns.
    	if (forceSyncronousFileAccess) {
    		boolean success = task.doInBackground();
    		task.onPostExecute(success);
    	} else {
	    	task.executeOnExecutor(threadpool);
    	}
    }
    
    /**
     * Removing the task first lets notifySyncFinished see whether anything else is pending for the
     * category.
     */
    private void didWriteEntityToDisk(WriteToDiskTask task, OfflineDataEntity offlineDataEntity) {
    	writeToDiskTasks.remove(task);
    	notifySyncFinished(offlineDataEntity.dataCategory, true);
    }
    
    private void didFailWriteToDisk(WriteToDiskTask task, OfflineDataEntity offlineDataEntity) {
    	writeToDiskTasks.remove(task);
    	notifySyncFinished(offlineDataEntity.dataCategory, true);
    }
    
    /**
     * Example: for the map {"info": ["photo", "thumb"]} and the entity JSON {"info": {"photo":
     * "u1"}}, the result is {"u1"}. Duplicate URLs collapse in the set, and a JSON error returns
     * whatever was collected before it.
     */
    private HashSet<String> imageUrlsForEntity(OfflineDataEntity offlineDataEntity) {
    	HashSet<String> result = new HashSet<String>();
		try {
			JSONObject json = offlineDataEntity.toJSONObject();
			for (String infoField : imageUrlFieldsByInfoFields.keySet()) {
				JSONObject infoObject = json.optJSONObject(infoField);
				if (infoObject != null) {
					String[] imageUrlFields = imageUrlFieldsByInfoFields.get(infoField);
					for (String imageUrlField : imageUrlFields) {
						// A null fallback makes a missing field skip the add.
						String url = infoObject.optString(imageUrlField, null);
						if (url != null)
							result.add(url);
					}
				}	
			}
		} catch (JSONException e) {
			Log.w(getClass().getName(), "Could not parse entity for image urls");
		}
		return result;
    }
    
    /**
     * Categories throttled by shouldSync are dropped from the request.
     */
    public void syncOfflineDataCategories(ArrayList<Integer> dataCategories, IOfflineDataCategorySyncCallback callback, Integer syncTrigger) {
    	ArrayList<Integer> versionsRequestDataCategories = new ArrayList<Integer>();
    	for (Integer dataCategory : dataCategories) {
    		if (shouldSync(dataCategory))
    			versionsRequestDataCategories.add(dataCategory);
    	}
    	// When a request for exactly this list is already in flight, nothing happens and this
    	// call's callback is not registered.
    	if (versionsRequestsByDataCategories.get(versionsRequestDataCategories) == null) {
	    	GetOfflineDataVersionsRequest offlineDataVersionsRequest = new GetOfflineDataVersionsRequest();
	    	Location lastLocation = locationNotifier.getLastLocation();
	    	if (lastLocation != null) {
		    	offlineDataVersionsRequest.lat = lastLocation.getLatitude();
		    	offlineDataVersionsRequest.lng = lastLocation.getLongitude();
	    	}
	    	for (Integer dataCategory : versionsRequestDataCategories) {
	    		ArrayList<WeakReference<IOfflineDataCategorySyncCallback>> syncCallbacks = dataCategoriesToSyncCallbacks.get(dataCategory);
	    		if (syncCallbacks == null)
	    			syncCallbacks = new ArrayList<WeakReference<IOfflineDataCategorySyncCallback>>();
	    		syncCallbacks.add(new WeakReference<IOfflineDataCategorySyncCallback>(callback));
	    		dataCategoriesToSyncCallbacks.put(dataCategory, syncCallbacks);
	    		logSyncStartedForDataCategory(dataCategory, lastLocation, syncTrigger);
	    		// The time is recorded when the sync starts, so the minimum gap in shouldSync
	    		// counts from the start of the previous sync.
	    		maybeRecordLatestSync(dataCategory);
	    	}
	    	offlineDataVersionsRequest.dataCategories = versionsRequestDataCategories;
		    
			final APIManagerFetchRetryHandler versionsRequestFetchHandler = new APIManagerFetchRetryHandler(apiManager, offlineDataVersionsRequest, this);
			// A retry interval of zero turns off retries entirely, whatever the limit flag says.
			int numRetries = clientFlagsManager.clientFlags.offlineDataStoreRetryLimit;
			if (clientFlagsManager.clientFlags.offlineDataStoreRetryIntervalSeconds.doubleValue() == 0)
				numRetries = 0;
			// The interval flag is in seconds and longValue drops any fraction; for example, 2.5
			// becomes 2, which gives 2000 ms.
			versionsRequestFetchHandler.fetchWithRetryLimitAndInterval(numRetries,
					clientFlagsManager.clientFlags.offlineDataStoreRetryIntervalSeconds.longValue() * 1000L);
	
			// Registered after the fetch is started, keyed by the same list used in the duplicate
			// check above.
			versionsRequestsByDataCategories.put(versionsRequestDataCategories, offlineDataVersionsRequest);
			versionsFetchHandlersByVersionRequest.put(offlineDataVersionsRequest, versionsRequestFetchHandler);
    	}
    }
    
    /**
     * Resets the sync bookkeeping, image fetchers and cache, then deletes every supported category
     * from disk. Requests already in flight stay registered.
     */
    public void clear() {
    	dataCategoriesToSyncCallbacks.clear();
    	dataCategoriesToLastSyncTime.clear();
    	offlineImageFetchers.clear();
    	cache.evictAll();
    	for (int dataCategory : supportedDataCategories) {
    		clearCategoryFromDisk(dataCategory);
    	}
    }
    
    /**
     * Only this category's callbacks and sync time are dropped, but all image fetchers and the
     * whole cache are cleared. Event type 400001 is then logged for the category.
     */
    public void clearCategory(int dataCategory) {
    	dataCategoriesToSyncCallbacks.remove(dataCategory);
    	dataCategoriesToLastSyncTime.remove(dataCategory);
    	offlineImageFetchers.clear();
    	cache.evictAll();
    	clearCategoryFromDisk(dataCategory);
    	
    	ClientLogRecord logRecord = new ClientLogRecord();
    	logRecord.eventType = 400001;
    	logRecord.offlineDataCategory = dataCategory;
    	skLogger.logPersistentEvent(logRecord);
    }
    
    /**
     * Requests only URLs with no pinned image. The identifier built from category, key and version
     * is what unpinOrphanedImagesForCategory later matches against.
     */
    private void refetchFailedImagesForEntity(OfflineDataEntity offlineDataEntity) {
		HashSet<String> urlsToFetch = imageUrlsForEntity(offlineDataEntity);
		for (String url : urlsToFetch) {
			if (!imageManager.hasPinnedImageForUrl(url)) {
				imageManager.fetchAndPinForIdentifier(url, this, 
						OfflineDataEntityImageUrlsUtil.getIdentifier(Integer.toString(offlineDataEntity.dataCategory), 
								offlineDataEntity.entityKey, offlineDataEntity.entityVersion));
			}
		}
    }
    
	@Override
	public void onReceivedResponseSuccess(IAPIObject apiObject, DataResponse dataResponse) {
		if (apiObject instanceof GetOfflineDataVersionsRequest) {
			GetOfflineDataVersionsRequest versionsRequest = (GetOfflineDataVersionsRequest) apiObject;
			ArrayList<Integer> dataCategories = (ArrayList<Integer>) ((GetOfflineDataVersionsRequest) apiObject).dataCategories;
			// The request is removed before the response is processed. notifySyncFinished inside
			// syncResponseDetails would otherwise still see these categories as pending and never
			// fire.
			versionsRequestsByDataCategories.remove(dataCategories);
			versionsFetchHandlersByVersionRequest.remove(versionsRequest);

			GetOfflineDataVersionsResponse response = (GetOfflineDataVersionsResponse) dataResponse.responseData;
			syncResponseDetails((ArrayList<GetOfflineDataVersionsResponseDetails>) response.responseDetails);

			// An empty detail list logs failure reason 4 for each requested category.
			if (response.responseDetails.size() == 0) {
				for (Integer dataCategory : dataCategories)
					logFailure(4, null, null, dataCategory);
			}
		} else if (apiObject instanceof GetOfflineDataRequest) {
			GetOfflineDataRequest dataRequest = (GetOfflineDataRequest) apiObject;
			dataFetchHandlersByDataRequest.remove(dataRequest);

			GetOfflineDataResponse response = (GetOfflineDataResponse) dataResponse.responseData;
			// Every returned entity is stored through setEntity, so each gets its own write task
			// and image fetcher.
			for (OfflineDataEntity offlineDataEntity : response.entities) {
				setEntity(offlineDataEntity);
			}
			// With no entities there is no write or fetch to wait for, so the finish check runs
			// here.
			if (response.entities.isEmpty())
				notifySyncFinished(dataRequest.dataCategory, true);
		}
	}

	@Override
	public void onRetriesFailed(IAPIObject apiObject) {
		// After the last retry of a data request, failure reason 3 is logged and the category's
		// callbacks get onSyncFailed. No pending-work check is made first.
		if (apiObject instanceof GetOfflineDataRequest) {
			dataFetchHandlersByDataRequest.remove((GetOfflineDataRequest) apiObject);
			logFailure(3, null, null, ((GetOfflineDataRequest) apiObject).dataCategory);
			notifySyncFailed(((GetOfflineDataRequest) apiObject).dataCategory);
		} else if (apiObject instanceof GetOfflineDataVersionsRequest) {
			GetOfflineDataVersionsRequest versionsRequest = (GetOfflineDataVersionsRequest) apiObject;
			ArrayList<Integer> dataCategories = (ArrayList<Integer>) ((GetOfflineDataVersionsRequest) apiObject).dataCategories;
			versionsRequestsByDataCategories.remove(dataCategories);
			versionsFetchHandlersByVersionRequest.remove(versionsRequest);
			for (Integer dataCategory : dataCategories) {
				logFailure(4, null, null, dataCategory);
				notifySyncFailed(dataCategory);
			}
		}
	}
	
	@Override
	public void onImageFetchedAndPinnedSuccessfully(OfflineImageFetcher offlineImageFetcher) {
		updateResourceFetchers(offlineImageFetcher);
	}
	
	@Override
	public void onImageFetchFailed(OfflineImageFetcher offlineImageFetcher) {
		updateResourceFetchers(offlineImageFetcher);
	}
	
	/**
	 * Success and failure are handled alike: the fetcher is dropped and the finish check runs for
	 * its category.
	 */
	private void updateResourceFetchers(OfflineImageFetcher offlineImageFetcher) {
		offlineImageFetchers.remove(offlineImageFetcher);
		notifySyncFinished(offlineImageFetcher.getDataCategory(), true);
	}
	
	@Override
	public void receivedResponse(String key, DataResponse dataResponse) {
	}
	
	/**
	 * Example: with a minimum of 300 seconds and a last sync 100000 ms ago, 100000 is less than
	 * 300000, so the category is skipped. Categories without a limit, or never synced, always
	 * sync.
	 */
	private boolean shouldSync(Integer dataCategory) {
		boolean sync = true;
		if (categoryHasResyncLimit(dataCategory)) {
			Long lastSyncTime = dataCategoriesToLastSyncTime.get(dataCategory); 
			if (lastSyncTime != null) {
				Long timeDifference = System.currentTimeMillis() - lastSyncTime;
				if (!(timeDifference >= clientFlagsManager.clientFlags.offlineDataStoreMinSecondsBetweenResyncs * 1000.0))
					sync = false;
			}
		}
		return sync;
	}
	
	private void maybeRecordLatestSync(Integer dataCategory) {
		if (categoryHasResyncLimit(dataCategory))
			dataCategoriesToLastSyncTime.put(dataCategory, System.currentTimeMillis());
	}
	
	private boolean categoryHasResyncLimit(Integer dataCategory) {
		return (dataCategory.intValue() == 1 || dataCategory.intValue() == 3);
	}
	
	/**
	 * Example: disk holds {k1: v1, k2: v2, k3: v3} and the server returns {k1: v1, k2: v9, k4:
	 * v4}. Then k2 and k4 are fetched and only k3 is deleted; the write of k2 replaces its old
	 * version file.
	 */
	private void syncResponseDetails(ArrayList<GetOfflineDataVersionsResponseDetails> responseDetails) {
		HashMap<String, HashMap<String, String>> categoriesAndKeysOnDisk = getCategoriesAndKeysOnDisk();
		for (GetOfflineDataVersionsResponseDetails responseDetail : responseDetails) {
			Integer dataCategory = responseDetail.dataCategory;
			String dataCategoryString = dataCategory.toString();
			// Gets the disk map before any keys are removed from it, so every version currently on
			// disk keeps its images pinned.
			unpinOrphanedImagesForCategory(dataCategoryString, categoriesAndKeysOnDisk.get(dataCategoryString));
			ArrayList<String> entityKeysToFetch = new ArrayList<String>();
			if (categoriesAndKeysOnDisk.containsKey(dataCategoryString)) {
				// The map is taken out of the snapshot, and the loop below shrinks it to the keys
				// the server no longer lists.
				HashMap<String, String> keyToVersionOnDisk = categoriesAndKeysOnDisk.remove(dataCategoryString);
				// for each key,version the server returned, check to see if we have it on disk
				for (String entityKeyResponded : responseDetail.entityVersionsByKey.keySet()) {
					if (!keyToVersionOnDisk.containsKey(entityKeyResponded)) {
						// if the entity is not on disk, it needs to be fetched
						entityKeysToFetch.add(entityKeyResponded);
					} else if (!keyToVersionOnDisk.get(entityKeyResponded).equals(responseDetail.entityVersionsByKey.get(entityKeyResponded))) {
						// if the entity on disk has a different version, it needs to be fetched
						entityKeysToFetch.add(entityKeyResponded);
						keyToVersionOnDisk.remove(entityKeyResponded);
					} else {
						// if the entity on disk has the same version then we wont do anything, but we will remove it from the disk map
						// so the rest of the entities on disk are only those which the server did not respond to
						keyToVersionOnDisk.remove(entityKeyResponded);
					}
				}
				// The keys left here are on disk but absent from the response. Their directories
				// are deleted and their cache entries dropped.
				MultiDeleteFromDiskTask task = new MultiDeleteFromDiskTask(this, keyToVersionOnDisk.keySet(), dataCategory);
				if (forceSyncronousFileAccess) {
					task.doInBackground();
					task.onPostExecute(null);
				} else {
					task.executeOnExecutor(threadpool);
				}
			} else {
				// Nothing of this category is on disk, so every key the server lists is fetched.
				entityKeysToFetch.addAll(responseDetail.entityVersionsByKey.keySet());
			}
			if (!entityKeysToFetch.isEmpty()) {
				final GetOfflineDataRequest request = new GetOfflineDataRequest();
				request.dataCategory = responseDetail.dataCategory;
				request.entityKeysToFetch = entityKeysToFetch;
				final APIManagerFetchRetryHandler retryHandler = new APIManagerFetchRetryHandler(apiManager, request, this);
				dataFetchHandlersByDataRequest.put(request, retryHandler);
				// This request takes the retry limit as is and its interval from
				// offlineRetryIntervalSeconds, converted from seconds to milliseconds.
				retryHandler.fetchWithRetryLimitAndInterval(
						clientFlagsManager.clientFlags.offlineDataStoreRetryLimit,
						clientFlagsManager.clientFlags.offlineRetryIntervalSeconds.longValue() * 1000L);
			} else {
				// Reports with didUpdate false, but only if no other work for the category is
				// pending.
				notifySyncFinished(responseDetail.dataCategory, false);
			}
		}
	}

	/**
	 * Unpins every image whose identifier starts with the category string, except those
	 * identifying an entity version currently on disk. A null map leaves the set empty, so all
	 * images under the prefix are unpinned.
	 */
	private void unpinOrphanedImagesForCategory(String dataCategory, HashMap<String, String> keyToVersion) {
		Set<String> identifierSet = new HashSet<String>();
		if (keyToVersion != null) {
			for (String entityKey : keyToVersion.keySet()) {
				String entityVersion = keyToVersion.get(entityKey);
				String lastIdentifier = OfflineDataEntityImageUrlsUtil.getIdentifier(dataCategory, entityKey, entityVersion);
				identifierSet.add(lastIdentifier);
			}
		}
		imageManager.unpinPrefixExcludingIdentifierSet(dataCategory, identifierSet);
	}

	/**
	 * Returns early while the category still has a versions request, data request, disk write or
	 * image fetcher in flight. The last piece of work to finish triggers the callbacks.
	 */
	private void notifySyncFinished(int dataCategory, boolean didUpdate) {
		for (ArrayList<Integer> dataCategories : versionsRequestsByDataCategories.keySet()) {
			if (dataCategories.contains(dataCategory))
				return;
		}
		for (GetOfflineDataRequest dataRequest : dataFetchHandlersByDataRequest.keySet()) {
			if (dataRequest.dataCategory.intValue() == dataCategory)
				return;
		}
		for (WriteToDiskTask task : writeToDiskTasks) {
			if (task.entityToWrite.dataCategory.intValue() == dataCategory)
				return;
		}
		for (OfflineImageFetcher offlineImageFetcher : offlineImageFetchers) {
			if (offlineImageFetcher.getDataCategory().intValue() == dataCategory)
				return;
		}
		
		ArrayList<WeakReference<IOfflineDataCategorySyncCallback>> callbackRefs = 
				dataCategoriesToSyncCallbacks.get(dataCategory);
		if (callbackRefs != null) {
			for (WeakReference<IOfflineDataCategorySyncCallback> callbackRef : callbackRefs) {
				IOfflineDataCategorySyncCallback callback = callbackRef.get();
				if (callback != null)
					callback.onSyncFinished(dataCategory, didUpdate);
			}
			// Removing the list keeps a later completion from notifying the same callers twice.
			// The finish event is logged even when no callbacks were registered.
			dataCategoriesToSyncCallbacks.remove(dataCategory);
		}
		logSyncFinishedForDataCategory(dataCategory);
	}
	
	/**
	 * Fires without checking for pending work, so writes or image fetches already started for the
	 * category may still complete afterwards.
	 */
	private void notifySyncFailed(int dataCategory) {
		ArrayList<WeakReference<IOfflineDataCategorySyncCallback>> callbackRefs = 
				dataCategoriesToSyncCallbacks.get(dataCategory);
		if (callbackRefs != null) {
			for (WeakReference<IOfflineDataCategorySyncCallback> callbackRef : callbackRefs) {
				IOfflineDataCategorySyncCallback callback = callbackRef.get();
				if (callback != null)
					callback.onSyncFailed(dataCategory);
			}
			dataCategoriesToSyncCallbacks.remove(dataCategory);
		}
	}
	
	private void logSyncStartedForDataCategory(Integer dataCategory, Location location, Integer syncTrigger) {
		ClientLogRecord logRecord = new ClientLogRecord();
		logRecord.eventType = 400002;
		logRecord.offlineDataCategory = dataCategory;
		logRecord.offlineDataStoreSyncTrigger = syncTrigger;
		// Called before maybeRecordLatestSync, so this logs the start time of the previous sync,
		// or null on the first one.
		logRecord.offlineDataStoreLastSyncTs = dataCategoriesToLastSyncTime.get(dataCategory);
		if (location != null) {
			logRecord.lat = location.getLatitude();
			logRecord.lng = location.getLongitude();
		}
		skLogger.logPersistentEvent(logRecord);
	}
	
	private void logSyncFinishedForDataCategory(Integer dataCategory) {
		ClientLogRecord logRecord = new ClientLogRecord();
		logRecord.eventType = 400003;
		logRecord.offlineDataCategory = dataCategory;
		skLogger.logPersistentEvent(logRecord);
	}
	
	/**
	 * The reason code, version, key and category are copied into a persistent log record of event
	 * type 400000.
	 */
	private void logFailure(Integer offlineDataStoreFailureReason, String offlineDataEntityVersion, String offlineDataEntityKey, Integer offlineDataCategory) {
		ClientLogRecord logRecord = new ClientLogRecord();
		logRecord.eventType = 400000;
		logRecord.offlineDataStoreFailureReason = offlineDataStoreFailureReason;
		logRecord.offlineDataEntityVersion = offlineDataEntityVersion;
		logRecord.offlineDataEntityKey = offlineDataEntityKey;
		logRecord.offlineDataCategory = offlineDataCategory;
		skLogger.logPersistentEvent(logRecord);
	}
	
    ///////////////////////////////////////// INTERNAL DISK STORAGE /////////////////////////////////////////////////////////

	private final boolean forceSyncronousFileAccess;
	
    /**
     * mkdir is not recursive and its result is ignored; existing directories are left as they are.
     */
    private void setupDirsOnDisk() {
    	File rootDir = new File(rootDirPath);
    	rootDir.mkdir();
    	for (int i : supportedDataCategories) {
    		File dataCategoryDir = new File(rootDirPath + File.separator + i);
    		dataCategoryDir.mkdir();
    	}
    }
    
    /**
     * Used to find any entities that exist on disk which the server didn't respond data on
     */
    private HashMap<String, HashMap<String, String>> getCategoriesAndKeysOnDisk() {
    	// Maps category string to entity key to version file name. Categories with no readable
    	// entities are left out, which makes syncResponseDetails treat them as empty and fetch
    	// everything.
    	HashMap<String, HashMap<String, String>> result = new HashMap<String, HashMap<String, String>>();
    	for (int category : supportedDataCategories) {
    		HashMap<String, String> categoryMap = new HashMap<String, String>();
    		File categoryDir = new File(rootDirPath + File.separator + category);
    		String[] keyDirNames = categoryDir.list();
    		if (keyDirNames != null) {
	    		for (String keyDirName : keyDirNames) {
	    			String entityDirPath = rootDirPath + File.separator + category + File.separator + keyDirName;
	    			Object lock = getOrCreateLock(entityDirPath);
	    			synchronized(lock) {
		    			File entityDir = new File(entityDirPath);
		    			if (entityDir.exists()) {
		    				String[] versions = entityDir.list();
		    				if (versions != null && versions.length >= 1) {
		    					// Only the first listed file is taken as the version, since
		    					// writeEntityToDisk keeps one file per entity directory.
		    					String version = versions[0];
		    					categoryMap.put(entityDir.getName(), version);
		    				}
		    			}
	    			}
	    		}
	    		if (!categoryMap.isEmpty())
	    			result.put(String.valueOf(category), categoryMap);	    		
    		}
    	}
    	return result;
    }
    
    /**
     * Returns true only if the category directory can be listed and every entity delete succeeds.
     * &= does not short-circuit, so later entities are still deleted after a failure.
     */
    private boolean clearCategoryFromDisk(int category) {
		boolean success = false;
		File categoryDir = new File(rootDirPath + File.separator + category);
		String[] keyDirNames = categoryDir.list();
		if (keyDirNames != null) {
			success = true;
			for (String keyDirName : keyDirNames) {
				String entityDirPath = rootDirPath + File.separator + category + File.separator + keyDirName;
				success &= deleteEntityFromDisk(entityDirPath);
			}
		}
		return success;
    }
    
    private boolean entityExistsOnDisk(String entityDirPath) {
    	Object lock = getOrCreateLock(entityDirPath);
    	synchronized(lock) {
	    	File dirToCreate = new File(entityDirPath);
	    	String[] versions = dirToCreate.list();
	    	return versions != null && versions.length > 0;
    	}
    }
    
    /**
     * When two threads race for a new path, putIfAbsent lets exactly one object win, and both
     * return that object.
     */
    private Object getOrCreateLock(String entityDirPath) {
    	Object lock = lockByEntityDirPath.get(entityDirPath);
    	if (lock == null) {
    		Object newLock = new Object();
    		lock = lockByEntityDirPath.putIfAbsent(entityDirPath, newLock);
    		if (lock == null)
    			lock = newLock;
    	}
    	return lock;
    }
    
    /**
     * Read an entity from disk at the specified path
     */
    private OfflineDataEntity readEntityFromDisk(String entityDirPath) {
    	// Holding the path lock keeps a concurrent write or delete from changing the directory
    	// mid-read.
    	Object lock = getOrCreateLock(entityDirPath);
    	synchronized(lock) {
	    	File entityDir = new File(entityDirPath);
	    	if (!entityDir.exists()) {
	    		return null;
	    	}
	    	File[] entityFiles = entityDir.listFiles();
	    	if (entityFiles == null || entityFiles.length < 1) {
	    		// An empty entity directory is removed so it stops showing up as a key.
	    		entityDir.delete();
	    		return null;
	    	}
	    	File file = entityFiles[0];
			OfflineDataEntity result = null;
			DataInputStream inputStream = null;
			try {
				inputStream = new DataInputStream(new FileInputStream(file));
				// readUTF expects the length-prefixed modified UTF-8 written by writeUTF in
				// writeEntityToDisk.
				String strData = inputStream.readUTF();
				if (strData != null && strData.length() > 0) {
					JSONObject jsonObject = new JSONObject(strData);
					result = new OfflineDataEntity();
					result.populateUsingJSONObject(jsonObject);
				}
			} catch (JSONException e) {
				Log.w(getClass().getName(), "Read error: Corrupted JSON in OfflineDataStore key=" + entityDir.getName());
				result = null;
			} catch (FileNotFoundException e) {
				Log.w(getClass().getName(), "Read error: File not found");
				result = null;
			} catch (IOException e) {
				Log.w(getClass().getName(), e.toString());
				result = null;
			} finally {
				try {
					if (inputStream != null)
						inputStream.close();
				} catch (IOException e) {
					Log.w(getClass().getName(), e.toString());
					result = null;
				}
			}
			// Removing the entity directory after any failure leaves the key absent from disk, so
			// the next sync fetches it again.
			if (result == null) {
				// in the case of a corrupt file, this accomplishes rm -rf entityDirPath
				for (File subDirFile : entityFiles)
					subDirFile.delete();
				entityDir.delete();
			}
			return result;
    	}
    }
    
    /**
     * The data goes to a temp file outside the lock, then under the lock old version files are
     * deleted and the temp file is renamed to <entityDir>/<version>. Readers therefore see either
     * the old or the new file, never a partly written one.
     */
    private boolean writeEntityToDisk(OfflineDataEntity offlineDataEntity) {
    	String entityDirPath = getEntityDirPath(offlineDataEntity.entityKey, offlineDataEntity.dataCategory);
    	Object lock = getOrCreateLock(entityDirPath);

		boolean success = false;
		File tempFile = null;
		DataOutputStream outputStream = null;
		try {
			// Passed to createTempFile as the prefix, with the default suffix.
			String tempFileNameSuffix = "sk_ods_" + offlineDataEntity.entityVersion;
			tempFile = File.createTempFile(tempFileNameSuffix, null, new File(cacheDirPath));
			outputStream = new DataOutputStream(new FileOutputStream(tempFile));
			// readEntityFromDisk parses this string as JSON, so the entity's toString output must
			// be its JSON form. writeUTF throws an IOException for text longer than 65535 encoded
			// bytes.
			outputStream.writeUTF(offlineDataEntity.toString());
			outputStream.flush();

			synchronized(lock) {
				File dirToCreate = new File(entityDirPath);
				if (!dirToCreate.exists()) {
					success = dirToCreate.mkdir();
				} else {
					success = true;
				}
				if (success) {
					// only one version is allowed per entity, so clean out old ones first
					File[] previousVersionFiles = dirToCreate.listFiles();
					if (previousVersionFiles != null) {
						for (File previousFile : previousVersionFiles) {
							previousFile.delete();
						}
					}
					String newVersionFilePath = entityDirPath + File.separator + offlineDataEntity.entityVersion;
					// After the old files have been deleted, a failed rename leaves the directory
					// empty, so its delete below can succeed.
					success = tempFile.renameTo(new File(newVersionFilePath));
					if (!success) {
						dirToCreate.delete();
					}
				}
			}
		} catch (IOException e) {
			Log.w(getClass().getName(), e.toString());
		} finally {
			try {
				if (outputStream != null)
					outputStream.close();
			} catch (IOException e) {
				Log.w(getClass().getName(), e.toString());
			}
			// After a successful rename the temp path no longer exists, so this delete only
			// matters on failure paths.
			if (tempFile != null)
				tempFile.delete();
		} 
		return success;
    }
	
    /**
     * A missing directory counts as deleted. The first file that cannot be deleted ends the call
     * with false and leaves the directory in place.
     */
    private boolean deleteEntityFromDisk(String entityDirPath) {
    	Object lock = getOrCreateLock(entityDirPath);
    	synchronized(lock) {
	    	boolean success;
	    	File entityDir = new File(entityDirPath);
	    	if (!entityDir.exists()) {
	    		success = true;
	    	} else {
	    		File[] files = entityDir.listFiles();
	    		if (files != null) {
			    	for (File f : files) {
			    		success = f.delete();
			    		if (!success)
			    			return success;
			    	}
	    		}
		    	success = entityDir.delete();
	    	}
	    	return success;
    	}
    }
    
    /**
     * Removes a set of entity keys from one category on the pool.
     */
    private class MultiDeleteFromDiskTask extends AsyncTask<Void, Void, Void>
    {
    	private WeakReference<OfflineDataStore> dataStoreRef;
    	private ArrayList<String> entityKeysToDelete;
    	private Integer dataCategory;
    	
    	/**
    	 * The keys are copied into the task's own list, so later changes to the passed set do not
    	 * affect the background loop.
    	 */
    	public MultiDeleteFromDiskTask(OfflineDataStore dataStore, Set<String> entityKeysToDelete, Integer dataCategory) {
    		super();
    		this.dataStoreRef = new WeakReference<OfflineDataStore>(dataStore);
    		this.entityKeysToDelete = new ArrayList<String>();
    		for (String entityKey : entityKeysToDelete) {
    			this.entityKeysToDelete.add(entityKey);
    		}
    		this.dataCategory = dataCategory;
    	}
    	
    	@Override
    	protected Void doInBackground(Void... params) {
    		OfflineDataStore dataStore = dataStoreRef.get();
    		if (dataStore != null) {
    			for (String entityKey : entityKeysToDelete) {
    				String entityDirPath = getEntityDirPath(entityKey, dataCategory);
    				boolean success = dataStore.deleteEntityFromDisk(entityDirPath);
    				// The cache entry is dropped only when the directory was really removed.
    				if (success)
    					cache.remove(entityKey);
    			}
    		}
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
        }
    }
    
    /**
     * Reads one entity, caches it, and then calls the store's hook before the caller's callback.
     */
    private class ReadFromDiskTask extends AsyncTask<Void, Void, OfflineDataEntity>
    {
    	private WeakReference<OfflineDataStore> dataStoreRef;
    	private WeakReference<IReadOfflineDataEntityFromDiskCallback> callbackRef;
    	private String entityKey;
    	private int dataCategory;
    	
		public ReadFromDiskTask(OfflineDataStore dataStore, IReadOfflineDataEntityFromDiskCallback callback, 
				String entityKey, int dataCategory) {
			super();
			this.dataStoreRef = new WeakReference<OfflineDataStore>(dataStore);
			this.callbackRef = new WeakReference<IReadOfflineDataEntityFromDiskCallback>(callback);
			this.entityKey = entityKey;
			this.dataCategory = dataCategory;
		}
		
		@Override
		protected OfflineDataEntity doInBackground(Void... params) {
			OfflineDataEntity entity = null;
			OfflineDataStore dataStore = dataStoreRef.get();
			if (dataStore != null) {
				String entityDirPath = getEntityDirPath(entityKey, dataCategory);
				entity = dataStore.readEntityFromDisk(entityDirPath);
				// Cached under the key stored inside the file, not the key used to locate the
				// directory.
				if (entity != null)
					cache.put(entity.entityKey, entity);
			}
			return entity;
		}
		
		@Override
		protected void onPostExecute(OfflineDataEntity offlineDataEntity) {
			OfflineDataStore dataStore = dataStoreRef.get();
			if (dataStore != null) {
				if (offlineDataEntity != null)
					dataStore.didReadEntityFromDisk(offlineDataEntity);
				else
					dataStore.didFailReadFromDisk(entityKey, dataCategory);
			}
			IReadOfflineDataEntityFromDiskCallback callback = callbackRef.get();
			if (callback != null) {
				if (offlineDataEntity != null)
					callback.onOfflineDataEntityReadFromDisk(offlineDataEntity);
				else
					callback.onOfflineDataEntityReadFailed(entityKey, String.valueOf(dataCategory));
			}
		}
    }
    
    /**
     * Loads every entity of one category, taking each from the cache when present and from disk
     * otherwise.
     */
    private class ReadCategoryFromDiskTask extends AsyncTask<Void, Void, ArrayList<OfflineDataEntity>>
    {
    	private WeakReference<OfflineDataStore> dataStoreRef;
    	private WeakReference<IReadOfflineCategoryFromDiskCallback> callbackRef;
    	private int dataCategory;
    	
		public ReadCategoryFromDiskTask(OfflineDataStore dataStore, IReadOfflineCategoryFromDiskCallback callback, 
				int dataCategory) {
			super();
			this.dataStoreRef = new WeakReference<OfflineDataStore>(dataStore);
			this.callbackRef = new WeakReference<IReadOfflineCategoryFromDiskCallback>(callback);
			this.dataCategory = dataCategory;
		}
		
		@Override
		protected ArrayList<OfflineDataEntity> doInBackground(Void... params) {
			ArrayList<OfflineDataEntity> result = new ArrayList<OfflineDataEntity>();
			OfflineDataStore dataStore = dataStoreRef.get();
			if (dataStore != null) {
				// Keys come from directory names, so an entity whose file fails to read is simply
				// left out of the result.
				ArrayList<String> keys = dataStore.getEntityKeysForDataCategory(dataCategory);
				if (keys != null) {
					for (String entityKey : keys) {
						OfflineDataEntity entity = cache.get(entityKey);
						if (entity != null) {
							result.add(entity);
						} else {
							String entityDirPath = getEntityDirPath(entityKey, dataCategory);
							entity = dataStore.readEntityFromDisk(entityDirPath);
							if (entity != null) {
								result.add(entity);
								cache.put(entityKey, entity);
							}
						}
					}
				}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(ArrayList<OfflineDataEntity> offlineDataEntities) {
			OfflineDataStore dataStore = dataStoreRef.get();
			if (dataStore != null) {
				dataStore.didReadCategoryFromDisk(dataCategory, offlineDataEntities);
			}
			IReadOfflineCategoryFromDiskCallback callback = callbackRef.get();
			if (callback != null) {
				callback.onCategoryReadFromDisk(dataCategory, offlineDataEntities);
			}
		}
    }
    
    /**
     * The entity is held strongly because notifySyncFinished reads its category while the task is
     * still listed as pending.
     */
    private class WriteToDiskTask extends AsyncTask<Void, Void, Boolean>
    {
    	private WeakReference<OfflineDataStore> dataStoreRef;
    	private OfflineDataEntity entityToWrite;
    	
		public WriteToDiskTask(OfflineDataStore dataStore, OfflineDataEntity entityToWrite) {
			super();
			this.dataStoreRef = new WeakReference<OfflineDataStore>(dataStore);
			this.entityToWrite = entityToWrite;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean success = false;
			OfflineDataStore dataStore = dataStoreRef.get();
			if (dataStore != null) {
				success = dataStore.writeEntityToDisk(entityToWrite);
				if (success) {
					// clear from cache so we will read a fresh version from disk
					cache.remove(entityToWrite.entityKey);
				}
			}
			return success;
		}
		
		@Override
		protected void onPostExecute(Boolean success) {
			// The store is told either way, so the task leaves writeToDiskTasks and the finish
			// check runs.
			OfflineDataStore dataStore = dataStoreRef.get();
			if (dataStore != null) {
				if (success)
					dataStore.didWriteEntityToDisk(this, entityToWrite);
				else
					dataStore.didFailWriteToDisk(this, entityToWrite);
			}	
		}
    }
    
    /**
     * For example, category 3 and key "p42" give <rootDirPath>/3/p42.
     */
    private String getEntityDirPath(String entityKey, int dataCategory) {
    	return rootDirPath + File.separator + dataCategory + File.separator + entityKey;
    }

	/**
	 * Looked up by list contents and order, the same key syncOfflineDataCategories uses.
	 */
	public GetOfflineDataVersionsRequest getOfflineDataVersionsRequest(
			ArrayList<Integer> dataCategories) {
		return versionsRequestsByDataCategories.get(dataCategories);
	}
	
	/**
	 * Returns the live list that the store itself adds to and removes from.
	 */
	public ArrayList<OfflineImageFetcher> getOfflineImageFetchers() {
		return offlineImageFetchers;
	}
}
