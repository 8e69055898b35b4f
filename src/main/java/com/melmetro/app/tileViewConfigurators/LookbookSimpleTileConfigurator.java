/*
 * Builds and rebinds one lookbook cover row in the feed list. getFeedRow inflates or reuses the
 * row and sizes it to the screen width, using a tall or short aspect picked by the first tile's
 * lookbookTileImageSize. It also wires impression and click logging and shows the cover from the
 * image cache, or a spinner while the image is missing. urlsForFeedRow gives the caller the one
 * cover URL to fetch, and responseReceived later hides the spinner and places the fetched bitmap.
 * A click either dispatches the tile's skLink or opens a lookbook screen chosen by the same size
 * value.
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
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.logging.UserEventListViewCoordinator;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.lookbooks.HorizontalLookbookScreen;
import com.melmetro.app.lookbooks.LookbookScreen;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.widget.UserEventFrameLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.EntityToken;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class LookbookSimpleTileConfigurator extends TileConfigurator {

	private ImageManager imageManager;
	/**
	 * Held weakly, so this configurator and the click listeners it creates do not keep the screen
	 * or dispatcher reachable; every use goes through get() and handles null.
	 */
	private WeakReference<AppScreen> appScreenRef;
	private WeakReference<URLDispatcher> dispatcherRef;
	private FrameConfigurator frameConfigurator;
	
	/**
	 * Each width and height pair gives the cover's aspect ratio for fitToScreenWidth: 266x312 is
	 * taller than wide for the tall layout, and 320x190 is wider than tall for the short one.
	 */
	private static final int TALL_LOOKBOOK_ORIGINAL_HEIGHT = 312;
	private static final int TALL_LOOKBOOK_ORIGINAL_WIDTH = 266;
	
	private static final int SHORT_LOOKBOOK_ORIGINAL_HEIGHT = 190;
	private static final int SHORT_LOOKBOOK_ORIGINAL_WIDTH = 320;
	
	/**
	 * In dips, converted with dipsToPixels wherever it becomes real padding; used for left, right
	 * and bottom, with the top always 0.
	 */
	private static final int SIMPLE_LOOKBOOK_PADDING = 15;
	
	public LookbookSimpleTileConfigurator(Context context, ImageManager imageManager, UserEventLogger userEventLogger, UserEventListViewCoordinator coordinator, AppScreen appScreen, FrameConfigurator frameConfigurator, URLDispatcher dispatcher) {
		super(context, userEventLogger, coordinator);
		this.imageManager = imageManager;
		this.appScreenRef = new WeakReference<AppScreen>(appScreen);
		this.frameConfigurator = frameConfigurator;
		this.dispatcherRef = new WeakReference<URLDispatcher>(dispatcher);
	}

	@Override
	public View getFeedRow(FeedAdapter.FeedRow feedRow, int position, int dataPosition, int rowType, View rowView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Standard view recycling: a new row caches its ViewHolder in the tag, and a reused row
		// must come from this same layout, because the tag is cast back without a check.
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			rowView = inflater.inflate(R.layout.simple_lookbook_tile, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.populate(rowView);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)rowView.getTag();
		}
		UserEventImageView lookbookCover = (UserEventImageView)viewHolder.getView(R.id.lookbook_cover);

		// Image size 1 uses the tall layout
		if(feedRow.firstTile.lookbookTileImageSize.intValue() == 1){
			// Only the exact value 1 picks the tall 266x312 shape; 0, 2 or any other value falls
			// to the short 320x190 one.
			frameConfigurator.fitToScreenWidth(rowView, TALL_LOOKBOOK_ORIGINAL_WIDTH, TALL_LOOKBOOK_ORIGINAL_HEIGHT,
					SIMPLE_LOOKBOOK_PADDING, 0, SIMPLE_LOOKBOOK_PADDING, SIMPLE_LOOKBOOK_PADDING);
		}else{
			frameConfigurator.fitToScreenWidth(rowView, SHORT_LOOKBOOK_ORIGINAL_WIDTH, SHORT_LOOKBOOK_ORIGINAL_HEIGHT,
					SIMPLE_LOOKBOOK_PADDING, 0, SIMPLE_LOOKBOOK_PADDING, SIMPLE_LOOKBOOK_PADDING);
		}
		
		// Padding is set on the row itself after sizing, with 15dp on the left, right and bottom
		// and none on top, matching the insets passed to fitToScreenWidth.
		rowView.setPadding(FrameConfigurator.dipsToPixels(SIMPLE_LOOKBOOK_PADDING, context), 0, FrameConfigurator.dipsToPixels(SIMPLE_LOOKBOOK_PADDING, context), FrameConfigurator.dipsToPixels(SIMPLE_LOOKBOOK_PADDING, context));
		
		setupLookbookLogging(feedRow, rowView, position, dataPosition, lookbookCover);

		// Fill the main image
		lookbookCover.setImageDrawable(null);
		// The cover is cleared first so a recycled row never shows the previous row's image. On a
		// cache hit the bitmap shows at once; on a miss the spinner stays visible until
		// responseReceived delivers the download.
		Bitmap bitmap = imageManager.findBitmapInCache(feedRow.firstTile.mainImageUrl);
		if (bitmap != null) {
			viewHolder.getView(R.id.loading_spinner).setVisibility(View.GONE);
			lookbookCover.setImageBitmap(bitmap);
		} else {
			viewHolder.getView(R.id.loading_spinner).setVisibility(View.VISIBLE);
		}
		

		// A new listener is made on every bind so a click acts on the row now shown, not the one
		// the view was first inflated for.
		rowView.setOnClickListener(new SimpleLookbookClick(this.appScreenRef, this.dispatcherRef, feedRow));

		return rowView;
	}


	@Override
	public HashMap<ViewId, String> urlsForFeedRow(FeedAdapter.FeedRow row) {

		HashMap<ViewId, String> viewIdUrlMap = new HashMap<ViewId, String>();
		// The key must be the lookbook_cover id, since that is the view responseReceived fills.
		viewIdUrlMap.put(new ViewId(R.id.lookbook_cover), row.firstTile.mainImageUrl);
		return viewIdUrlMap;
	}
	
	@Override
	public void responseReceived(FeedAdapter.FeedRow row, ViewId elemId, View view, String imageUrl, Bitmap bitmap) {
		// elemId is not consulted because only one URL is ever requested; view is the row, so both
		// the spinner and the cover are found inside it.
		view.findViewById(R.id.loading_spinner).setVisibility(View.GONE);
		ImageView imageView = (ImageView)view.findViewById(R.id.lookbook_cover);
		imageView.setImageBitmap(bitmap);
	}

	/* Logging Helper */
	private void setupLookbookLogging(FeedAdapter.FeedRow feedRow, View rowView, int position, int dataPosition, UserEventImageView lookbookCover) {
		// Setup the logging info of the different views
		TileInfoV2 tileInfo = feedRow.firstTile;
		// The cover image gets an impression record with an extra "ImageConstraintKey" impression
		// constraint, carrying the story's entity id, data position and tile group type.
		final SKAPI.ClientLogRecord lookbookImageRecord = new SKAPI.ClientLogRecord();
		lookbookImageRecord.element = 41;
		lookbookImageRecord.storyId = tileInfo.token.entityId;
		lookbookImageRecord.verticalListDataPos = dataPosition;
		lookbookImageRecord.tileGroupType = tileInfo.tileGroupType;
		IUserEventView.OptionalSetupParams optionalSetupParams = new IUserEventView.OptionalSetupParams();
		optionalSetupParams.userEventCoordinator = listViewCoordinator;
		optionalSetupParams.extraImpressionConstraintKeys = new ArrayList<String>();
		optionalSetupParams.extraImpressionConstraintKeys.add("ImageConstraintKey");
		optionalSetupParams.verticalListViewCell = rowView;
		optionalSetupParams.verticalListDisplayPos = position;
		lookbookCover.setupEventLog(lookbookImageRecord,
				userEventLogger, optionalSetupParams);

		// A second record with action 4 goes on the row root for clicks, with impressions
		// suppressed there; the root of simple_lookbook_tile must be a UserEventFrameLayout for
		// the cast below.
		final SKAPI.ClientLogRecord lookbookClickRecord = new SKAPI.ClientLogRecord();
		lookbookClickRecord.element = 41;
		lookbookClickRecord.action = 4;
		lookbookClickRecord.storyId = tileInfo.token.entityId;
		lookbookClickRecord.verticalListDataPos = dataPosition;
		lookbookClickRecord.tileGroupType = tileInfo.tileGroupType;
		IUserEventView.OptionalSetupParams largeThumbnailClickParams = new IUserEventView.OptionalSetupParams();
		largeThumbnailClickParams.userEventCoordinator = listViewCoordinator;
		largeThumbnailClickParams.suppressImpressions = true;
		largeThumbnailClickParams.verticalListViewCell = rowView;
		largeThumbnailClickParams.verticalListDisplayPos = position;
		((UserEventFrameLayout) rowView).setupEventLog(lookbookClickRecord, userEventLogger, largeThumbnailClickParams);

	}
	
	/**
	 * Captures the row it was created for plus the shared weak references, so it stays valid after
	 * the view is recycled and rebound.
	 */
	private static class SimpleLookbookClick implements View.OnClickListener {
		private WeakReference<AppScreen> appScreenRef;
		private WeakReference<URLDispatcher> dispatcherRef;
		private FeedAdapter.FeedRow feedRow;
		public SimpleLookbookClick(WeakReference<AppScreen> ref, WeakReference<URLDispatcher> dispatcherRef, FeedAdapter.FeedRow row) {
			this.appScreenRef = ref;
			this.dispatcherRef = dispatcherRef;
			this.feedRow = row;
		}
		@Override
		public void onClick(View v) {
			// The skLink wins only when it is set and the dispatcher is still alive. If a link
			// exists but the dispatcher has been collected, the code falls through to screen
			// navigation, which also returns quietly when the screen is gone.
			if (feedRow.firstTile.skLink != null && dispatcherRef.get() != null) {
				dispatcherRef.get().dispatchURL(feedRow.firstTile.skLink);
			} else {

				if (appScreenRef.get() == null) {
					return;
				}
				HashMap<String, String> params = new HashMap<String, String>();
				EntityToken token = feedRow.firstTile.token;
				// Mirrors the layout choice: size 1 opens HorizontalLookbookScreen and anything
				// else opens LookbookScreen. Both receive the same three parameters taken from the
				// tile's entity token.
				if (feedRow.firstTile.lookbookTileImageSize.intValue() == 1) {


					params.put("story_cache_key", token.cacheKey);
					params.put("story_cache_version", token.cacheVersion);
					params.put("story_id", token.entityId);
					appScreenRef.get().goToScreen(HorizontalLookbookScreen.class, params);

				} else {
					params.put("story_cache_key", token.cacheKey);
					params.put("story_cache_version", token.cacheVersion);
					params.put("story_id", token.entityId);
					appScreenRef.get().goToScreen(LookbookScreen.class, params);

				}
			}
		}
	}
}
