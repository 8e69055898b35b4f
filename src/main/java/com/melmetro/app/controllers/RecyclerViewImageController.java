/*
 * Loads images for the view holders of an SKRecyclerView through an ImageManager, added as a
 * recycler module so it receives scroll and recycle events. Two maps are kept in step:
 * urlsToImageRequests holds the holder and ViewId pairs waiting on each URL, and viewHolderToUrls
 * holds the URLs each holder waits on. This lets a recycled holder withdraw its requests and
 * cancel fetches no other holder needs. The view and callback are held weakly, and if either is
 * gone when a response arrives, all pending work is cancelled.
 */
package com.melmetro.app.controllers;

import android.graphics.Bitmap;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.view.SKRecyclerView.ISKRecyclerViewModule;
import com.melmetro.app.view.SKRecyclerView.SKRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RecyclerViewImageController implements IImageCallback, ISKRecyclerViewModule {
    private static final int SCROLL_DISTANCE_THRESHOLD_TO_ALLOW_IMAGE_FETCHING = 20;

    private ImageManager imageManager;
    private WeakReference<SKRecyclerView> recyclerViewWeakReference;
    private WeakReference<IRecyclerViewImageControllerCallback> callbackWeakReference;
    private HashMap<String, ArrayList<ImageRequest>> urlsToImageRequests;
    private HashMap<RecyclerView.ViewHolder, ArrayList<String>> viewHolderToUrls;
    /**
     * Set while the list settles after a fling, making fetchImages read only the disk cache;
     * dragging, idle or a slow scroll step clears it.
     */
    private boolean disableNetworkFetching = false;
    private float density;

    public RecyclerViewImageController(ImageManager imgMgr, SKRecyclerView recyclerView, IRecyclerViewImageControllerCallback listener) {
        this.imageManager = imgMgr;
        register(listener, recyclerView);
        viewHolderToUrls = new HashMap<RecyclerView.ViewHolder, ArrayList<String>>();
        urlsToImageRequests = new HashMap<String, ArrayList<ImageRequest>>();
        density = recyclerView.getResources().getDisplayMetrics().density;
    }

    /**
     * Unlike unregister, this also discards both maps, and register does not recreate them, so the
     * controller cannot be reused afterwards.
     */
    public void destroy() {
        this.imageManager.cancel(this);
        this.callbackWeakReference = null;
        if (this.recyclerViewWeakReference != null && recyclerViewWeakReference.get() != null) {
            this.recyclerViewWeakReference.get().removeModule(this);
            this.recyclerViewWeakReference = null;
        }
        viewHolderToUrls = null;
        urlsToImageRequests = null;
    }

    /**
     * Detaches from the view and callback but keeps the maps, so register can attach it to a view
     * and listener again.
     */
    public void unregister() {
        this.imageManager.cancel(this);
        this.callbackWeakReference = null;
        if (this.recyclerViewWeakReference.get() != null) {
            this.recyclerViewWeakReference.get().removeModule(this);
            this.recyclerViewWeakReference = null;
        }
    }

    /**
     * The constructor calls this before the maps exist; adding the module is what makes the view
     * deliver scroll and recycle events here.
     */
    public void register(IRecyclerViewImageControllerCallback listener, SKRecyclerView recyclerView) {
        this.callbackWeakReference = new WeakReference<IRecyclerViewImageControllerCallback>(listener);
        this.recyclerViewWeakReference = new WeakReference<SKRecyclerView>(recyclerView);
        recyclerView.addModule(this);
    }

    public void cancelImageFetches() {
        this.imageManager.cancel(this);
        if (viewHolderToUrls != null) {
            viewHolderToUrls.clear();
        }
        if (urlsToImageRequests != null) {
            urlsToImageRequests.clear();
        }
    }

    public void fetchImages(RecyclerView.ViewHolder viewHolder) {
        fetchImagesInternal(viewHolder, this.disableNetworkFetching);
    }

    private void fetchImagesInternal(RecyclerView.ViewHolder viewHolder, boolean fromCache) {
        if (this.callbackWeakReference != null && this.callbackWeakReference.get() != null) {
            IRecyclerViewImageControllerCallback listener = this.callbackWeakReference.get();
            HashMap<ViewId, String> urls = listener.urlsForViewHolder(viewHolder);
            if (urls != null && !urls.isEmpty()) {
                for (Map.Entry<ViewId, String> urlEntry : urls.entrySet()) {
                    String url = urlEntry.getValue();
                    ViewId viewId = urlEntry.getKey();
                    if (url != null) {
                        Bitmap bitmap = imageManager.findBitmapInCache(url);
                        // The bitmap is found in the cache, the response is immediately returned
                        // to the recycler view
                        if (bitmap != null) {
                            callbackWeakReference.get().responseReceived(url, viewHolder, viewId, bitmap);
                        } else {
                            // True whenever a new holder and ViewId pair is queued, even for a URL
                            // others already wait on, so each new waiter issues its own fetch
                            // call.
                            boolean addedToImageRequestsMap = addUrlToUrlsToImageRequestsMap(url, viewHolder,
                                    viewId);
                            if (!addedToImageRequestsMap) {
                                if (!fromCache && imageManager.isFetchingFromDiskCacheOnly(url)) {
                                    // The request already exists in the map, but it
                                    // was previously only being fetched from cache so we should still make a request
                                    // for it to fetch from network
                                    imageManager.fetch(url, this);
                                }
                                continue;
                            }
                            // Only newly queued pairs are recorded per holder; a holder with two
                            // ViewIds on one URL lists that URL twice.
                            addUrlToViewHoldersToUrlsMap(url, viewHolder);

                            if (fromCache) {
                                imageManager.fetchFromDiskCache(url, this);
                            } else {
                                imageManager.fetch(url, this);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Requests compare by ViewId and holder identity, with position left at 0, so contains finds a
     * target that is already queued.
     */
    private boolean addUrlToUrlsToImageRequestsMap(String urlString, RecyclerView.ViewHolder viewHolder, ViewId viewId) {
        ImageRequest imageRequest = new ImageRequest(viewHolder, viewId);
        ArrayList<ImageRequest> requests = this.urlsToImageRequests.get(urlString);
        if (requests == null) {
            requests = new ArrayList<ImageRequest>();
            urlsToImageRequests.put(urlString, requests);
        } else if (requests.contains(imageRequest)) {
            return false;
        }
        requests.add(imageRequest);
        return true;

    }

    private void addUrlToViewHoldersToUrlsMap(String urlString, RecyclerView.ViewHolder viewHolder) {
        ArrayList<String> urls = viewHolderToUrls.get(viewHolder);
        if (urls == null) {
            urls = new ArrayList<String>();
            viewHolderToUrls.put(viewHolder, urls);
        }
        urls.add(urlString);
    }

    /**
     * ArrayList.remove(Object) drops one matching entry, and an emptied list is removed so the map
     * keeps no empty lists.
     */
    private void removeUrlFromViewHolderToUrlsMap(String urlString, RecyclerView.ViewHolder viewHolder) {
        ArrayList<String> urls = viewHolderToUrls.get(viewHolder);
        if (urls != null) {
            urls.remove(urlString);
            if (urls.isEmpty()) {
                viewHolderToUrls.remove(viewHolder);
            }
        }
    }

    @Override
    public void receivedResponse(String url, DataResponse dataResponse) {
        SKRecyclerView recyclerView = recyclerViewWeakReference.get();
        IRecyclerViewImageControllerCallback imageControllerCallback = callbackWeakReference.get();
        if (recyclerView == null || imageControllerCallback == null) {
            cancelImageFetches();
        } else {
            // Taking the entry out before the loop means a repeated or late response for this URL
            // finds nothing to deliver.
            ArrayList<ImageRequest> imageRequests = urlsToImageRequests.remove(url);
            if (imageRequests != null) {
                for (ImageRequest imageRequest : imageRequests) {
                    RecyclerView.ViewHolder imageRequestViewHolder = imageRequest.viewHolder;
                    if (imageRequestViewHolder != null && dataResponse.success && dataResponse.responseData != null) {
                        callbackWeakReference.get().responseReceived(url, imageRequestViewHolder,
                                imageRequest.id, (Bitmap) dataResponse.responseData);
                    }
                    // Failed or empty responses still clear the holder's record of the URL once
                    // the fetch has ended.
                    removeUrlFromViewHolderToUrlsMap(url, imageRequestViewHolder);
                }
            }
        }
    }

    @Override
    public void onAttach(SKRecyclerView recyclerView) {
    }

    @Override
    public void onItemActive(SKRecyclerView recyclerView, View activeView, int position) {
    }

    @Override
    public void onItemInactive(SKRecyclerView recyclerView, View inactiveView, int position) {
    }

    @Override
    public void onScrolled(SKRecyclerView recyclerView, int dx, int dy) {
        // A fling re-enables network fetching once a single step is slow, under 20 dp; at density
        // 3, a dy below 60 pixels qualifies.
        if (this.disableNetworkFetching
                && Math.abs(dy) < SCROLL_DISTANCE_THRESHOLD_TO_ALLOW_IMAGE_FETCHING * density) {
            this.disableNetworkFetching = false;
        }
    }

    @Override
    public void onScrollStateChanged(SKRecyclerView recyclerView, int state) {
        IRecyclerViewImageControllerCallback listener = this.callbackWeakReference.get();

        if (listener != null) {
            switch (state) {
            case RecyclerView.SCROLL_STATE_DRAGGING:
                disableNetworkFetching = false;
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                disableNetworkFetching = true;
                break;
            case RecyclerView.SCROLL_STATE_IDLE:
                disableNetworkFetching = false;
                // At idle every attached child is fetched again with network allowed; pairs
                // already waiting are skipped unless their fetch was disk-only.
                int childCount = recyclerView.getChildCount();
                for (int i = 0; i < childCount; ++i) {
                    View view = recyclerView.getChildAt(i);
                    fetchImagesInternal(recyclerView.getChildViewHolder(view), false);
                }
                break;
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {

        // Removing the holder's URL list and then its requests under each URL keeps both maps
        // consistent while the holder is reused.
        ArrayList<String> urls = viewHolderToUrls.remove(viewHolder);
        if (urls != null) {
            for (String url : urls) {
                ArrayList<ImageRequest> imageRequests = urlsToImageRequests.get(url);
                if (imageRequests != null) {
                    // Walks backwards so removing by index does not skip the next element.
                    for (int i = imageRequests.size() - 1; i >= 0; --i) {
                        if (imageRequests.get(i).viewHolder == viewHolder) {
                            imageRequests.remove(i);
                        }
                    }
                    // The fetch is cancelled only when no other holder waits on the URL; two rows
                    // sharing one image keep the load when one is recycled.
                    if (imageRequests.size() == 0) {
                        urlsToImageRequests.remove(url);
                        imageManager.cancel(url, this);
                    }
                }
            }
        }
    }
}
