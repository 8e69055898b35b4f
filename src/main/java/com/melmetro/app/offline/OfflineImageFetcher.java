package com.melmetro.app.offline;

import android.os.Handler;

import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/*
 * Class to orchestrate the fetching and pinning of all the images associated with an offline data entity
 */
public class OfflineImageFetcher implements IImageCallback {
    private final WeakReference<OfflineImageFetcherCallback> callbackRef;
    /**
     * Maps each pending URL to its retry count. A URL leaves the map on success or final failure.
     */
    private HashMap<String, Integer> urlsToFetch;
    private final Integer dataCategory;
    private final String entityKey;
    private final String entityVersion;
    private Handler handler;
    private final ImageManager imageManager;
    private final ClientFlagsManager clientFlagsManager;
    private final SKLogger skLogger;
    
    public OfflineImageFetcher(HashSet<String> imageUrlsToFetch, Integer dataCategory, String entityKey, String entityVersion,
            ImageManager imageManager, ClientFlagsManager clientFlagsManager, OfflineImageFetcherCallback callback, SKLogger skLogger) {
        this.imageManager = imageManager;
        this.clientFlagsManager = clientFlagsManager;
        this.skLogger = skLogger;
        this.handler = new Handler();
        this.dataCategory = dataCategory;
        this.entityKey = entityKey;
        this.entityVersion = entityVersion;
        this.urlsToFetch = new HashMap<>();
        for (String imageUrl : imageUrlsToFetch) {
            // the end value is the count of the number of times fetching has been retried for that URL
            // initially it is 0
            urlsToFetch.put(imageUrl, 0);
        }
        callbackRef = new WeakReference<>(callback);
        // Set explicitly because the field is declared after the constructor.
        disableTimerFunctionality = false;
    }

    /* This is the interface to be called when we no longer need to fetch the image*/
    public void destroy() {
        // Also drops pending delayed retries. After destroy, urlsToFetch is null, so a late
        // response would throw.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        imageManager.cancel(this);
        urlsToFetch = null;
    }
    
    /*
     * Accessors
     */
    public Integer getDataCategory() {
        return this.dataCategory;
    }
    
    // ********************************************************************************************************
    // image fetching
    // ********************************************************************************************************
    
    public void fetchImages() {
        // With no URLs, success is reported once so the caller is not left waiting.
        if (urlsToFetch.size() == 0) {
            OfflineImageFetcherCallback callback = this.callbackRef.get();
            if (callback != null) {
                callback.onImageFetchedAndPinnedSuccessfully(this);
            }
        } else {
            // iterate over a copy of the keys, since receivedResponse modifies the map
            Set<String> urls = new HashSet<String>(urlsToFetch.keySet());
            for (String imageUrl: urls) {
                imageManager.fetchAndPinForIdentifier(imageUrl, this, OfflineDataEntityImageUrlsUtil.getIdentifier(this.dataCategory.toString(), entityKey, entityVersion));
            }
        }
    }
    
    @Override
    public void receivedResponse(String imageUrl, DataResponse dataResponse) {
        
        if (dataResponse.success) {
            // remove the image url from the array of pending image urls to be fetched
            urlsToFetch.remove(imageUrl);
            OfflineImageFetcherCallback callback = this.callbackRef.get();
            if (callback != null) {
                callback.onImageFetchedAndPinnedSuccessfully(this);
            }
        } else {
            
            Integer fetchRetryCount = urlsToFetch.get(imageUrl);
            // A zero retry interval disables retries entirely here, unlike
            // APIManagerFetchRetryHandler, which retries at once. With limit 3, a URL is fetched
            // up to four times.
            if (fetchRetryCount.intValue() < this.clientFlagsManager.clientFlags.offlineDataStoreRetryLimit.intValue() && this.clientFlagsManager.clientFlags.offlineDataStoreRetryIntervalSeconds.doubleValue() != 0.0) {
                
                FetchUrlRunnable fetchUrlRunnable = new FetchUrlRunnable(imageUrl, this.dataCategory, this.entityKey, this.entityVersion, this, imageManager);
                if (disableTimerFunctionality) {
                    // if the timer functionality is disabled (for unit tests, for example)
                    // retry fetching immediately
                    fetchUrlRunnable.run();
                } else {
                    // The interval is truncated to whole seconds by longValue: 2.5 becomes 2000
                    // ms.
                    handler.postDelayed(fetchUrlRunnable, (this.clientFlagsManager.clientFlags.offlineDataStoreRetryIntervalSeconds.longValue() * 1000L));
                }
                // update the retry count for fetching this image url
                fetchRetryCount++;
                urlsToFetch.put(imageUrl, fetchRetryCount);
                
            } else {
                // retry limit reached or retrying disabled, so mark this task as failed
                urlsToFetch.remove(imageUrl);
                logFailureForImageFetch(imageUrl);
                OfflineImageFetcherCallback callback = this.callbackRef.get();
                if (callback != null) {
                    callback.onImageFetchFailed(this);
                }
            }
        }
    }
    
    private void logFailureForImageFetch(String imageUrl) {
        SKAPI.ClientLogRecord event = new SKAPI.ClientLogRecord();
        // Marks a persistent failure record for this entity and image URL.
        event.eventType = 400000;
        event.offlineDataStoreFailureReason = 2;
        event.offlineDataEntityVersion = this.entityVersion;
        event.offlineDataEntityKey = this.entityKey;
        event.offlineDataCategory = this.dataCategory;
        event.offlineImageUrl = imageUrl;
        skLogger.logPersistentEvent(event);
    }

    /*
     * This method is to be used only in unit tests
     */
    private boolean disableTimerFunctionality;
    public void disableTimerFunctionalityForUnitTests() {
        this.disableTimerFunctionality = true;
    }
    
    /*
     * Runnable used for retrying fetches; it holds the callback through a weak reference
     */
    private static class FetchUrlRunnable implements Runnable {
        private final WeakReference<IImageCallback> callbackRef;
        private final ImageManager imageManager;
        private final String url;
        private final Integer dataCategory;
        private final String entityKey;
        private final String entityVersion;
        
        public FetchUrlRunnable(String imageUrl, Integer dataCategory, String entityKey, String entityVersion, 
                IImageCallback callback, ImageManager imageManager) {
            this.url = imageUrl;
            this.dataCategory = dataCategory;
            this.entityKey = entityKey;
            this.entityVersion = entityVersion;
            this.callbackRef = new WeakReference<>(callback);
            this.imageManager = imageManager;
        }
        
        @Override
        public void run() {
            IImageCallback callback = callbackRef.get();
            if (callback != null) {
                imageManager.fetchAndPinForIdentifier(url, callback, 
                        OfflineDataEntityImageUrlsUtil.getIdentifier(this.dataCategory.toString(), entityKey, entityVersion));
            }
        }
    }
}
