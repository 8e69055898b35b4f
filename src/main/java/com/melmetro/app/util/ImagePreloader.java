/*
 * Preloads a set of images and reports when all of them are available. preload first drops URLs
 * already in the ImageManager cache, then requests the rest with this object as the callback.
 * receivedResponse removes each URL that arrives with data and notifies success when the list
 * empties. On the first failure it cancels the outstanding requests and notifies error. Callbacks
 * are held through weak references, so a listener kept alive nowhere else is skipped.
 */
package com.melmetro.app.util;

import android.graphics.Bitmap;
import android.util.Log;

import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.graphics.SKBitmapFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ImagePreloader implements IImageCallback, IPreloader {

    private ArrayList<WeakReference<ICallback>> callbacks;
    private Object tag;
    private ArrayList<String> urlsToPreload;
    private ImageManager imageManager;
    private SKBitmapFactory bitmapFactory;
    private boolean fetching;

    public ImagePreloader(ArrayList<String> urlsToPreload,
            ImageManager imageManager, SKBitmapFactory bitmapFactory) {

        this.callbacks = new ArrayList<WeakReference<ICallback>>();
        this.tag = null;
        this.urlsToPreload = null;
        this.imageManager = null;
        this.bitmapFactory = null;
        this.fetching = false;

        // The list is stored, not copied, so the caller's list shrinks as URLs are found in cache
        // or loaded.
        this.urlsToPreload = urlsToPreload;
        this.imageManager = imageManager;
        this.bitmapFactory = bitmapFactory;
    }

    /**
     * Cancels pending requests and drops every reference; the instance must not be used
     * afterwards, since its methods read the nulled fields.
     */
    public void destroy() {
        cancel();
        this.imageManager = null;
        this.callbacks = null;
        this.tag = null;
        this.urlsToPreload = null;
        this.bitmapFactory = null;
    }

    public void addUrlToPreload(String url) {
        if (null == this.urlsToPreload) {
            this.urlsToPreload = new ArrayList<String>();
        }

        this.urlsToPreload.add(url);
    }

    /**
     * Returns true when nothing is left to load, either already or once cached URLs are removed.
     * Returns false when a fetch was started or is still running. A second call during a fetch
     * does not request again, because fetch checks the fetching flag.
     */
    public boolean preload() {
        boolean ret = true;

        if (!isPreloaded()) {
            // Check against cache one more time before fetching preload images
            ArrayList<String> urlsLoaded = new ArrayList<String>();
            for (String url : urlsToPreload) {
                Bitmap bitmap = imageManager.findBitmapInCache(url);
                if (null != bitmap) {
                    urlsLoaded.add(url);
                }
            }

            urlsToPreload.removeAll(urlsLoaded);

            if (!isPreloaded()) {
                fetch();
                ret = false;
            }
        }

        return ret;
    }

    public boolean isPreloading() {
        return this.fetching;
    }

    public void addPreloaderCallback(ICallback callback) {
        WeakReference<ICallback> reference = new WeakReference<ICallback>(callback);
        this.callbacks.add(reference);
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void cancel() {
        if (null != this.imageManager) {
            this.imageManager.cancel(this);
        }
        this.fetching = false;
    }

    @Override
    public void receivedResponse(String url,
            DataResponse eventData) {

        boolean successImage = false;
        boolean errorImage = false;

        // A response counts only if it succeeded and carries data. Example: with three URLs, the
        // first two successes leave one URL and notify nothing; the third empties the list and
        // notifies success.
        if (eventData.success && null != eventData.responseData) {
            this.urlsToPreload.remove(url);
            if (this.urlsToPreload.size() == 0) {
                successImage = true;
            }
        }
        else {
            errorImage = true;
        }

        if (successImage) {
            this.fetching = false;
            notifySuccess();
        }
        else if (errorImage) {
            this.fetching = false;
            // One failure abandons the whole batch: the remaining requests are cancelled, while
            // URLs already loaded stay removed from the list.
            this.imageManager.cancel(this);
            notifyError();
        }
    }

    /**
     * True when no fetch is running and the list is null or empty.
     */
    public boolean isPreloaded() {

        boolean ret = true;
        if (this.fetching) {
            ret = false;
        }
        else if (null != this.urlsToPreload && this.urlsToPreload.size() > 0) {
            ret = false;
        }

        return ret;
    }

    private void fetch() {

        if (!this.fetching) {
            this.fetching = true;

            for (String url : this.urlsToPreload) {
                assert (url != null);
                this.imageManager.fetch(url, this);
            }
        }
    }

    private void notifySuccess() {
        // Iterates a copy so a callback that registers another callback does not disturb the loop;
        // cleared references are skipped.
        ArrayList<WeakReference<ICallback>> cbs = (ArrayList<WeakReference<ICallback>>) this.callbacks.clone();
        for (WeakReference<ICallback> referenceCb : cbs) {
            ICallback callback = referenceCb.get();
            if (null != callback) {
                callback.onPreloadSuccess(this, this.tag);
            }
        }
    }

    private void notifyError() {
        ArrayList<WeakReference<ICallback>> cbs = (ArrayList<WeakReference<ICallback>>) this.callbacks.clone();
        for (WeakReference<ICallback> referenceCb : cbs) {
            ICallback callback = referenceCb.get();
            if (null != callback) {
                callback.onPreloadError(this, this.tag);
            }
        }
    }

    public void dump(String tag) {
        Log.d(tag, "ImagePreloader.dump: start");
        Log.d(tag, "ImagePreloader.dump: urlsToPreload=[" + urlsToPreload.size() + "]");

        for (String url : urlsToPreload) {
            Log.d(tag, "ImagePreloader.dump: urlsToPreload - [" + url + "]");
        }

        Log.d(tag, "ImagePreloader.dump: urlsToPreload end");
        Log.d(tag, "ImagePreloader.dump: end");
    }
}
