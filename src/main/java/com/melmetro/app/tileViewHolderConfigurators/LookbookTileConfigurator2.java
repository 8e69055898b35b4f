/*
 * Binds full-width flattened lookbook tiles: read checkmark, save count, title, subtitle, purchase
 * flag, gradient, impression logging and a click on the image. bindViewHolder stores
 * tileInfo.lookbookTileImageSize as the tag of the image's parent view, and bindImage reads that
 * tag to choose between a cropped bitmap load and a plain drawable load, so bindViewHolder has to
 * run before bindImage for each binding. The loading spinner is shown during bind and hidden by
 * the Glide listener once the load finishes. hideReadState is shared configuration that suppresses
 * the read checkmark for every tile this instance binds.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.melmetro.app.R;
import com.melmetro.app.account.AgeVerificationController;
import analytics.EventData;
import com.melmetro.app.fetchers.api.skapi.EntityToken;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.logging.ViewLoggable.LogElementParams;
import com.melmetro.app.screens.AppScreen;
import app.stories.StoryManager;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.util.TileUtils;
import app.util.TypeMapper;
import com.melmetro.app.util.TypeUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import com.melmetro.app.graphics.BitmapHelpers;
import app.feed.decoration.TileViewHolder;

public class LookbookTileConfigurator2 extends TileViewHolderConfigurator {

	public boolean hideReadState;

	public final StoryManager storiesDataSource;
	public final DeepLinkRouter urlDispatcher;
	public final AgeVerificationController ageVerificationController;
	public final AppScreen appScreen;

	/**
	 * Target size passed to cropBitmapHeightWise for size-1 images; that path loads the bitmap at
	 * its original size and then crops it to 320 by 190.
	 */
	public static final int IMAGE_WIDTH = 320;
	public static final int IMAGE_HEIGHT = 190;

	public LookbookTileConfigurator2(StoryManager storiesDataSource, DeepLinkRouter urlDispatcher, AgeVerificationController ageVerificationController, AppScreen appScreen) {
		this.storiesDataSource = storiesDataSource;
		this.urlDispatcher = urlDispatcher;
		this.ageVerificationController = ageVerificationController;
		this.appScreen = appScreen;
	}

    @Override
    public void onViewRecycled(TileViewHolder holder) {
        clearImage(holder, R.id.lookbook_image);
    }

	@Override
	public int getLayoutId() {
		return R.layout.flattened_lookbook_tile;
	}

	@Override
	public void bindImage(TileViewHolder viewHolder, TileInfoV2 tileInfo) {
		final ImageView imageView = viewHolder.findImageView(R.id.lookbook_image);
		// IMPORTANT:  Hack -- the imageView's tag is in the parent!
		int sizeOfImage = (Integer) ((View) imageView.getParent()).getTag();
		// The tag is the Integer set in bindViewHolder; a null tag would throw
		// NullPointerException when unboxed above. With size 1 the image is fetched as a bitmap at
		// original size and cropped to IMAGE_WIDTH by IMAGE_HEIGHT; any other size, for example 2,
		// goes through the ordinary drawable load below.
		if (1 == sizeOfImage) {
			GlideApp.with(viewHolder.itemView)
					.asBitmap()
					.load(tileInfo.mainImageUrl)
					.dontAnimate()
					.listener(new RequestListener<Bitmap>() {
						@Override
						public boolean onLoadFailed(@Nullable GlideException e, Object model,
													Target<Bitmap> target,
													boolean isFirstResource) {
							viewHolder.findView(R.id.loading_spinner).setVisibility(View.GONE);
							// Returning true tells Glide the failure is handled, so the target's
							// own failure handling is skipped; the spinner is hidden either way.
							return true;
						}

						@Override
						public boolean onResourceReady(Bitmap resource, Object model,
													   Target<Bitmap> target, DataSource dataSource,
													   boolean isFirstResource) {
							viewHolder.findView(R.id.loading_spinner).setVisibility(View.GONE);
							Bitmap compressedBitmap = resource;
							if (null != compressedBitmap) {
								compressedBitmap = BitmapHelpers.cropBitmapHeightWise(compressedBitmap, IMAGE_WIDTH,  IMAGE_HEIGHT);
								imageView.setImageBitmap(compressedBitmap);
							}
							// Returning true keeps Glide from putting the uncropped bitmap into
							// the target, so only the cropped copy set above is shown.
							return true;
						}
					})
					.override(Target.SIZE_ORIGINAL)
					.into(new BitmapImageViewTarget(imageView));
		} else {
			// On this path the spinner is hidden by the base configurator's drawable listener,
			// which is given the spinner id.
			GlideApp.with(viewHolder.itemView)
					.load(tileInfo.mainImageUrl)
					.dontAnimate()
					.listener(createDrawableListener(viewHolder, R.id.loading_spinner))
					.into(imageView);
		}

	}

	@Override
	public void bindViewHolder(TileViewHolder viewHolder, TileInfoV2 tileInfo) {
		setFullSpan(viewHolder);

		if (hideReadState) {
			viewHolder.findView(R.id.checkmark).setVisibility(View.GONE);
		} else {
			EntityToken token = tileInfo.token;

			// A tile is marked read only if it has a token and the story manager reports its
			// cacheKey as read; a null token shows no checkmark.
			if (token != null && storiesDataSource.isStoryRead(token.cacheKey)) {
				viewHolder.findView(R.id.checkmark).setVisibility(View.VISIBLE);
			} else {
				viewHolder.findView(R.id.checkmark).setVisibility(View.GONE);
			}
		}

		// A null formatted count, or the remove-saves feature flag being on, hides both the heart
		// and the count.
		String globalSaveCountString = NumberFormatter.formatIfAtLeast(tileInfo.globalSaveCount, 1);
		if (null != globalSaveCountString && !FeatureFlagHelper.isRemoveLookbookSavesEnabled()) {
			TextView faveCountTextView = viewHolder.findTextView(R.id.fave_count);
			faveCountTextView.setText(globalSaveCountString);
			faveCountTextView.setVisibility(View.VISIBLE);

			viewHolder.findView(R.id.fave_heart).setVisibility(View.VISIBLE);
		} else {
			viewHolder.findView(R.id.fave_heart).setVisibility(View.GONE);
			viewHolder.findTextView(R.id.fave_count).setVisibility(View.GONE);
		}

		// The impression event carries the tile type mapped to a code, the story id when a token
		// exists, the data position and the age eligibility result.
		final EventData eventData = new EventData(TypeMapper.mapTypeToCode(tileInfo.type),
				4);
		EntityToken token = tileInfo.token;
		if (null != token) {
			eventData.setStoryId(token.entityId);
		}
		eventData.setVerticalListDataPos(tileInfo.dataPos);
		eventData.setMinimumAgeEligibility(ageVerificationController.checkTileAge(tileInfo));
		LogElementParams params = new LogElementParams();
		applyEventCoordinators(params);
		// For flattened Lookbook tile, set constraint as ImageConstraintKey
		params.constraintKeys = new ArrayList<>();
		params.constraintKeys.add("ImageConstraintKey");
		params.headerView = viewHolder.itemView;
		params.actionId = viewHolder.getLayoutPosition();
		params.trackingKey = tileInfo.trackingUrl;

		UserEventImageView userEventImageView = viewHolder.findUserEventImageView(R.id.lookbook_image);
		userEventImageView.setImageDrawable(null);
		userEventImageView.bindElement(eventData, eventLogger, params);
		View parentView = (View) userEventImageView.getParent();
		// Stores the image size where bindImage looks for it, on the parent rather than on the
		// image view itself.
		parentView.setTag(tileInfo.lookbookTileImageSize);

		// Show loading spinner
		View loadingSpinner = viewHolder.findView(R.id.loading_spinner);
		// Made visible here and hidden again by the listener attached in bindImage, on success or
		// failure.
		loadingSpinner.setVisibility(View.VISIBLE);

		ViewGroup.LayoutParams params1 = viewHolder.itemView.getLayoutParams();
		// Runs before the gradient is set up below, which reads the item view's layout height
		// after this call.
		FrameConfigurator.scaleToScreenWidth(viewHolder.itemView, params1.width, params1.height);

		// Background-image tiles crop to fill the frame under the text overlay; the else branch
		// hides every overlay view and fits the whole image instead.
		if (tileInfo.displayBackgroundImage) {
			viewHolder.findTextView(R.id.lookbook_title).setText(tileInfo.title);
			viewHolder.findTextView(R.id.lookbook_subtitle).setText(tileInfo.subtitle);
			viewHolder.findTextView(R.id.lookbook_title).setVisibility(View.VISIBLE);
			// A null, empty or whitespace-only subtitle, such as two spaces, trims to length 0 and
			// hides the subtitle line.
			if (tileInfo.subtitle != null && tileInfo.subtitle.trim().length() != 0) {
				viewHolder.findTextView(R.id.lookbook_subtitle).setVisibility(View.VISIBLE);

			} else {
				viewHolder.findTextView(R.id.lookbook_subtitle).setVisibility(View.GONE);
			}

			if (!TypeUtils.isNullOrEmpty(tileInfo.flagText)) {
				viewHolder.findView(R.id.purchase_flag).setVisibility(View.VISIBLE);
				viewHolder.findTextView(R.id.purchase_flag_text).setText(tileInfo.flagText);
			} else {
				viewHolder.findView(R.id.purchase_flag).setVisibility(View.GONE);
			}

			TileUtils.setGradientBackground(viewHolder.findView(R.id.gradient), viewHolder.itemView.getLayoutParams().height);
			viewHolder.findView(R.id.gradient).setVisibility(View.VISIBLE);
			userEventImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			viewHolder.findTextView(R.id.lookbook_title).setVisibility(View.GONE);
			viewHolder.findTextView(R.id.lookbook_subtitle).setVisibility(View.GONE);
			viewHolder.findView(R.id.gradient).setVisibility(View.GONE);
			viewHolder.findView(R.id.purchase_flag).setVisibility(View.GONE);
			userEventImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}

		// The click is attached to the image view rather than the item view, and the lookbook
		// click is wrapped together with the age verification controller and the same tileInfo.
		userEventImageView.setOnClickListener(new AgeVerificationController.TileClickWrapper(ageVerificationController, tileInfo, new CommonClickUtils.FlattenedLookbookTileClick(urlDispatcher, tileInfo, appScreen)));

	}

	public void setHideReadState(boolean b) {
		this.hideReadState = b;
	}
}
