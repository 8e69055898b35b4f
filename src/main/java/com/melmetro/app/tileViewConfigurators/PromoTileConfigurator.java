/*
 * Builds and binds promo rows for the feed, picking a layout by the promo row type and reusing
 * recycled views through a ViewHolder kept in the view tag. Each bind sets up event logging on the
 * promo key view. It shows a cached image at once; on a cache miss it shows the background and
 * spinner until the image loader calls responseReceived. urlsForFeedRow tells that loader which
 * image URL belongs to the key view. Clicks dispatch the tile's skLink through a weakly held
 * URLDispatcher.
 */
package com.melmetro.app.tileViewConfigurators;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewHolder;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.feed.FeedAdapter;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.logging.IUserEventCoordinator;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.url.URLDispatcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

/**
 * Configures promo tiles. The promo key view is set up for event logging, with the
 * impression also constrained on the image being loaded.
 */
public class PromoTileConfigurator extends TileConfigurator{
	/**
	 * Weak reference so click listeners do not keep the dispatcher alive. The same reference
	 * object is handed to every SKLinkClick.
	 */
	private WeakReference<URLDispatcher> dispatcherRef;
	private ImageManager imageManager;

	public PromoTileConfigurator(Context context, ImageManager imageManager, UserEventLogger userEventLogger, 
			IUserEventCoordinator listViewCoordinator, URLDispatcher dispatcher) {
		super(context, userEventLogger, listViewCoordinator);

		this.imageManager = imageManager;
		dispatcherRef = new WeakReference<URLDispatcher>(dispatcher);
	}

	@Override
	public View getFeedRow(FeedAdapter.FeedRow feedRow, int displayPosition, int firstDataPosition, int secondDataPosition, 
			View convertView, ViewGroup rootView) {
		ViewHolder viewHolder;
		View retView = convertView;

		// Create the view holder if it doesn't exist
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			retView = inflater.inflate(getPromoLayoutId(feedRow), rootView, false);
			viewHolder = new ViewHolder();
			viewHolder.populate(retView);
			retView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		TileInfoV2 tile = feedRow.firstTile;
		View promoKey = viewHolder.getView(R.id.promo_key_view);
		
		
		// A fresh record is built on every bind, so a recycled view logs the current tile's
		// promoUnitId, title and data position. Element 19 is also passed to the click listener as
		// its origin element.
		SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
		logRecord.action = 4;
		logRecord.element = 19;
		logRecord.bannerId = tile.promoUnitId;
		logRecord.title = tile.title;
		logRecord.verticalListDataPos = firstDataPosition;
		IUserEventView.OptionalSetupParams userEventSetupParams = new IUserEventView.OptionalSetupParams();
		userEventSetupParams.userEventCoordinator = listViewCoordinator; 
		userEventSetupParams.extraImpressionConstraintKeys = new ArrayList<String>();
		userEventSetupParams.extraImpressionConstraintKeys.add("ImageConstraintKey");
		userEventSetupParams.verticalListViewCell = retView;
		userEventSetupParams.verticalListDisplayPos = displayPosition;
		userEventSetupParams.viewabilityTrackingDetails = tile.viewabilityTrackingDetails;
		userEventSetupParams.trackingUrl = tile.trackingUrl;
		((IUserEventView)promoKey).setupEventLog(logRecord, userEventLogger, userEventSetupParams);
		if (promoKey instanceof ImageView) {
			((ImageView)promoKey).setImageDrawable(null);			
			String mainImageUrl = tile.mainImageUrl;

			// On a cache hit the image shows at once; on a miss, responseReceived later hides the
			// loading views.
			Bitmap bitmap = imageManager.findBitmapInCache(mainImageUrl);
			if (bitmap != null) {
				((ImageView)promoKey).setImageBitmap(bitmap);
				// The 320x320 layout keeps its background visible even after the image arrives.
				if (feedRow.feedRowType != FeedAdapter.FeedRowType.PROMO_320x320) {
					viewHolder.getView(R.id.background).setVisibility(View.GONE);
				}
				viewHolder.getView(R.id.loading_spinner).setVisibility(View.GONE);
			}
			else {
				// Set explicitly because a recycled view may have these hidden from an earlier
				// bind.
				viewHolder.getView(R.id.background).setVisibility(View.VISIBLE);
				viewHolder.getView(R.id.loading_spinner).setVisibility(View.VISIBLE);
			}
		}

		// Set click action
		if (tile.skLink != null) {
			promoKey.setOnClickListener(
					new SKLinkClick(dispatcherRef, tile.skLink, userEventLogger.screenEnum, null, 
							19, tile.promoUnitId));
		}
		else {
			promoKey.setOnClickListener(null);
		}

		return retView;
	}

	@Override
	public HashMap<ViewId, String> urlsForFeedRow(FeedAdapter.FeedRow feedRow) {
		HashMap<ViewId, String> urls = new HashMap<ViewId, String>();
		// The map is keyed by the key view's id; responseReceived later gets that same ViewId back
		// with the loaded bitmap.
		urls.put(new ViewId(R.id.promo_key_view), feedRow.firstTile.mainImageUrl);
		return urls;
	}

	@Override
	public void responseReceived(FeedAdapter.FeedRow feedRow, ViewId viewId,
			View rowView, String url, Bitmap bitmap) {

		// Mirrors the cache-hit branch of getFeedRow, so both paths end with the same visibility.
		if (feedRow.feedRowType != FeedAdapter.FeedRowType.PROMO_320x320) {
			rowView.findViewById(R.id.background).setVisibility(View.GONE);
		}
		rowView.findViewById(R.id.loading_spinner).setVisibility(View.GONE);

		// The base method puts the bitmap into the ImageView found by viewId.
		super.responseReceived(feedRow, viewId, rowView, url, bitmap);
	}

	/**
	 * Returns -1 for any row type not listed.
	 */
	private int getPromoLayoutId(FeedAdapter.FeedRow promoRow) { 
		// Determine the proper layout based on the row type
		int promoLayoutId = -1;
		switch (promoRow.feedRowType) {
		case PROMO_300x90:
			promoLayoutId = R.layout.home_feed_promo_300x90;
			break;
		case PROMO_300x190:
			promoLayoutId = R.layout.home_feed_promo_300x190;
			break;
		case PROMO_300x260:
			promoLayoutId = R.layout.home_feed_promo_300x260;
			break;
		case PROMO_300x450:
			promoLayoutId = R.layout.home_feed_promo_300x450;
			break;
		case PROMO_320x320:
			promoLayoutId = R.layout.promo_tile_320x320;
			break;
		}

		return promoLayoutId;
	}

}
