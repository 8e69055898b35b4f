package com.melmetro.app.tileViewHolderConfigurators;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.graphics.BitmapHelpers;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.stories.StoriesDataSource;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.util.TileUtils;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

/**
 * Binds lookbook tiles whose flag position is scaled from a 320 by 190 design: the flag sits 110
 * units from the top of that height.
 */
public class FlattenedLookbookTileViewHolderConfigurator extends ViewHolderConfigurator {
	
	private StoriesDataSource storiesDataSource;
	private URLDispatcher urlDispatcher;
	private boolean shouldHideReadState;
	
	private static final int TILE_WIDTH = 320;
	private static final int TILE_HEIGHT = 190;
	private static final int FLAG_TOP = 110;
	
	
	public FlattenedLookbookTileViewHolderConfigurator(StoriesDataSource storiesDataSource,
			URLDispatcher urlDispatcher) {
		this.storiesDataSource = storiesDataSource;
		this.urlDispatcher = urlDispatcher;
	}
	
	public void setShouldHideReadState(boolean shouldHideReadState) {
		this.shouldHideReadState = shouldHideReadState;
	}

	@Override
	public int getLayout() {
		return R.layout.flattened_lookbook_tile;
	}



	@Override
	public void onBindViewHolder(RecyclerViewHolder holder,
			final TileInfoV2 tileInfo) {
		// Both flag views are hidden first because only one of them may be configured below, and a
		// recycled view could still show the other.
		fillRow(holder);
		// Force flags to be invisible initially.  If content is configured, it will be made visible
		holder.getView(R.id.tile_flag).setVisibility(View.GONE);
		holder.getView(R.id.tile_flag_display_background_image).setVisibility(View.GONE);

		// When read state is hidden, neither the checkmark nor a flag is shown; a read story shows
		// the checkmark and no flag.
		if (shouldHideReadState) {
			holder.getView(R.id.checkmark).setVisibility(View.GONE);
		} else if (storiesDataSource.storyHasBeenRead(tileInfo.token.cacheKey)) {
			holder.getView(R.id.checkmark).setVisibility(View.VISIBLE);
		} else {
			holder.getView(R.id.checkmark).setVisibility(View.GONE);
			// The flag variant matches the layout chosen later: overlaid on a background image, or
			// the plain flag below it.
			TileUtils.configureTileFlag(tileInfo, holder.getTextView(
					tileInfo.displayBackgroundImage
							? R.id.tile_flag_display_background_image
							: R.id.tile_flag));
		}
		
		// A null result hides both the heart and the count together.
		String saveCountText = NumberFormatter.formatIfAtLeast(tileInfo.globalSaveCount, 1);
			
		if (saveCountText != null) {
			TextView saveCountField = holder.getTextView(R.id.fave_count);
			saveCountField.setText(saveCountText);
			saveCountField.setVisibility(View.VISIBLE);
			holder.getView(R.id.fave_heart).setVisibility(View.VISIBLE);
		} else {
			holder.getView(R.id.fave_heart).setVisibility(View.GONE);
			holder.getTextView(R.id.fave_count).setVisibility(View.GONE);
		}
		
		SKAPI.ClientLogRecord log = new SKAPI.ClientLogRecord();
		log.element = TileUtils.getTileElement(tileInfo.type);
		log.action = 4;
		log.storyId = tileInfo.token.entityId;
		log.verticalListDataPos = tileInfo.dataPos;
		
		IUserEventView.OptionalSetupParams params = new IUserEventView.OptionalSetupParams();
		setOptionalSetupParamsCoordinators(params);
		params.extraImpressionConstraintKeys = new ArrayList<String>();
		// Extra key so impressions also depend on the image constraint, not only on the cell being
		// visible.
		params.extraImpressionConstraintKeys.add("ImageConstraintKey");
		params.cellView = holder.itemView;
		params.displayPos = holder.getLayoutPosition();
		params.trackingUrl = tileInfo.trackingUrl;
		params.viewabilityTrackingDetails = tileInfo.viewabilityTrackingDetails;
		
		UserEventImageView imageView = (UserEventImageView) holder.getUserEventImageView(R.id.lookbook_image);
		imageView.setImageDrawable(null);
		imageView.setupEventLog(log, eventLogger, params);
		
		imageView.setOnClickListener(new CommonClickUtils.FlattenedLookbookTileClick(urlDispatcher, tileInfo));
		
		// The size type is stored on the view so responseReceived can decide how to crop the
		// bitmap when it arrives later.
		imageView.setTag(tileInfo.lookbookTileImageSize);
		// The spinner is shown on every bind and hidden only once a non-null bitmap is received.
		holder.getView(R.id.loading_spinner).setVisibility(View.VISIBLE);
		
		ViewGroup.LayoutParams containerParams = holder.itemView.getLayoutParams();
		FrameConfigurator.setLayoutParamsWithEqualDimensionScaling(holder.itemView, containerParams.width, containerParams.height);
		
		if (tileInfo.displayBackgroundImage) {
			// Show image as background
			holder.getTextView(R.id.lookbook_title).setText(tileInfo.title);
			holder.getTextView(R.id.lookbook_subtitle).setText(tileInfo.subtitle);
	
			holder.getTextView(R.id.lookbook_title).setVisibility(View.VISIBLE);
			if (tileInfo.subtitle == null || tileInfo.subtitle.trim().length() == 0) {
				holder.getTextView(R.id.lookbook_subtitle).setVisibility(View.GONE);
			} else {
				holder.getTextView(R.id.lookbook_subtitle).setVisibility(View.VISIBLE);
			}
			
			TileUtils.setGradientBackground(holder.getView(R.id.gradient), holder.itemView.getLayoutParams().height);
			holder.getView(R.id.gradient).setVisibility(View.VISIBLE);	
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
		} else {
			// Show image normally
			holder.getTextView(R.id.lookbook_title).setVisibility(View.GONE);
			holder.getTextView(R.id.lookbook_subtitle).setVisibility(View.GONE);
			holder.getView(R.id.gradient).setVisibility(View.GONE);
			
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			
			View flagView = holder.getView(R.id.tile_flag);
			RelativeLayout.LayoutParams flagParams = new RelativeLayout.LayoutParams(flagView.getLayoutParams());
			// Scales the flag's top margin to the real height, e.g. a 380 px tall tile gives 380 *
			// 110 / 190 = 220 px; integer division truncates.
			flagParams.setMargins(0, containerParams.height * FLAG_TOP / TILE_HEIGHT, 0, 0);
			flagView.setLayoutParams(flagParams);
		}	
	}

	@Override
	public void responseReceived(String url, RecyclerViewHolder viewHolder,
			ViewId viewId, Bitmap bitmap) {
		ImageView imageView = viewHolder.getImageView(R.id.lookbook_image);
		Integer imageSizeType = (Integer) imageView.getTag();

		// A null bitmap leaves the spinner visible.
		if (bitmap != null) {
			viewHolder.getView(R.id.loading_spinner).setVisibility(View.GONE);
		}
		
		// Size type 1 fills the whole tile, so crop to the tile's proportions
		if (imageSizeType != null && imageSizeType.intValue() == 1) {
			// Cropped to the 320:190 tile proportions; the bitmap may be null here since only the
			// spinner step checks it.
			Bitmap croppedBitmap = BitmapHelpers.cropBitmapHeightWise(bitmap, TILE_WIDTH, TILE_HEIGHT);
			imageView.setImageBitmap(croppedBitmap);
		} else {
			super.responseReceived(url, viewHolder, viewId, bitmap);			
		}
		

	}
	
	@Override
	public HashMap<ViewId, String> urlsForViewHolder(RecyclerViewHolder holder,
			TileInfoV2 tileInfoV2) {
		HashMap<ViewId, String> urls;
		if (tileInfoV2 == null) {
			urls = null;
		} else  {
			urls = new HashMap<ViewId, String>();
			urls.put(new ViewId(R.id.lookbook_image), tileInfoV2.mainImageUrl);
		}
		return urls;
	}

}
