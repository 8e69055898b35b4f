/*
 * Fetches an overlay spec's preload image URLs before the overlay is shown, and reports success
 * once every URL is cached or received, or an error as soon as any single fetch fails. preload
 * starts the work, with cached URLs removed from the pending list first, and receivedResponse
 * removes each URL as it arrives. The listener is held weakly, and doneLoading reports whether the
 * work has finished.
 */
package com.melmetro.app.overlays;

import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.logging.dev.Area;
import com.melmetro.logging.dev.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;

public class OverlayImagePreloader implements IImageCallback {
    private ArrayList<String> urlsToPreload;
    private ImageManager imageManager;
    private boolean needsToFetch;
    private boolean doneFetching;
    private OverlaySpec overlaySpec;
    private WeakReference<OverlayImagePreloaderListener> imagePreloaderListenerWeakReference;
    
    public interface OverlayImagePreloaderListener {
        public void onPreloadSuccess();
        public void onPreloadError(OverlaySpec overlaySpec);
    }
    
    public OverlayImagePreloader(OverlaySpec overlaySpec, ImageManager imageManager, OverlayImagePreloaderListener listener) {
        this.overlaySpec = overlaySpec;
        // The spec's URL list is copied so that removing URLs while loading never changes the
        // spec.
        this.urlsToPreload = overlaySpec.preloadUrls == null ? null : new ArrayList<>(overlaySpec.preloadUrls);
        this.imageManager = imageManager;
        if (listener != null) {
            imagePreloaderListenerWeakReference = new WeakReference<OverlayImagePreloaderListener>(listener);
        }
        // With no URLs the preloader counts as done from the start, and preload does nothing.
        needsToFetch = (urlsToPreload != null) && !urlsToPreload.isEmpty();
        doneFetching =  !needsToFetch;
    }
    
    public void destroy() {
        if (imageManager != null) {
            imageManager.cancel(this);    
        }
    }
    
    public boolean doneLoading() {
        return doneFetching;
    }
    
    /**
     * Returns true when nothing needs fetching, and false when fetches were started and the
     * listener will be called later. For example, with three URLs of which two are cached, one
     * fetch starts and the result is false; with all three cached the result is true, and no
     * listener call is made. needsToFetch is cleared after starting, so a second call returns true
     * without fetching again.
     */
    public boolean preload() {
        boolean doneLoading = true;
        if (needsToFetch) {
            ArrayList<String> cachedBitmapUrls = new ArrayList<String>();
            // Remove all the cached bitmap urls so that we only go forward with uncached
            // urls
            for (String url : urlsToPreload) {
                if (imageManager.findBitmapInCache(url) != null) {
                    cachedBitmapUrls.add(url);
                }
            }
            urlsToPreload.removeAll(cachedBitmapUrls);
            needsToFetch = !urlsToPreload.isEmpty();
            if (!needsToFetch) {
                doneFetching = true;
            } else {
                for (String url : urlsToPreload) {
                    imageManager.fetch(url, this);
                }
                needsToFetch = false;
                doneLoading = false;
            }
        }
        return doneLoading;
    }

    @Override
    public void receivedResponse(String imageUrl, DataResponse response) {
       // Each successful response removes its URL from the pending list. Any failure cancels the
       // remaining fetches made with this preloader as callback and reports an error instead.
       if (response.success && (response.responseData != null)) {
           urlsToPreload.remove(imageUrl);
       } else {
           imageManager.cancel(this);
           Logger.getInstance().e(Area.UI.getValue(), "Failed to load overlay image [%1$s]", imageUrl);
           notifyError();
           return;
       }
       // The last successful response empties the list and triggers success.
       if (urlsToPreload.size() == 0) {
           notifySuccess();
       }
    }

    /**
     * Both outcomes mark loading as done before calling the listener; if the listener has been
     * collected, only that flag changes.
     */
    private void notifySuccess() {
        doneFetching = true;
        if (imagePreloaderListenerWeakReference != null) {
            OverlayImagePreloaderListener listener = imagePreloaderListenerWeakReference.get();
            if (listener != null) {
                listener.onPreloadSuccess();
            }
        }
    }

    private void notifyError() {
        doneFetching = true;
        if (imagePreloaderListenerWeakReference != null) {
            OverlayImagePreloaderListener listener = imagePreloaderListenerWeakReference.get();
            if (listener != null) {
                listener.onPreloadError(overlaySpec);
            }
        }
    }
}
