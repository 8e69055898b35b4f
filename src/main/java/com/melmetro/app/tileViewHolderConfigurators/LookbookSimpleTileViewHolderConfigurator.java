/*
 * Binds a padded, full-width lookbook tile whose cover image, text and scaling depend on the tile
 * data. onBindViewHolder sizes the item view to the screen width, using a tall or short aspect
 * ratio. It then shows either a title, subtitle and gradient over a center-cropped cover, or a
 * bare fit-centered cover. Finally it wires logging and a click that opens the lookbook.
 * urlsForViewHolder asks only for the cover URL, and responseReceived places the bitmap directly
 * and hides the spinner.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.TileUtils;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.widget.UserEventFrameLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class LookbookSimpleTileViewHolderConfigurator extends ViewHolderConfigurator {

	/**
	 * Held weakly so the configurator does not keep the screen or router alive; both references
	 * are handed to the click listener as they are.
	 */
	private WeakReference<DeepLinkRouter> dispatcherRef;
	private WeakReference<AppScreen> appScreenRef;
	
	/**
	 * Short tiles use a 320:190 aspect ratio.
	 */
	private static final int SHORT_LOOKBOOK_ORIGINAL_WIDTH = 320;
	private static final int SHORT_LOOKBOOK_ORIGINAL_HEIGHT = 190;
	
	/**
	 * Tall tiles, chosen when lookbookTileImageSize is 1, use 266:312.
	 */
	private static final int TALL_LOOKBOOK_ORIGINAL_WIDTH = 266;
	private static final int TALL_LOOKBOOK_ORIGINAL_HEIGHT = 312;
	
	/**
	 * Converted to pixels with FrameConfigurator.pixelDimension wherever it is applied.
	 */
	private static final int SIMPLE_LOOKBOOK_PADDING = 15; // in dp
	
	public LookbookSimpleTileViewHolderConfigurator(AppScreen appScreen, DeepLinkRouter dispatcher) {
		appScreenRef = new WeakReference<AppScreen>(appScreen);
		dispatcherRef = new WeakReference<DeepLinkRouter>(dispatcher);
	}

	@Override
	public int getLayout() {
		return R.layout.simple_lookbook_tile;
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolder viewHolder, TileInfoV2 tileInfoV1) {
		// fillRow runs even for a null tile; only the rest of the binding is skipped.
		fillRow(viewHolder);
		if (tileInfoV1 == null) {
			return;
		}		

		UserEventImageView lookbookCover = (UserEventImageView)viewHolder.getView(R.id.lookbook_cover);
		
		// Only size 1 selects the tall shape; every other value falls through to the short one.
		if (tileInfoV1.lookbookTileImageSize.intValue() == 1) {
			FrameConfigurator.fitToScreenWidth(viewHolder.itemView, TALL_LOOKBOOK_ORIGINAL_WIDTH, TALL_LOOKBOOK_ORIGINAL_HEIGHT, SIMPLE_LOOKBOOK_PADDING, 0, SIMPLE_LOOKBOOK_PADDING, SIMPLE_LOOKBOOK_PADDING);
		}
		else {
			FrameConfigurator.fitToScreenWidth(viewHolder.itemView, SHORT_LOOKBOOK_ORIGINAL_WIDTH, SHORT_LOOKBOOK_ORIGINAL_HEIGHT, SIMPLE_LOOKBOOK_PADDING, 0, SIMPLE_LOOKBOOK_PADDING, SIMPLE_LOOKBOOK_PADDING);
		}
		
		// Padding is left, top, right, bottom in pixels: 15 dp on the sides and bottom, none on
		// top.
		viewHolder.itemView.setPadding(FrameConfigurator.pixelDimension(SIMPLE_LOOKBOOK_PADDING, viewHolder.itemView),
									   0, 
									   FrameConfigurator.pixelDimension(SIMPLE_LOOKBOOK_PADDING, viewHolder.itemView),
									   FrameConfigurator.pixelDimension(SIMPLE_LOOKBOOK_PADDING, viewHolder.itemView));
		
		// With a background image, text sits over a gradient and the cover is center-cropped.
		// Without one, text and gradient are hidden and the whole image is fitted inside the view.
		if (tileInfoV1.displayBackgroundImage == true) {
			viewHolder.getTextView(R.id.lookbook_title).setText(tileInfoV1.title);
			viewHolder.getTextView(R.id.lookbook_subtitle).setText(tileInfoV1.subtitle);
			viewHolder.getTextView(R.id.lookbook_title).setVisibility(View.VISIBLE);
			// A subtitle that is null, empty or only whitespace is hidden rather than shown blank.
			if (tileInfoV1.subtitle == null || tileInfoV1.subtitle.trim().length() == 0) {
				viewHolder.getTextView(R.id.lookbook_subtitle).setVisibility(View.GONE);
			} else {
				viewHolder.getTextView(R.id.lookbook_subtitle).setVisibility(View.VISIBLE);
			}
			// The gradient is sized from the item view's layout-params height, read after
			// fitToScreenWidth has run.
			TileUtils.setGradientBackground(viewHolder.getView(R.id.gradient), viewHolder.itemView.getLayoutParams().height);
			viewHolder.getView(R.id.gradient).setVisibility(View.VISIBLE);
			lookbookCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		else {
			viewHolder.getTextView(R.id.lookbook_title).setVisibility(View.GONE);
			viewHolder.getTextView(R.id.lookbook_subtitle).setVisibility(View.GONE);
			viewHolder.getView(R.id.gradient).setVisibility(View.GONE);
			lookbookCover.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		
		// Cleared so the recycled holder shows no stale cover until responseReceived sets the new
		// bitmap.
		lookbookCover.setImageDrawable(null);
		
		viewHolder.getView(R.id.loading_spinner).setVisibility(View.VISIBLE);
		
		setupLookbookLogging(viewHolder, tileInfoV1, lookbookCover);
		viewHolder.itemView.setOnClickListener(new CommonClickUtils.SimpleLookbookClick(appScreenRef, dispatcherRef, tileInfoV1));
	}
	
	
	@Override
	public HashMap<ViewId, String> urlsForViewHolder(RecyclerViewHolder viewHolder, TileInfoV2 tileInfoV2) {
		HashMap<ViewId, String> map = new HashMap<ViewId, String>();
		map.put(new ViewId(R.id.lookbook_cover), tileInfoV2.mainImageUrl);
		return map;
	}
	
	@Override
	public void responseReceived(String url, RecyclerViewHolder viewHolder, ViewId viewId, Bitmap b) {
		// The bitmap is set without cropping and regardless of viewId, since the cover is the only
		// URL requested.
		viewHolder.getView(R.id.loading_spinner).setVisibility(View.GONE);
		viewHolder.getImageView(R.id.lookbook_cover).setImageBitmap(b);
	}
	
	private void setupLookbookLogging(RecyclerViewHolder viewHolder, TileInfoV2 tileInfoV1, UserEventImageView lookbookCover) {
		
		// impression logging for the cover image
		SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
		// Both records use element 126: the first logs cover impressions, the second logs tile
		// clicks with impressions suppressed.
		logRecord.element = 126;
		logRecord.storyId = tileInfoV1.token.entityId;
		logRecord.verticalListDataPos = tileInfoV1.dataPos;
		logRecord.tileGroupType = tileInfoV1.tileGroupType;
		
		IUserEventView.OptionalSetupParams params = new IUserEventView.OptionalSetupParams();
		setOptionalSetupParamsCoordinators(params);
		params.extraImpressionConstraintKeys = new ArrayList<String>();
		params.extraImpressionConstraintKeys.add("ImageConstraintKey");
		params.cellView = viewHolder.itemView;
		params.displayPos =	viewHolder.getLayoutPosition();
		params.trackingUrl = tileInfoV1.trackingUrl;
		params.viewabilityTrackingDetails = tileInfoV1.viewabilityTrackingDetails;
		
		lookbookCover.setupEventLog(logRecord, eventLogger, params);
		
		// click logging for the whole tile
		SKAPI.ClientLogRecord logRecord2 = new SKAPI.ClientLogRecord();
		logRecord2.element = 126;
		logRecord2.action = 4;
		logRecord2.storyId = tileInfoV1.token.entityId;
		logRecord2.verticalListDataPos = tileInfoV1.dataPos;
		logRecord2.tileGroupType = tileInfoV1.tileGroupType;
		
		IUserEventView.OptionalSetupParams params2 = new IUserEventView.OptionalSetupParams();
		setOptionalSetupParamsCoordinators(params2);
		params2.suppressImpressions = true;
		params2.cellView = viewHolder.itemView;
		params2.displayPos = viewHolder.getLayoutPosition();
		
		// The cast requires the root of simple_lookbook_tile to be a UserEventFrameLayout.
		UserEventFrameLayout layout = (UserEventFrameLayout) viewHolder.itemView;
		layout.setupEventLog(logRecord2, eventLogger, params2);
	}
}
