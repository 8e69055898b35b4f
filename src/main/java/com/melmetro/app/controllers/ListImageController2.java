/*
 * Loads images for the visible rows of an AbsListView through an ImageManager and hands each
 * bitmap to the listener for the row that asked. The listener names the URLs for each row.
 * Memory-cache misses are queued in urlToRequestMap, which groups the positions waiting on each
 * URL until receivedResponse delivers to rows still attached and drops the entry. Scroll state
 * sets flinging: during a fling, fetchImages reads only the disk cache, and at idle every visible
 * data row is fetched again from the network.
 */
package com.melmetro.app.controllers;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Controls the DataResponse calls on behalf of a ListView to allow 
 * for optimal loading of each list item's visual data. 
 */
public class ListImageController2 implements IImageCallback, AbsListView.OnScrollListener {

	/**
	 * True only from a fling until the next touch scroll or idle state; it makes fetchImages use
	 * disk-only fetches.
	 */
	public boolean flinging = false;
	ImageManager imgMgr;
	IImageControllerCallback2 listener;
	AbsListView listView;
	HashMap<String, ArrayList<ImageRequest>> urlToRequestMap;
	
	public ListImageController2(ImageManager imgMgr, AbsListView listView, IImageControllerCallback2 listener) {
		this.imgMgr = imgMgr;
		this.listView = listView;
		this.listener = listener;
		this.urlToRequestMap = new HashMap<String, ArrayList<ImageRequest>>();
		listView.setOnScrollListener(this);
	}
	
	private int getHeadersCount() {
		return (listView instanceof ListView) ? ((ListView)listView).getHeaderViewsCount() : 0;
	}
	
	private int getFootersCount() {
		return (listView instanceof ListView) ? ((ListView)listView).getFooterViewsCount() : 0;
	}
	
	/**
	 * Headers take the first headersCount positions and footers the last footersCount. With 1
	 * header, 2 footers and a count of 10, only positions 1 to 7 are data rows; non-ListView lists
	 * treat every position as data.
	 */
	private boolean isDataPosition(int position) {
		return !(listView instanceof ListView) ||
			(position >= getHeadersCount() && position < (listView.getCount() - getFootersCount()));
	}
	
	private int getChildPosition(int position) {
		return position - listView.getFirstVisiblePosition();
	}
	
	public void fetchImages(int position) {
		fetchImagesInternal(position, this.flinging);
	}
	
	private void fetchImagesInternal(int listPosition, boolean fromCache) {
		if(listPosition >= 0 && listPosition < listView.getCount() && listener != null) {
			View listItem = listView.getChildAt(getChildPosition(listPosition) + getHeadersCount());
			HashMap<ViewId, String> urls = listener.urlsForPosition(listPosition, listItem);
			if(urls == null || urls.isEmpty()) {
				return;
			} else {
				for(ViewId id : urls.keySet()) {
					String url = urls.get(id);		
					
					// A URL already in the memory cache gets no request here.
					Bitmap bitmap = imgMgr.findBitmapInCache(url);
		            if(bitmap == null) {
		            	ImageRequest request = new ImageRequest(listPosition, id);
		            	ArrayList<ImageRequest> requests = this.urlToRequestMap.get(url);
		            	// A URL already in the map is already being fetched, so the extra position
		            	// is recorded and only a disk-only fetch is asked again from network.
		            	if(requests != null) {
		            		if(!requests.contains(request)) {
		            			requests.add(request);
		            		}
		            		if(!fromCache && imgMgr.isFetchingFromDiskCacheOnly(url)) {
		            			imgMgr.fetch(url, this);
		            		}
		            	} else {
		            		
		            		requests = new ArrayList<ImageRequest>();
		            		requests.add(request);
		            		this.urlToRequestMap.put(url, requests);
			            	
		            		// The first request for a URL picks the source; a later network request
		            		// upgrades a disk-only fetch above.
		            		if(fromCache) {
		            			imgMgr.fetchFromDiskCache(url, this);
		            		} else {
		            			imgMgr.fetch(url, this);
		            		}
		            	}
		            }
				}
			}
		}
	}
	
	/**
	 * Drops pending callbacks and the queued rows but stays hooked to the list and listener, so
	 * fetching can resume.
	 */
	public void cancelImageFetches() {
		imgMgr.cancel(this);
		this.urlToRequestMap.clear();
	}
	
	/**
	 * Detaches for good: with listener null, receivedResponse and onScrollStateChanged do nothing.
	 */
	public void cancelAll() {
		imgMgr.cancel(this);
		if(listView != null) {
			listView.setOnScrollListener(null);
			listView = null;
		}
		listener = null;
	}
	
	@Override
	public void receivedResponse(String urlString, DataResponse response) {
		if(listener != null) {
			if (response.success && response.responseData != null) {
			
				ArrayList<ImageRequest> requests = this.urlToRequestMap.get(urlString);
				if(requests != null) {
					for(ImageRequest request : requests) {
						// Requests hold adapter positions, so each is mapped back to a child
						// index; rows scrolled out since the request fall outside the children and
						// are skipped.
						int position = getChildPosition(request.position) + getHeadersCount();
						if(position >= 0 && position < listView.getChildCount()) {
							View listRow = listView.getChildAt(position);
							if(listRow != null) {
								listener.responseReceived(request.position, request.id, listRow, urlString, (Bitmap)response.responseData);
							}
						}
					}
				}
			} 
			// The entry is dropped whether the load succeeded or not, so a later fetchImages for
			// the URL starts a new fetch.
			this.urlToRequestMap.remove(urlString);
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		if(listener != null) {
			switch(scrollState) {
			case SCROLL_STATE_FLING:
				this.flinging = true;
				break;
			case SCROLL_STATE_TOUCH_SCROLL:
				this.flinging = false;
				break;
			case SCROLL_STATE_IDLE:
				this.flinging = false;
				
				int firstPosition = view.getFirstVisiblePosition();
				// lastPosition is the attached child count, so the loop runs from the first
				// visible position through the last attached row, skipping headers and footers.
				int lastPosition = view.getChildCount();
				for(int i = 0; i < lastPosition; ++i) {
					int position = firstPosition + i;
					if(isDataPosition(position))
						fetchImagesInternal(position, false);
				}
				break;
			}
		}
	}
}
