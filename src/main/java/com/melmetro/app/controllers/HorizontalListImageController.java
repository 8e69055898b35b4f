/*
 * Loads images for the visible items of a HorizontalListView through ImageManager, and holds off
 * new fetches while the list scrolls. For each position it asks the callback which url each ViewId
 * needs and skips urls already cached. It groups requesters by url, so a url is fetched once while
 * its fetch is pending. When a response arrives, the bitmap goes to every requester still on
 * screen, and the url's entry is dropped. Scroll state 1 clears the scrolling flag and fetches for
 * every visible child, while states 2 and 3 set it.
 */
package com.melmetro.app.controllers;

import android.graphics.Bitmap;
import android.view.View;

import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.widget.HorizontalListView;
import com.melmetro.app.widget.OnHorizontalScrollListener;

import java.util.ArrayList;
import java.util.HashMap;

public class HorizontalListImageController implements IImageCallback, OnHorizontalScrollListener
{
    /**
     * Registers itself as the list's scroll listener; cancelAll removes that registration.
     */
    public HorizontalListImageController(ImageManager imgMgr, HorizontalListView listView,
            IHorizontalListImageControllerCallback listener)
    {
        this.imgMgr = imgMgr;
        this.listView = listView;
        this.listener = listener;
        urlToRequestMap = new HashMap<String, ArrayList<Request>>();
        listView.setOnScrollListener(this);
    }

    /**
     * Calls are ignored while scrolling; the skipped positions are covered when scroll state 1
     * fetches for every visible child.
     */
    public void fetchImages(int position)
    {
        if (!scrolling)
        {
            fetchImagesInternal(position);
        }
    }

    private void fetchImagesInternal(int position)
    {
        int firstVisible = listView.getFirstVisiblePosition();
        // Turns the adapter position into a child index: position 7 with first visible 5 gives
        // child 2. The view can be null when the position is not on screen, and it is passed to
        // the callback as is.
        int index = position - firstVisible;
        View view = listView.getChildAt(index);

        HashMap<ViewId, String> urls = listener.urlsForPosition(position, view);
        if (null != urls)
        {
            for (ViewId id : urls.keySet())
            {
                String imageUrl = urls.get(id);
                Bitmap bitmap = imgMgr.findBitmapInCache(imageUrl);
                if (bitmap == null)
                {
                    // we need to fetch this image

                    Request request = new Request(position, id);
                    // If a fetch for this url is already pending, the request joins its list
                    // unless the same position and id are already there. Only the first requester
                    // starts imgMgr.fetch, so two positions showing one url cost one fetch and get
                    // two deliveries.
                    ArrayList<Request> list = urlToRequestMap.get(imageUrl);
                    if (list != null)
                    {
                        if (!list.contains(request))
                        {
                            list.add(request);
                        }
                    }
                    else
                    {
                        list = new ArrayList<Request>();
                        list.add(request);
                        urlToRequestMap.put(imageUrl, list);
                        imgMgr.fetch(imageUrl, this);
                    }
                }
            }
        }
    }

    /**
     * Cancels fetches and stops scroll handling but keeps the pending map, whereas
     * cancelImageFetches clears the map and keeps the scroll listener.
     */
    public void cancelAll()
    {
        imgMgr.cancel(this);
        listView.setOnScrollListener(null);
    }

    public void cancelImageFetches()
    {
        imgMgr.cancel(this);
        urlToRequestMap.clear();
    }

    @Override
    public void receivedResponse(String imageUrl, DataResponse response)
    {
        // A failed response, or one with null data, delivers nothing, and the url is still removed
        // below. The data is cast to Bitmap.
        if (response.success && (null != response.responseData))
        {
            ArrayList<Request> list = urlToRequestMap.get(imageUrl);
            if (list != null)
            {
                int first = listView.getFirstVisiblePosition();
                for (Request request : list)
                {
                    int index = request.position - first;
                    // Requesters scrolled off the left give a negative index and are skipped;
                    // getChildAt returns null past the last child, which skips those off the
                    // right.
                    if (index >= 0)
                    {
                        View view = listView.getChildAt(index);
                        if (view != null)
                        {
                            listener.responseReceived(request.position, request.id, view, imageUrl, (Bitmap)response.responseData);
                        }
                    }
                }
            }
        }
        // Removing the entry lets a later fetchImages request this url again.
        urlToRequestMap.remove(imageUrl);
    }

    @Override
    public void onScroll(HorizontalListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
    }

    @Override
    public void onScrollStateChanged(HorizontalListView listView, int scrollState)
    {
        switch (scrollState)
        {
            // State 1 clears the scrolling flag and fetches for each child from the first visible
            // one onward.
            case 1:
            {
                // fetch images
                scrolling = false;
                int first = listView.getFirstVisiblePosition();
                int count = listView.getChildCount();
                for (int i = 0; i < count; i++)
                {
                    fetchImagesInternal(first + i);
                }
                if(listener != null)
                {
                    listener.notifyScrollStateChanged(false);
                }
                break;
            }

            // States 2 and 3 both pause fetching and tell the listener that scrolling is on.
            case 2:
            {
                // stop fetching images
                scrolling = true;
                if(listener != null)
                {
                    listener.notifyScrollStateChanged(true);
                }
                break;
            }

            case 3:
            {
                // stop fetching images
                scrolling = true;
                if(listener != null)
                {
                    listener.notifyScrollStateChanged(true);
                }
                break;
            }
            default:
                break;
        }
    }

    //--------------------------------------------------------------------------------
    // Helper classes
    //--------------------------------------------------------------------------------

    private static class Request
    {
        public int position;
        public ViewId id;

        public Request(int position, ViewId id)
        {
            this.position = position;
            this.id = id;
        }

        /**
         * Equal when position and id match, which is what list.contains relies on to skip
         * duplicates; hashCode uses the same two fields.
         */
        @Override
        public boolean equals(Object o)
        {
            return (this == o) || (o instanceof Request &&
                        position == ((Request)o).position &&
                        id.equals(((Request)o).id));
        }

        @Override
        public int hashCode()
        {
            // For position 2 and an id whose hash is h, the result is (17*31+2)*31+h = 16399+h.
            int hash = 17;

            hash = 31 * hash + this.position;
            hash = 31 * hash + this.id.hashCode();

            return hash;
        }
    }

    //--------------------------------------------------------------------------------
    // Members
    //--------------------------------------------------------------------------------

    public boolean scrolling = false;
    ImageManager imgMgr;
    HorizontalListView listView;
    /**
     * Asked for urls and given the bitmaps; the scroll code checks it for null, but the fetch code
     * does not.
     */
    IHorizontalListImageControllerCallback listener;

    // needed to find view instances for image fetch listeners
    HashMap<String, ArrayList<Request>> urlToRequestMap;
}
