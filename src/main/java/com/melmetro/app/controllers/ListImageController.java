package com.melmetro.app.controllers;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Convenience controller for views using images with sectionedlistadapters
 */
public class ListImageController implements IImageCallback, AbsListView.OnScrollListener {

	/**
	 * Maps a url to every tag and callback waiting on it. Its presence means a fetch is in flight,
	 * so repeat requests join the list instead of fetching again.
	 */
	HashMap<String, ArrayList<TagAndCallback>> urlTagMap;
	ImageManager imgMgr;
	public boolean scrolling = false;

	IImageControllerCallback listener;

	/**
	 * @param imgMgr
	 * @param view
	 *            Note that the view must be a GridView
	 * @param listener
	 */
	public ListImageController(ImageManager imgMgr, GridView view, IImageControllerCallback listener) {
		this.imgMgr = imgMgr;
		this.listener = listener;
		urlTagMap = new HashMap<String, ArrayList<TagAndCallback>>();
		view.setOnScrollListener(this);
	}

	public ListImageController(ImageManager imgMgr, ListView view, IImageControllerCallback listener) {
		this.imgMgr = imgMgr;
		this.listener = listener;
		urlTagMap = new HashMap<String, ArrayList<TagAndCallback>>();
		view.setOnScrollListener(this);
	}

	public Bitmap findBitmapInCache(String url) {
		Bitmap bmp = null;

		if (url == null) {
			return bmp;
		}

		bmp = imgMgr.findBitmapInCache(url);

		return bmp;
	}

	/**
	 * Fetches the image at url and reports it to the listener together with the
	 * given tag and callback. Ignored while the list is scrolling.
	 */
	public void loadImage(String url, String tag, IImageControllerCallback callback) {
		// Requests made while scrolling are dropped rather than queued. Views are asked again
		// through positionVisible when scrolling stops.
		if (url == null || tag == null || scrolling) {
			return;
		}

		//create a tag and callback pair to guard against multiple callbacks for the same tag
		//desired behavior is if views ask to load the same image more than once, to only take the first one.
		TagAndCallback newTagAndCallback = new TagAndCallback();
		newTagAndCallback.tag = tag;
		newTagAndCallback.listener = callback;

		ArrayList<TagAndCallback> tags = urlTagMap.get(url);

		if (tags != null) {
			// Duplicates are found by tag alone through TagAndCallback.equals, so a second
			// callback for the same tag is ignored.
			if (!tags.contains(newTagAndCallback)) {
				tags.add(newTagAndCallback);
			}
		} else {
			//fetch
			tags = new ArrayList<TagAndCallback>();
			tags.add(newTagAndCallback);
			urlTagMap.put(url, tags);
			
			imgMgr.fetch(url, this);
		}

	}

	public void cancelAll(AbsListView view) {
		imgMgr.cancel(this);

		if (view != null) {
			view.setOnScrollListener(null);
		}
	}

	public boolean fetch2xVersion(String urlString) {
		return imgMgr.fetch2xVersion(urlString);
	}

	@Override
	public void receivedResponse(String url2x, DataResponse response) {
		if (response.success && response.responseData != null) {

			ArrayList<TagAndCallback> tags = urlTagMap.get(url2x);

			if (tags != null) {
				// Iterate a copy so listeners can call loadImage during delivery without changing
				// the list being walked.
				ArrayList<TagAndCallback> tagsClone = (ArrayList<TagAndCallback>) tags.clone();
				for (TagAndCallback tag : tagsClone) {
					listener.responseReceived(tag.listener, tag.tag, url2x, (Bitmap) response.responseData);
				}
			}

		}

		//regardless, remove the url from our map once the response is received.
		urlTagMap.remove(url2x);

		return;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			scrolling = false;
			//once scrolling is done
			//iterate through all views currently visible
			// call the listener positionVisible with the view's tag (which might be null; that's fine)
			int firstVisiblePosition = view.getFirstVisiblePosition();
			int count = view.getChildCount();
			for (int i = 0; i < count; i++) {
				View v = view.getChildAt(i);
				// Positions are adapter positions, that is the first visible position plus the
				// child index.
				listener.positionVisible(firstVisiblePosition + i, v.getTag());
			}
			
			break;
		case SCROLL_STATE_FLING:
			scrolling = true;
			break;

		case SCROLL_STATE_TOUCH_SCROLL:
			scrolling = true;
			break;
		}
	}

	class TagAndCallback {
		String tag;
		IImageControllerCallback listener;

		@Override
		public boolean equals(Object o) {
			if (o instanceof TagAndCallback) {
				TagAndCallback guest = (TagAndCallback) o;
				//tag cannot be null
				if (tag == null && guest.tag == null) {
					return true;
				}
				// A null tag with a non-null guest tag would throw here. loadImage never stores a
				// null tag.
				if (tag.equals(guest.tag)) {
					return true;
				}
			}
			return false;
		}
		
		@Override
	    public int hashCode() {
	        // A constant hash keeps it consistent with the tag-based equals; lists only use
	        // equals.
	        return 0;
	    }
	}
}
