/*
 * Binds full-width flattened lookbook tiles in two steps. bindViewHolder sets the read checkmark
 * or tile flag, the save count, event logging and the click handler. It also stores the tile's
 * image size type in the image view's tag, shows the loading spinner, and lays the tile out in
 * either the background-image style or the plain style. bindImage later loads the main image with
 * Glide, hides the spinner, and crops the bitmap when the stored size type is 1. The tag is the
 * only link between the two steps, so bindViewHolder has to run for a holder before its bindImage
 * result arrives.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.graphics.BitmapHelpers;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.stories.StoriesDataSource;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.util.TileUtils;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import app.feed.decoration.TileViewHolder;

import java.util.ArrayList;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class FlattenedLookbookTileViewHolderConfigurator extends TileViewHolderConfigurator {
	
	private StoriesDataSource storiesDataSource;
	private DeepLinkRouter urlDispatcher;
	/**
	 * When true, the checkmark is hidden and the tile flag is not configured either, so both flag
	 * views stay GONE for every tile.
	 */
	private boolean shouldHideReadState;
	/** The screen's UserEventLogger: the image's event log (setupEventLog) reports to it. */
	private UserEventLogger eventLogger;
	
	/**
	 * Reference tile size in arbitrary units. It gives the 320:190 crop ratio and scales FLAG_TOP
	 * into a top margin proportional to the actual tile height.
	 */
	private static final int TILE_WIDTH = 320;
	private static final int TILE_HEIGHT = 190;
	private static final int FLAG_TOP = 110;
	
	
	public FlattenedLookbookTileViewHolderConfigurator(StoriesDataSource storiesDataSource,
			DeepLinkRouter urlDispatcher, UserEventLogger eventLogger) {
		this.storiesDataSource = storiesDataSource;
		this.urlDispatcher = urlDispatcher;
		this.eventLogger = eventLogger;
	}
	
	/**
	 * The new value takes effect only on later binds; views that are already bound are not
	 * refreshed.
	 */
	public void setShouldHideReadState(boolean shouldHideReadState) {
		this.shouldHideReadState = shouldHideReadState;
	}

	@Override
	public int getLayoutId() {
		return R.layout.flattened_lookbook_tile;
	}



	@Override
	public void bindViewHolder(TileViewHolder holder,
			final TileInfoV2 tileInfo) {
		setFullSpan(holder);
		// Force flags to be invisible initially.  If content is configured, it will be made visible
		holder.findView(R.id.tile_flag).setVisibility(View.GONE);
		holder.findView(R.id.tile_flag_display_background_image).setVisibility(View.GONE);

		// Only an unread tile, with read state shown, gets a configured flag. The flag view is the
		// background-image variant or the plain one, chosen by displayBackgroundImage.
		if (shouldHideReadState) {
			holder.findView(R.id.checkmark).setVisibility(View.GONE);
		} else if (storiesDataSource.storyHasBeenRead(tileInfo.token.cacheKey)) {
			holder.findView(R.id.checkmark).setVisibility(View.VISIBLE);
		} else {
			holder.findView(R.id.checkmark).setVisibility(View.GONE);
			TileUtils.configureTileFlag(tileInfo, holder.findTextView(
					tileInfo.displayBackgroundImage
							? R.id.tile_flag_display_background_image
							: R.id.tile_flag));
		}
		
		// When the formatter returns null, both the heart and the count are hidden; otherwise both
		// are shown with the formatted text.
		String saveCountText = NumberFormatter.formatIfAtLeast(tileInfo.globalSaveCount, 1);
			
		if (saveCountText != null) {
			TextView saveCountField = holder.findTextView(R.id.fave_count);
			saveCountField.setText(saveCountText);
			saveCountField.setVisibility(View.VISIBLE);
			holder.findView(R.id.fave_heart).setVisibility(View.VISIBLE);
		} else {
			holder.findView(R.id.fave_heart).setVisibility(View.GONE);
			holder.findTextView(R.id.fave_count).setVisibility(View.GONE);
		}
		
		SKAPI.ClientLogRecord log = new SKAPI.ClientLogRecord();
		log.element = TileUtils.getTileElement(tileInfo.type);
		log.action = 4;
		log.storyId = tileInfo.token.entityId;
		log.verticalListDataPos = tileInfo.dataPos;
		
		IUserEventView.OptionalSetupParams params = new IUserEventView.OptionalSetupParams();
		// A fresh list is created on every bind, so keys from an earlier bind never accumulate on
		// a recycled holder.
		params.extraImpressionConstraintKeys = new ArrayList<String>();
		params.extraImpressionConstraintKeys.add("ImageConstraintKey");
		params.cellView = holder.itemView;
		params.displayPos = holder.getLayoutPosition();
		params.trackingUrl = tileInfo.trackingUrl;
		params.viewabilityTrackingDetails = tileInfo.viewabilityTrackingDetails;
		
		UserEventImageView imageView = holder.findUserEventImageView(R.id.lookbook_image);
		// The image is cleared before logging is attached, so a recycled view shows nothing until
		// bindImage delivers the new bitmap.
		imageView.setImageDrawable(null);
		imageView.setupEventLog(log, eventLogger, params);
		
		imageView.setOnClickListener(new CommonClickUtils.FlattenedLookbookTileClick(urlDispatcher, tileInfo));
		
		// onResourceReady reads this tag back to decide whether to crop.
		imageView.setTag(tileInfo.lookbookTileImageSize);
		holder.findView(R.id.loading_spinner).setVisibility(View.VISIBLE);
		
		// containerParams is read again below for the flag margin, so its height must already hold
		// the tile's height.
		ViewGroup.LayoutParams containerParams = holder.itemView.getLayoutParams();
		FrameConfigurator.setLayoutParamsWithEqualDimensionScaling(holder.itemView, containerParams.width, containerParams.height);
		
		if (tileInfo.displayBackgroundImage) {
			// Show image as background
			holder.findTextView(R.id.lookbook_title).setText(tileInfo.title);
			holder.findTextView(R.id.lookbook_subtitle).setText(tileInfo.subtitle);
	
			holder.findTextView(R.id.lookbook_title).setVisibility(View.VISIBLE);
			// A subtitle that is null, empty or whitespace only hides its view, while the title
			// stays visible even when it is empty.
			if (tileInfo.subtitle == null || tileInfo.subtitle.trim().length() == 0) {
				holder.findTextView(R.id.lookbook_subtitle).setVisibility(View.GONE);
			} else {
				holder.findTextView(R.id.lookbook_subtitle).setVisibility(View.VISIBLE);
			}
			
			TileUtils.setGradientBackground(holder.findView(R.id.gradient), holder.itemView.getLayoutParams().height);
			holder.findView(R.id.gradient).setVisibility(View.VISIBLE);	
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
		} else {
			// Show image normally
			holder.findTextView(R.id.lookbook_title).setVisibility(View.GONE);
			holder.findTextView(R.id.lookbook_subtitle).setVisibility(View.GONE);
			holder.findView(R.id.gradient).setVisibility(View.GONE);
			
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			
			View flagView = holder.findView(R.id.tile_flag);
			// New params are built from a copy of the existing ones. setMargins replaces all four
			// margins, so any left or right margin becomes 0.
			RelativeLayout.LayoutParams flagParams = new RelativeLayout.LayoutParams(flagView.getLayoutParams());
			// Multiplying before dividing keeps integer precision. For a height of 300 this gives
			// 300*110/190 = 173, whereas dividing first would give 300/190*110 = 110.
			flagParams.setMargins(0, containerParams.height * FLAG_TOP / TILE_HEIGHT, 0, 0);
			flagView.setLayoutParams(flagParams);
		}	
	}

	@Override
	public void bindImage(TileViewHolder viewHolder, TileInfoV2 tileInfoV2) {
		// A null tile starts no load, so the spinner shown by bindViewHolder stays visible.
		if (tileInfoV2 == null) {
			return;
		}
		final ImageView imageView = viewHolder.findImageView(R.id.lookbook_image);
		// SIZE_ORIGINAL decodes the bitmap at full resolution, so the crop works on the source
		// pixels rather than on a view-sized copy.
		GlideApp.withView(viewHolder.itemView).asBitmap().load(tileInfoV2.mainImageUrl).override(Target.SIZE_ORIGINAL).into(new CustomViewTarget<ImageView, Bitmap>(imageView) {
			@Override
			public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
				// A missing tag, or any size type other than 1, shows the bitmap uncropped.
				Integer imageSizeType = (Integer) imageView.getTag();
				viewHolder.findView(R.id.loading_spinner).setVisibility(View.GONE);

				// Size type 1 fills the whole tile, so crop to the tile's proportions (320:190)
				if (imageSizeType != null && imageSizeType.intValue() == 1) {
					imageView.setImageBitmap(BitmapHelpers.cropBitmapHeightWise(bitmap, TILE_WIDTH, TILE_HEIGHT));
				} else {
					imageView.setImageBitmap(bitmap);
				}
			}

			@Override
			public void onLoadFailed(Drawable errorDrawable) {
			}

			@Override
			protected void onResourceCleared(Drawable placeholder) {
				imageView.setImageDrawable(placeholder);
			}
		});
	}

}
