/*
 * Prepares one OfflineDataEntity for offline use. fetchResources deletes every stored version
 * under the entity's key directory and starts an asynchronous write of the entity. It then asks
 * the image manager to fetch and pin each image URL of the entity's reward info, under an
 * identifier built from category, key and version. Only the write result reaches the weakly held
 * callback; image results just update urlsToFetch. Failed images are retried through a Handler
 * until the client-flag limit is reached, then dropped and logged. destroy removes queued retries
 * and cancels this instance's image requests.
 */
package com.melmetro.app.offline;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import com.melmetro.app.fetchers.api.skapi.OfflineDataEntity;
import com.melmetro.app.fetchers.api.skapi.RedeemedRewardInfo;

/**
 * This class will fetch the resources required for serving up Rewards offline.
 * It writes the entity's thrift to disk and pins the associated images, retrying failed image fetches.
 */
public class OfflineRewardsResourceFetcher implements IImageCallback, IWriteOfflineDataEntityCallback {
    protected File offlineDirectory;
    protected OfflineDataEntity entity;
    private RedeemedRewardInfo offlineRewardInfo;
    private ImageManager imageManager;
    /**
     * Held weakly so a pending write does not keep the listener alive.
     */
    private WeakReference<IOfflineRewardsResourceFetcherCallback> resourcesFetchCallbackRef;
    /**
     * Optional second listener for the write. When the six-argument constructor is used, this
     * holds a reference to null and is skipped in writeThriftToDisk.
     */
    private WeakReference<IWriteOfflineDataEntityCallback> writeOfflineDataEntityCallbackRef;
    /**
     * Maps each outstanding image URL to the number of retries already scheduled for it. An entry
     * is removed on success or when retrying stops.
     */
    private HashMap<String, Integer> urlsToFetch;
    private ClientFlagsManager clientFlagsManager;
    private SKLogger skLogger;
    private Handler handler;
    /**
     * When true, a retry runs at once on the calling thread instead of being posted with a delay.
     */
    private boolean disableTimerFunctionality;

    public OfflineRewardsResourceFetcher(OfflineDataEntity entity, File offlineDirectory, ImageManager imageManager,
                                         ClientFlagsManager clientFlagsManager, IOfflineRewardsResourceFetcherCallback callback,
                                         SKLogger skLogger) {
        // Passes no extra write listener.
        this(entity, offlineDirectory, imageManager, clientFlagsManager, callback, skLogger, null);
    }

    public OfflineRewardsResourceFetcher(OfflineDataEntity entity, File offlineDirectory, ImageManager imageManager,
                                         ClientFlagsManager clientFlagsManager, IOfflineRewardsResourceFetcherCallback callback,
                                         SKLogger skLogger, IWriteOfflineDataEntityCallback writeOfflineDataEntityCallback) {
        this.entity = entity;
        this.offlineDirectory = offlineDirectory;
        this.imageManager = imageManager;
        this.clientFlagsManager = clientFlagsManager;
        this.skLogger = skLogger;
        offlineRewardInfo = entity.rewardInfo;
        // new Handler() binds to the constructing thread's Looper, so delayed retries run on that
        // thread.
        this.handler = new Handler();
        this.urlsToFetch = new HashMap<String, Integer>();
        this.resourcesFetchCallbackRef = new WeakReference<IOfflineRewardsResourceFetcherCallback>(callback);
        this.disableTimerFunctionality = false;
        this.writeOfflineDataEntityCallbackRef = new WeakReference<IWriteOfflineDataEntityCallback>(writeOfflineDataEntityCallback);
    }

    public void destroy() {
        // A null token removes every pending retry runnable posted to this handler.
        this.handler.removeCallbacksAndMessages(null);
        this.handler = null;

        imageManager.cancel(this);
        urlsToFetch = null;
        offlineRewardInfo = null;
    }

    /**
     * Fetch all the images associated with this rewardInfo.
     */
    public void fetchResources() {
        // delete any stale saved thrift so we can overwrite it.
        deleteStaleThrift();
        // Deletion is synchronous and the write is queued after it, so the new version file is not
        // removed. The write finishes later, in parallel with the image fetches below.
        writeThriftToDisk();
        Set<String> imageUrls = OfflineDataEntityImageUrlsUtil.getRedeemedRewardInfoImageUrls(offlineRewardInfo);
        for (String url : imageUrls) {
            // A Set collapses duplicate URLs, and each starts with zero retries.
            urlsToFetch.put(url, 0 /* No times tried */);
        }
        // The loop walks a copy of the keys, so results arriving during the loop can change
        // urlsToFetch without disturbing the iteration.
        final Set<String> fetchCopy = new HashSet<String>(urlsToFetch.keySet());
        for (String url : fetchCopy) {
            imageManager.fetchAndPinForIdentifier(url, this,
                    OfflineDataEntityImageUrlsUtil.getIdentifier(entity.dataCategory.toString(),
                            entity.entityKey, entity.entityVersion));
        }
    }

    @Override
    public void receivedResponse(String url, DataResponse dataResponse) {
        if (dataResponse.success) {
            urlsToFetch.remove(url);
        } else {
            Integer timesTried = urlsToFetch.get(url);
            // Retries continue while the count is below the limit, and an interval of 0 turns
            // retrying off. With a limit of 3, failures at counts 0, 1 and 2 each schedule a
            // retry; the failure at count 3 ends it, giving 4 attempts in all.
            if (timesTried < clientFlagsManager.clientFlags.offlineDataStoreRetryLimit
                    && clientFlagsManager.clientFlags.offlineDataStoreRetryIntervalSeconds.doubleValue() != 0) {
                final FetchUrlRunnable fetchUrlRunnable = new FetchUrlRunnable(url, entity, this, imageManager);
                if (disableTimerFunctionality) {
                    fetchUrlRunnable.run();
                } else {
                    // The interval is in seconds and is converted to milliseconds; for example, 5
                    // gives a 5000 ms delay.
                    handler.postDelayed(fetchUrlRunnable,
                            clientFlagsManager.clientFlags.offlineDataStoreRetryIntervalSeconds.longValue() * 1000L);
                }
                // The count rises by one for the retry just scheduled or run.
                timesTried++;
                urlsToFetch.put(url, timesTried);
            } else {
                // we're not going to try any more.
                urlsToFetch.remove(url);
                logFailureForImageFetch(url);
            }
        }
    }

    /**
     * Builds a persistent log record that names the entity by category, key and version, together
     * with the image URL that gave up.
     */
    private void logFailureForImageFetch(String imageUrl) {
        SKAPI.ClientLogRecord log = new SKAPI.ClientLogRecord();
        log.eventType = 400000;
        log.offlineDataStoreFailureReason = 2;
        log.offlineDataEntityVersion = entity.entityVersion;
        log.offlineDataEntityKey = entity.entityKey;
        log.offlineDataCategory = entity.dataCategory;
        log.offlineImageUrl = imageUrl;
        skLogger.logPersistentEvent(log);
    }

    @Override
    public void onOfflineDataEntityWriteFailed() {
        // A failed write is reported as a failed resource fetch, whatever state the image fetches
        // are in.
        resourcesFetchCallbackRef.get().onResourcesFetchFailed(this);
    }

    @Override
    public void onOfflineDataEntityWriteSucceeded(OfflineDataEntity entity) {
        // Success is reported as soon as the entity file is written, without waiting for the
        // images.
        resourcesFetchCallbackRef.get().onResourcesFetchedSuccessfullyAndWrittenToDisk(this);
    }

    /**
     * Deletes every saved version of this entity's entityKey, so only the version written afterwards
     * remains locally.
     */
    private void deleteStaleThrift() {
        // find the entityKey directory
        File userDictCategoryDir = new File(offlineDirectory.getPath() + File.separator + entity.dataCategory + File.separator
                + entity.entityKey);
        // Each file in the key directory is one stored version, and all of them are deleted.
        if (userDictCategoryDir.exists()) {
            // get all entity versions for that entityKey and delete them
            File[] entityVersionFiles = userDictCategoryDir.listFiles();
            for (File f : entityVersionFiles) {
                f.delete();
            }
        }
    }

    /**
     * We will write the offline data to disk in an {@link AsyncTask}.
     */
    private void writeThriftToDisk() {
        // Create the directory if it doesn't exist
        File userDictCategoryDir = new File(offlineDirectory.getPath() + File.separator + entity.dataCategory.toString()
                + File.separator + entity.entityKey);
        if (!userDictCategoryDir.exists()) {
            // mkdirs creates both the category and the key directory, because the write task opens
            // the version file directly inside them.
            userDictCategoryDir.mkdirs();
        }
        // set up the callbacks
        ArrayList<IWriteOfflineDataEntityCallback> callbacks = new ArrayList<IWriteOfflineDataEntityCallback>();
        // This fetcher is always the first listener, so the write result is forwarded to
        // resourcesFetchCallbackRef. The optional listener is added only while it is still
        // reachable.
        callbacks.add(this);
        if (writeOfflineDataEntityCallbackRef != null && writeOfflineDataEntityCallbackRef.get() != null) {
            callbacks.add(writeOfflineDataEntityCallbackRef.get());
        }
        // From Honeycomb on, AsyncTask.execute runs tasks one after another, so the thread pool
        // executor is named to let writes run in parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new WriteOfflineDataEntityToDiskTask(offlineDirectory.getPath(), entity, callbacks).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new WriteOfflineDataEntityToDiskTask(offlineDirectory.getPath(), entity, callbacks).execute();
        }
    }

    /**
     * Makes failed fetches retry immediately instead of after a delay; used by unit tests.
     */
    public void disableTimerFunctionalityForUnitTests() {
        disableTimerFunctionality = true;
    }

    /**
     * The class is static and holds its callback weakly, so a retry waiting in the handler queue
     * does not keep the fetcher alive.
     */
    private static class FetchUrlRunnable implements Runnable {
        private String url;
        private WeakReference<IImageCallback> callbackRef;
        private ImageManager imageManager;
        private OfflineDataEntity entity;

        public FetchUrlRunnable(String url, OfflineDataEntity entity, IImageCallback callback, ImageManager imageManager) {
            this.url = url;
            this.entity = entity;
            this.callbackRef = new WeakReference<IImageCallback>(callback);
            this.imageManager = imageManager;
        }

        @Override
        public void run() {
            // Uses the same category/key/version identifier as the first fetch, so the retried
            // image is pinned under the same entity version.
            imageManager.fetchAndPinForIdentifier(url, callbackRef.get(),
                    OfflineDataEntityImageUrlsUtil.getIdentifier(entity.dataCategory.toString(),
                            entity.entityKey, entity.entityVersion));
        }
    }
}
