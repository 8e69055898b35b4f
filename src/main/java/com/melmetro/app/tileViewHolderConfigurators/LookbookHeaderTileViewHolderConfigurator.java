/*
 * Binds a full-width lookbook header tile in a RecyclerView: a cover image, an optional chain
 * logo, a favourite heart and a tile-wide deep link. onBindViewHolder resets the images, shows the
 * loading spinner and records the tile's image size against its item view. It then sets up the
 * favourite button and three event-log bindings. urlsForViewHolder requests the cover and logo
 * URLs. When a bitmap arrives, responseReceived routes it: the logo goes to the superclass, and
 * the cover hides the spinner and is cropped. The crop uses the image size stored for that view,
 * falling back to the last bound size.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.graphics.Bitmap;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.graphics.BitmapHelpers;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventImageView;
import app.stories.StoryManager;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.widget.UserEventRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.WeakHashMap;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class LookbookHeaderTileViewHolderConfigurator extends ViewHolderConfigurator {

	/**
	 * Image size of the most recently bound tile; used only as a fallback when the per-view map
	 * has no entry.
	 */
	private int lookbookTileImageSize;
	/**
	 * Weak keys let entries go once an item view is garbage collected. A bitmap arriving for a
	 * recycled holder reads the size recorded at its latest bind.
	 */
	private final WeakHashMap<View, Integer> lookbookTileImageSizes = new WeakHashMap<View, Integer>();
	private BitmapHelpers bitmapHelpers;
	private StoryManager storiesDataSource;
	private DeepLinkRouter urlDispatcher;
	
	/**
	 * Target dimensions used when lookbookTileImageSize is 2.
	 */
	public static final int LOOKBOOK_TILE_1X_WIDTH = 320;
	public static final int LOOKBOOK_TILE_1X_HEIGHT = 190;

	/**
	 * Target dimensions used when lookbookTileImageSize is 1; that path crops from the bottom.
	 */
	private static final int COVER_CARD_1X_WIDTH = 266;
	private static final int COVER_CARD_1X_HEIGHT = 190;
	
	public LookbookHeaderTileViewHolderConfigurator(StoryManager storiesDataSource, BitmapHelpers bitmapHelpers, DeepLinkRouter urlDispatcher) {
		this.storiesDataSource = storiesDataSource;
		this.bitmapHelpers = bitmapHelpers;
		this.urlDispatcher = urlDispatcher;
		allowChainLogoResize = true;
	}
	
	@Override
	public int getLayout() {
		return R.layout.lookbook_tile;
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolder viewHolder, TileInfoV2 tileInfo) {
		if (viewHolder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
			((StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams()).setFullSpan(true);
		}
		// Old bitmaps are cleared so a recycled holder does not show the previous tile's images
		// while new ones load.
		viewHolder.getUserEventImageView(R.id.lookbook_cover).setImageDrawable(null); 
		viewHolder.getImageView(R.id.chain_logo).setImageDrawable(null);
		// Without a chain image the logo is hidden; otherwise it is shown again.
		if (tileInfo.chainImageUrl == null) {
			viewHolder.getImageView(R.id.chain_logo).setVisibility(View.GONE);
		}else{
			viewHolder.getImageView(R.id.chain_logo).setVisibility(View.VISIBLE);
			viewHolder.getImageView(R.id.chain_logo).setOnClickListener(new CommonClickUtils.ChainLogoClick(urlDispatcher, tileInfo));
		}
		// Stored per item view so a crop decision uses the size from this holder's tile.
		lookbookTileImageSize = tileInfo.lookbookTileImageSize;
		lookbookTileImageSizes.put(viewHolder.itemView, tileInfo.lookbookTileImageSize);
		// The spinner stays visible until responseReceived hides it for the cover image; a logo
		// response leaves it alone.
		viewHolder.getView(R.id.loading_spinner).setVisibility(View.VISIBLE);
		// A click handler is only attached when there is a link; otherwise any previous listener
		// is cleared.
		if (tileInfo.skLink != null && !tileInfo.skLink.isEmpty()) {
			viewHolder.itemView.setOnClickListener(new CommonClickUtils.SKLinkButtonClick(urlDispatcher, tileInfo.skLink));
		} else {
			viewHolder.itemView.setOnClickListener(null);
		}

		setupFavButton(viewHolder, tileInfo);
		setupLogging(viewHolder, tileInfo);
	}
	
	private void setupLogging(RecyclerViewHolder viewHolder, TileInfoV2 tileInfo) {
		{
			// impression logging for the cover image
			SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
			// Impression record for the cover image, with the extra image constraint key attached
			// below.
			logRecord.element = 41;
			logRecord.storyId = tileInfo.token.entityId;
			logRecord.verticalListDataPos = viewHolder.getLayoutPosition();
			
			IUserEventView.OptionalSetupParams params = new IUserEventView.OptionalSetupParams();
			setOptionalSetupParamsCoordinators(params);
			params.extraImpressionConstraintKeys = new ArrayList<String>();
			params.extraImpressionConstraintKeys.add("ImageConstraintKey");
			params.verticalListViewCell = viewHolder.itemView;
			params.verticalListDisplayPos = viewHolder.getLayoutPosition();
			params.trackingUrl = tileInfo.trackingUrl;
			params.viewabilityTrackingDetails = tileInfo.viewabilityTrackingDetails;
			
			UserEventImageView imageView = viewHolder.getUserEventImageView(R.id.lookbook_cover);
			imageView.setupEventLog(logRecord, eventLogger, params);
		}
		{
			// click logging for the whole tile
			SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
			logRecord.element = 41;
			logRecord.action = 4;
			logRecord.storyId = tileInfo.token.entityId;
			logRecord.verticalListDataPos = viewHolder.getLayoutPosition();
			
			IUserEventView.OptionalSetupParams params = new IUserEventView.OptionalSetupParams();
			setOptionalSetupParamsCoordinators(params);
			// Impressions are suppressed here, so this whole-tile record only logs clicks;
			// impressions come from the cover block above.
			params.suppressImpressions = true;
			params.verticalListViewCell = viewHolder.itemView;
			params.verticalListDisplayPos = viewHolder.getLayoutPosition();
			
			// The cast requires the root of lookbook_tile to be a UserEventRelativeLayout.
			UserEventRelativeLayout layout = (UserEventRelativeLayout) viewHolder.itemView;
			layout.setupEventLog(logRecord, eventLogger, params);
		}
		{
			// set up logging for chain 
			SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
			logRecord.element = 188;
			logRecord.action = 4;
			logRecord.chainId = tileInfo.chainId;
			logRecord.verticalListDataPos = viewHolder.getLayoutPosition();
			
			IUserEventView.OptionalSetupParams params = new IUserEventView.OptionalSetupParams();
			setOptionalSetupParamsCoordinators(params);
			params.displayPos = viewHolder.getLayoutPosition();
			params.cellView = viewHolder.itemView;
			
			UserEventImageView imageView = viewHolder.getUserEventImageView(R.id.chain_logo);
			imageView.setupEventLog(logRecord, eventLogger, params);
		}
	}
	
	private void setupFavButton(final RecyclerViewHolder viewHolder, TileInfoV2 tileInfo) {
		// The tile is cached in the story manager before the fave listener and save state are read
		// from it.
		storiesDataSource.cacheTileInfo(tileInfo);
		UserEventImageView imageView = viewHolder.getUserEventImageView(R.id.fave_icon);
		final CommonClickUtils.StoryFaveClickListener listener = new CommonClickUtils.StoryFaveClickListener(tileInfo, storiesDataSource);
		imageView.setOnClickListener(listener);
		// Both the heart icon and the log codes below follow the save state returned here, which
		// is looked up by cache key together with tileInfo.isSaved.
		boolean saveState = storiesDataSource.getSaveState(tileInfo.token.cacheKey, tileInfo.isSaved);
		int iconId;
		if (saveState) {
			iconId = R.drawable.tile_heart_blue;
		}else {
			iconId = R.drawable.tile_heart_white;
		}
		imageView.setImageResource(iconId);
		//logging:
		SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
		// Saved tiles log element 14 with action 12; unsaved tiles log element 13 with action 11.
		logRecord.element = saveState ? 14 : 13;
		logRecord.action = saveState ? 12 : 11;
		logRecord.storyId = tileInfo.token.entityId;
		// Unlike the other records, this one uses tileInfo.dataPos rather than the holder's layout
		// position.
		logRecord.verticalListDataPos = tileInfo.dataPos;
		
		IUserEventView.OptionalSetupParams params = new IUserEventView.OptionalSetupParams();
		setOptionalSetupParamsCoordinators(params);
		params.verticalListViewCell = viewHolder.itemView;
		params.verticalListDisplayPos = viewHolder.getLayoutPosition();
		
		imageView.setupEventLog(logRecord, eventLogger, params);
	}
	
	private void cropFullImageBitmapForLookbook(RecyclerViewHolder viewHolder, Bitmap b) {
		if (viewHolder == null || b == null) {
			return;
		}
		View lookbookView = viewHolder.itemView;
		Integer storedSize = lookbookTileImageSizes.get(lookbookView);
		// Example: a view bound with size 1 gets 266x190 with a bottom crop even if a later tile
		// set the field to 2. Sizes other than 1 and 2 set no bitmap at all.
		int lookbookTileImageSize = storedSize != null ? storedSize : this.lookbookTileImageSize;
		if (lookbookTileImageSize == 2) {
			bitmapHelpers.setBitmapForLookbookCover(lookbookView, b, LOOKBOOK_TILE_1X_WIDTH, LOOKBOOK_TILE_1X_HEIGHT);
		}else if (lookbookTileImageSize == 1) {
			bitmapHelpers.setBitmapAndCropBottomForLookbookCover(lookbookView, b, COVER_CARD_1X_WIDTH, COVER_CARD_1X_HEIGHT);
		}
	}

	@Override
	public HashMap<ViewId, String> urlsForViewHolder(RecyclerViewHolder viewHolder, TileInfoV2 tileInfoV2) {
		if (tileInfoV2 == null) {
			// With a null tile nothing is fetched.
			return null;
		}
		HashMap<ViewId, String> map = new HashMap<ViewId, String>();
		map.put(new ViewId(R.id.lookbook_cover), tileInfoV2.mainImageUrl);
		// When chainImageUrl is null the entry is still added, with a null value; bind has already
		// hidden the logo in that case.
		map.put(new ViewId(R.id.chain_logo), tileInfoV2.chainImageUrl);
		return map;
	}
	
	@Override
	public void responseReceived(String url, RecyclerViewHolder viewHolder, ViewId viewId, Bitmap b) {
		// Chain logo bitmaps go through the superclass unchanged; every other view id is treated
		// as the cover.
		if (viewId.intValue() == R.id.chain_logo) {
			super.responseReceived(url, viewHolder, viewId, b);
			return;
		}
		viewHolder.getView(R.id.loading_spinner).setVisibility(View.GONE);
		cropFullImageBitmapForLookbook(viewHolder, b);
	}

}
