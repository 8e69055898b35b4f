/*
 * Loads images for the pages of a ViewPager through an ImageManager and hands each bitmap back to
 * a ViewPagerImageControllerCallback. For a page, the callback supplies a map of view ids to URLs.
 * URLs missing from the image cache are recorded in urlToRequestMap with the page and id pairs
 * that want them. When a response arrives, every recorded request for that URL receives the bitmap
 * together with the page view found by tag. Selecting a page starts fetches for it, and cancelAll
 * detaches the controller from the pager and the callback.
 */
package com.melmetro.app.controllers;

import android.graphics.Bitmap;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;

import java.util.ArrayList;
import java.util.HashMap;

public class ViewPagerImageController implements IImageCallback,
        ViewPager.OnPageChangeListener {

    ViewPager viewPager;
    ImageManager imageManager;
    ViewPagerImageControllerCallback listener;
    /**
     * Maps each URL in flight to every page and view pair waiting for it; an entry lasts from the
     * first request until its response arrives or cancelImageFetches runs.
     */
    HashMap<String, ArrayList<ImageRequest>> urlToRequestMap;

    public ViewPagerImageController(ImageManager imageManager,
            ViewPager viewPager, ViewPagerImageControllerCallback listener) {
        this.imageManager = imageManager;
        this.viewPager = viewPager;
        this.listener = listener;
        this.urlToRequestMap = new HashMap<String, ArrayList<ImageRequest>>();

        // setOnPageChangeListener replaces any listener the pager already had; cancelAll removes
        // this one.
        viewPager.setOnPageChangeListener(this);
    }

    public void fetchImages(int page) {
        fetchImagesInternal(page);
    }

    /**
     * Views whose bitmap is already cached are skipped, with no request recorded and no callback
     * made from here.
     */
    private void fetchImagesInternal(final int pagePosition) {
        HashMap<ViewId, String> urlsForPage = listener.urlsForPage(pagePosition);
        if (urlsForPage != null && !urlsForPage.isEmpty()) {
            for (ViewId id : urlsForPage.keySet()) {
                String url = urlsForPage.get(id);
                Bitmap imageInCache = imageManager.findBitmapInCache(url);
                if (imageInCache == null) {
                    ImageRequest imageRequest = new ImageRequest(pagePosition, id);
                    ArrayList<ImageRequest> arrayList = urlToRequestMap
                            .get(url);
                    if (arrayList != null) {
                        // Duplicate page and id pairs are dropped according to
                        // ImageRequest.equals.
                        if (!arrayList.contains(imageRequest)) {
                            arrayList.add(imageRequest);
                        }
                    } else {
                        arrayList = new ArrayList<ImageRequest>();
                        arrayList.add(imageRequest);
                        urlToRequestMap.put(url, arrayList);
                        // Only the first waiter for a URL starts a fetch. If view a on page 0 and
                        // view b on page 1 both use U, there is one fetch and the list
                        // [(0,a),(1,b)].
                        imageManager.fetch(url, this);
                    }
                }
            }
        }
    }

    public void cancelImageFetches() {
        imageManager.cancel(this);
        // Clearing the map lets later requests for the same URLs start new fetches.
        urlToRequestMap.clear();
    }

    public void cancelAll() {
        imageManager.cancel(this);
        // The null check lets a repeated call skip the pager step.
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(null);
            viewPager = null;
        }
        listener = null;
    }

    @Override
    public void receivedResponse(String cacheUrl, DataResponse response) {
        // After cancelAll the listener is null, so late responses are ignored and the map is left
        // unchanged.
        if (listener == null) {
            return;
        }

        // Each failed check breaks out of the loop straight to the removal below, so failed or
        // empty responses also drop their waiters.
        do {
            if (!response.success) {
                break;
            }
            if (response.responseData == null) {
                break;
            }

            ArrayList<ImageRequest> arrayList = urlToRequestMap.get(cacheUrl);
            if (arrayList == null) {
                break;
            }

            for (ImageRequest imgRequest : arrayList) {
                Bitmap bitmap = (Bitmap) response.responseData;
                // Page views must carry their position, as a boxed Integer, as their tag; if no
                // view matches, null is passed as the view.
                View pageView = viewPager.findViewWithTag(imgRequest.position);
                listener.responseReceived(imgRequest.position, imgRequest.id, pageView, cacheUrl, bitmap);
            }
        } while (false);
        urlToRequestMap.remove(cacheUrl);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        fetchImagesInternal(position);
        listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
