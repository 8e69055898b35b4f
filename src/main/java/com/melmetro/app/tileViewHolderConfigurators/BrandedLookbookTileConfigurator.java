/*
 * Binds the full-width branded lookbook tile. bindViewHolder builds the impression event, shows or
 * hides the save count, wires an age-checked click handler, scales the tile to screen width, and
 * switches between a titled background layout and a plain one. It also stores the tile's image
 * size as the tag of the image's parent view. bindImage reads that tag to choose between a plain
 * Glide load and a bitmap load cropped to IMAGE_WIDTH by IMAGE_HEIGHT, so the tag must be set
 * before bindImage runs. The crop load's target is kept in the shared imageTarget field.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import analytics.EventData;
import com.melmetro.app.graphics.BitmapHelpers;
import app.util.TypeMapper;
import app.feed.decoration.TileViewHolder;

import com.melmetro.app.R;
import com.melmetro.app.account.AgeVerificationController;
import com.melmetro.app.fetchers.api.skapi.EntityToken;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.util.TileUtils;

import androidx.annotation.NonNull;

import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

public class BrandedLookbookTileConfigurator extends TileViewHolderConfigurator {
	public DeepLinkRouter urlDispatcher;
	/**
	 * One Glide target is shared by every holder this configurator binds; it holds the most recent
	 * crop load.
	 */
	public Target<Bitmap> imageTarget = null;
	public AgeVerificationController ageVerificationController;
	
	public BrandedLookbookTileConfigurator(DeepLinkRouter urlDispatcher,
			AgeVerificationController ageVerificationController) {
		this.urlDispatcher = urlDispatcher;
		this.ageVerificationController = ageVerificationController;
	}

	@Override
	public void onViewRecycled(TileViewHolder holder) {
		clearImage(holder, R.id.branded_lookbook_image);
	}

	@Override
	public int getLayoutId() {
		return R.layout.branded_lookbook_tile;
	}

	/**
	 * Target size passed to BitmapHelpers.cropBitmap when the parent tag equals 1.
	 */
	public static final int IMAGE_WIDTH = 310;
	public static final int IMAGE_HEIGHT = 180;

	/**
	 * Loads the tile image; when the image's parent is tagged with 1, the bitmap
	 * is cropped to a fixed size.
	 */
	@Override
	public void bindImage(TileViewHolder holder, TileInfoV2 tileInfo) {
		if (tileInfo == null) {
			return;
		}
		// Once any cropped load has been started, each later bind first clears the Glide request
		// on this holder's image view before loading again.
		if (imageTarget != null) {
			GlideApp.withView(holder.itemView).clear(holder.findImageView(R.id.branded_lookbook_image));
		}

		ImageView image = holder.findImageView(R.id.branded_lookbook_image);
		// the parent's tag holds the lookbook tile image size
		View parentView = (View) image.getParent();
		// A tag of 1 selects the cropped path; any other value takes the plain load path,
		// including the Integer.MIN_VALUE set for background-image tiles.
		if ((Integer) parentView.getTag() != 1) {
			GlideApp.withView(holder.itemView)
					.load(tileInfo.mainImageUrl).dontAnimate()
					.into(image);
		} else {
			// crop the bitmap to the fixed dimensions
			imageTarget = GlideApp.withView(holder.itemView)
					.asBitmap()
					.load(tileInfo.mainImageUrl)
					.into(new ImageViewTarget<Bitmap>(image) {
						@Override
						public void setResource(@NonNull Bitmap bitmap) {
							// The cropped copy is what the view shows; the full bitmap Glide
							// delivered is never set on the image.
							if (bitmap != null) {
								image.setImageBitmap(BitmapHelpers.cropBitmap(bitmap, IMAGE_WIDTH, IMAGE_HEIGHT));
							}
						}
					});
		}
	}

	@Override
	public void bindViewHolder(TileViewHolder holder, TileInfoV2 tileInfo) {
		setFullSpan(holder);
		UserEventImageView image;
		ViewLoggable.LogElementParams logParams;
		EventData event;
		// Action 4 goes with the widget code mapped from the tile type; the story id is added only
		// when the tile has a token.
		event = new EventData(TypeMapper.mapTypeToCode(tileInfo.type), 4);
		EntityToken storyToken = tileInfo.token;
		if (storyToken != null) {
			event.setStoryId(tileInfo.token.entityId);
		}
		
		// add vertical list position
		event.setVerticalListDataPos(tileInfo.dataPos);
		// Records on the event the age-eligibility result the controller computes for this tile.
		event.setMinimumAgeEligibility(ageVerificationController.checkTileAge(tileInfo));
	
		logParams = new ViewLoggable.LogElementParams();
		this.applyEventCoordinators( logParams );
		logParams.constraintKeys = new ArrayList<>();
		logParams.constraintKeys.add("ImageConstraintKey");
		logParams.headerView = holder.itemView;
		logParams.actionId = holder.getLayoutPosition();
		logParams.trackingKey = tileInfo.trackingUrl;
		
		String saveCount = NumberFormatter
				.formatIfAtLeast(tileInfo.globalSaveCount, 1);

		// A null formatted count, or the remove-saves feature flag, hides both the heart and the
		// count.
		if (saveCount != null && !FeatureFlagHelper.isRemoveLookbookSavesEnabled()) {
			TextView saveCountTextView = holder.findTextView(R.id.fave_count);
			saveCountTextView.setText(saveCount);
			saveCountTextView.setVisibility(View.VISIBLE);
			View saveIcon = holder.findView(R.id.fave_heart);
			saveIcon.setVisibility(View.VISIBLE);
		} else {
			// no save count
			holder.findView(R.id.fave_heart).setVisibility(View.GONE);
			holder.findView(R.id.fave_count).setVisibility(View.GONE);
		}
		image = holder.findUserEventImageView(R.id.branded_lookbook_image);
		View imageGrp = (View) image.getParent();
		// Stored here for bindImage, which crops only when this size is 1.
		imageGrp.setTag(tileInfo.lookbookTileImageSize);
		image.setImageDrawable(null);
		image.bindElement(event, this.eventLogger, logParams);
		// The lookbook click is wrapped in AgeVerificationController.TileClickWrapper, which holds
		// the controller, the tile and the inner listener; the wrapper is what the image receives.
		View.OnClickListener imageClickListener = new CommonClickUtils.BrandedLookbookClick(urlDispatcher, tileInfo);
		imageClickListener = new AgeVerificationController.TileClickWrapper(ageVerificationController, tileInfo, imageClickListener);
		image.setOnClickListener(imageClickListener);

		// Scales the item view using the width and height from its current layout params as the
		// base size.
		ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
		FrameConfigurator.scaleToScreenWidth(holder.itemView, params.width, params.height);

		// display background image
		if (tileInfo.displayBackgroundImage) {
			holder.findTextView(R.id.lookbook_title).setText(tileInfo.title);
			holder.findTextView(R.id.lookbook_subtitle).setText(tileInfo.subtitle);
			holder.findTextView(R.id.lookbook_title).setVisibility(View.VISIBLE);
			// The subtitle is shown only when it has non-whitespace text; for example, "  " hides
			// it.
			if (tileInfo.subtitle!=null && tileInfo.subtitle.trim().length()!=0) {
				holder.findTextView(R.id.lookbook_subtitle).setVisibility(View.VISIBLE);
			} else {
				holder.findTextView(R.id.lookbook_subtitle).setVisibility(View.GONE);
			}
			// The gradient is sized from the item view's height after scaleToScreenWidth has run.
			TileUtils.setGradientBackground(holder.findView(R.id.gradient), holder.itemView.getLayoutParams().height);
			holder.findView(R.id.gradient).setVisibility(View.VISIBLE);

			// Background tiles crop the image to fill the view, and the MIN_VALUE tag sends the
			// next bindImage down the plain, uncropped path.
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			((View) image.getParent()).setTag(Integer.MIN_VALUE);
		} else {
			// no background image: hide title, subtitle and gradient
			holder.findTextView(R.id.lookbook_title).setVisibility(View.GONE);
			holder.findTextView(R.id.lookbook_subtitle).setVisibility(View.GONE);
			holder.findView(R.id.gradient).setVisibility(View.GONE);
			// Without a background image, the whole picture is scaled to fit inside the view.
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
	}
}
