package com.melmetro.app.tileViewHolderConfigurators;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.deals.DealsDataSource;
import com.melmetro.app.drawables.MultiColorGradientDrawable;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.tileViewConfigurators.DealTileConfigurator;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.util.SKColor;
import com.melmetro.app.util.TileUtils;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import app.feed.decoration.TileViewHolder;
import com.melmetro.app.widget.UserEventFrameLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

/**
 * Binds deal tiles whose look depends on one DealTileDisplayType held for the whole configurator.
 * bindViewHolder runs in a fixed order: full span, layout size and gradient, text, flag and heart,
 * event logging, and then a click listener for every type but DetailsHeader. bindImage loads the
 * main picture with Glide and, for Normal only, a rounded chain logo. displayType starts as
 * Normal, and setDisplayType changes it for later binds. The screen is held weakly, while its
 * event logger is copied at construction.
 */
public class DealTileViewHolderConfigurator extends TileViewHolderConfigurator {

	private static final int CHAIN_LOGO_CORNER_RADIUS = 5;
	private static final int CHAIN_LOGO_DIMENSION = 40;
	/**
	 * Converted with pixelDimension and set as left, right and bottom padding (top 0) for the
	 * inset type, and also passed to fitToScreenWidth.
	 */
	private static final int DEAL_TILE_PADDING = 15;
	/**
	 * Normal is the only type that shows the chain logo; the heart shows for Normal and
	 * NoChainLogo only; DetailsHeader tiles get no click listener; InsetNoChainLogoNoHeart alone
	 * gets the inset layout.
	 */
	public static enum DealTileDisplayType { Normal, NoChainLogo, NoHeart, InsetNoChainLogoNoHeart, DetailsHeader };

	private Context context;
	/**
	 * Held weakly and passed on weakly to each DealClickListener, so this configurator and its
	 * listeners do not by themselves keep the screen reachable.
	 */
	private WeakReference<AppScreen> appScreenWeakReference;
	private URLDispatcher urlDispatcher;
	private DealsDataSource dealsDataSource;
	private DealTileDisplayType displayType;
	/** The screen's UserEventLogger: the deal tile's event logs (setupEventLog) report to it. */
	private UserEventLogger eventLogger;

	public DealTileViewHolderConfigurator(Context context, AppScreen appScreen, URLDispatcher urlDispatcher, DealsDataSource dealsDataSource) {
		this.context = context;
		appScreenWeakReference = new WeakReference<>(appScreen);
		this.urlDispatcher = urlDispatcher;
		this.dealsDataSource = dealsDataSource;
		// The screen is dereferenced here, so the constructor needs a non-null appScreen.
		this.eventLogger = appScreen.eventLogger;
		displayType = DealTileDisplayType.Normal;
	}

	public void setDisplayType(DealTileDisplayType displayType) {
		this.displayType = displayType;
	}

	@Override
	public int getLayoutId() {
		return R.layout.deal_tile;
	}

	@Override
	public void bindViewHolder(TileViewHolder holder, TileInfoV2 tile) {
		// Layout comes before content because setTileLayoutParams also builds the gradient from
		// the final height.
		setFullSpan(holder);
		setTileLayoutParams(holder);
		setupDealTile(holder, tile);
		setupLogging(holder, tile);
		if (displayType != DealTileDisplayType.DetailsHeader) {
			holder.itemView.setOnClickListener(new DealTileConfigurator.DealClickListener(appScreenWeakReference, new WeakReference<URLDispatcher>(urlDispatcher), tile));
		}
	}

	@Override
	public void bindImage(TileViewHolder holder, TileInfoV2 tile) {
		// A null tile starts no image loads.
		if (tile == null) {
			return;
		}
		// The request is tied to the item view through GlideApp.withView and loads straight into
		// deal_image.
		GlideApp.withView(holder.itemView).load(tile.mainImageUrl).into(holder.findImageView(R.id.deal_image));

		// Only Normal tiles load the chain logo, matching setupDealTile, which hides the logo
		// view for every other type. Chain logos are drawn rounded at 40 by 40 with a radius of 5.
		if (displayType == DealTileDisplayType.Normal) {
			final ImageView chainLogo = holder.findImageView(R.id.chain_logo_image);
			// A custom target receives the bitmap so that setRoundedImage can round it; failure
			// and clearing do nothing, which leaves the logo empty as setupDealTile cleared it.
			GlideApp.withView(holder.itemView).asBitmap().load(tile.chainImageUrl).into(new CustomViewTarget<ImageView, Bitmap>(chainLogo) {
				@Override
				public void onResourceReady(Bitmap image, Transition<? super Bitmap> transition) {
					TileUtils.setRoundedImage(chainLogo, image, CHAIN_LOGO_DIMENSION, CHAIN_LOGO_DIMENSION, CHAIN_LOGO_CORNER_RADIUS);
				}

				@Override
				public void onLoadFailed(Drawable errorDrawable) {
				}

				@Override
				protected void onResourceCleared(Drawable placeholder) {
				}
			});
		}
	}

	private void setTileLayoutParams(TileViewHolder holder) {
		View mainView = holder.itemView;

		int height;
		// The inset type fits the tile to the screen width, pads it on three sides, and paints a
		// white background behind the padding.
		if (displayType == DealTileDisplayType.InsetNoChainLogoNoHeart) {
			FrameConfigurator.fitToScreenWidth(mainView, mainView.getLayoutParams().width, mainView.getLayoutParams().height, DEAL_TILE_PADDING, 0, DEAL_TILE_PADDING, DEAL_TILE_PADDING);
			mainView.setPadding(FrameConfigurator.pixelDimension(DEAL_TILE_PADDING, mainView), 0, FrameConfigurator.pixelDimension(DEAL_TILE_PADDING, mainView), FrameConfigurator.pixelDimension(DEAL_TILE_PADDING, mainView));
			mainView.setBackgroundColor(context.getResources().getColor(R.color.white));
			// The gradient height drops by 15 to leave out the bottom inset, converted with
			// pixelDimension like the padding.
			height = mainView.getLayoutParams().height - FrameConfigurator.pixelDimension(DEAL_TILE_PADDING, mainView);
		} else {
			// Every other type scales width and height equally and uses the resulting height
			// unchanged.
			FrameConfigurator.setLayoutParamsWithEqualDimensionScaling(mainView, mainView.getLayoutParams().width, mainView.getLayoutParams().height);
			height = mainView.getLayoutParams().height;
		}

		setUpGradient(holder.findView(R.id.gradient), height);
	}

	private void setUpGradient(View dealView, int height) {
		// findViewById returns the view itself when its own id matches, so this finds the gradient
		// view that setTileLayoutParams passes in.
		View gradientView = dealView.findViewById(R.id.gradient);
		// The drawable is built for the height passed in; for example, a 300-pixel inset tile
		// whose padding of 15 converts to 45 pixels gets a 255-pixel gradient.
		MultiColorGradientDrawable gradient = new MultiColorGradientDrawable(height, MultiColorGradientDrawable.getDefaultDealTileColors(), MultiColorGradientDrawable.getDefaultDealTileColorPositions());
		gradientView.setBackgroundDrawable(gradient);
	}

	private void setupDealTile(TileViewHolder holder, TileInfoV2 tile) {
		UserEventImageView dealImage = holder.findUserEventImageView(R.id.deal_image);
		// Both images are cleared first so a recycled holder shows nothing from its previous deal
		// while bindImage loads.
		dealImage.setImageDrawable(null);

		ImageView chainLogo = holder.findImageView(R.id.chain_logo_image);
		chainLogo.setImageDrawable(null);
		if (displayType != DealTileDisplayType.Normal) {
			chainLogo.setVisibility(View.GONE);
		}

		TextView dealTitle = holder.findTextView(R.id.deal_title);
		dealTitle.setText(tile.title);
		TextView dealSubtitle = holder.findTextView(R.id.deal_subtitle);
		dealSubtitle.setText(tile.subtitle);
		TextView flag = holder.findTextView(R.id.tile_flag);
		handleDealTypeFlag(tile.flagText, tile.flagTextColor, tile.flagBackgroundColor, flag);

		if (displayType != DealTileDisplayType.InsetNoChainLogoNoHeart && displayType != DealTileDisplayType.NoHeart
				&& displayType != DealTileDisplayType.DetailsHeader) {
			ImageView heart = holder.findImageView(R.id.heart);
			heart.setVisibility(View.VISIBLE);
			// The save state comes from dealsDataSource given the deal id and the tile's own flag;
			// it picks both the icon and the log values below.
			boolean isSaved = dealsDataSource.getSaveStateForItem(tile.dealId, tile.isSaved);
			setupHeartState(heart, isSaved);
			UserEventImageView heartUserEventImageView = (UserEventImageView) holder.findView(R.id.heart);

			SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
			// The element and action switch with the save state: 14 and 40 when saved, 13 and 39
			// when not.
			logRecord.element = isSaved ? 14 : 13;
			logRecord.action = isSaved ? 40 : 39;
			logRecord.dealId = tile.dealId;
			IUserEventView.OptionalSetupParams optionalSetupParams = new IUserEventView.OptionalSetupParams();
				optionalSetupParams.cellView = holder.itemView;
			optionalSetupParams.displayPos = holder.getLayoutPosition();
			heartUserEventImageView.setupEventLog(logRecord, eventLogger, optionalSetupParams);

			View.OnClickListener onClickListener = new CommonClickUtils.DealSaveClickListener(dealsDataSource, tile.dealId, tile.isSaved);
			heart.setOnClickListener(onClickListener);

		}
	}

	private void handleDealTypeFlag(String flagText, String flagTextColor, String flagBackgroundColor, TextView tileFlag) {
		// A null flag text hides the flag; otherwise the text and both colours, parsed by
		// SKColor.toColorInt from the tile's strings, are applied.
		if (flagText == null) {
			tileFlag.setVisibility(View.GONE);
		} else {
			tileFlag.setVisibility(View.VISIBLE);
			tileFlag.setText(flagText);
			tileFlag.setTextColor(SKColor.toColorInt(flagTextColor));
			tileFlag.setBackgroundColor(SKColor.toColorInt(flagBackgroundColor));
		}
	}

	/**
	 * Shows the blue icon when saved and the white one otherwise; setupDealTile calls it with the
	 * state from dealsDataSource.
	 */
	public void setupHeartState(ImageView heart, boolean isSaved) {
		if (isSaved) {
			heart.setImageResource(R.drawable.tile_heart_blue);
		} else {
			heart.setImageResource(R.drawable.tile_heart_white);
		}
	}

	/**
	 * Two records are attached: one on deal_image with the ImageConstraintKey and no action, and a
	 * click record with action 4 and suppressImpressions set on the item view. The casts require
	 * deal_image to be a UserEventImageView and the item view to be a UserEventFrameLayout, or a
	 * ClassCastException is thrown.
	 */
	private void setupLogging(TileViewHolder holder, TileInfoV2 tile) {
		UserEventImageView imageView = (UserEventImageView) holder.findImageView(R.id.deal_image);
		SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
		logRecord.element = 103;
		logRecord.dealId = tile.dealId;
		logRecord.verticalListDataPos = tile.dataPos;
		logRecord.tileGroupType = tile.tileGroupType;

		IUserEventView.OptionalSetupParams impressionParams = new IUserEventView.OptionalSetupParams();
		impressionParams.extraImpressionConstraintKeys = new ArrayList<>();
		impressionParams.extraImpressionConstraintKeys.add("ImageConstraintKey");
		impressionParams.cellView = holder.itemView;
		impressionParams.displayPos = holder.getLayoutPosition();
		imageView.setupEventLog(logRecord, eventLogger, impressionParams);

		SKAPI.ClientLogRecord clickRecord = new SKAPI.ClientLogRecord();
		clickRecord.element = 103;
		clickRecord.action = 4;
		clickRecord.dealId = tile.dealId;
		clickRecord.verticalListDataPos = tile.dataPos;
		clickRecord.tileGroupType = tile.tileGroupType;

		IUserEventView.OptionalSetupParams clickParams = new IUserEventView.OptionalSetupParams();
		clickParams.suppressImpressions = true;
		clickParams.cellView = holder.itemView;
		clickParams.displayPos = holder.getLayoutPosition();
		UserEventFrameLayout frameLayout = (UserEventFrameLayout) holder.itemView;
		frameLayout.setupEventLog(clickRecord, eventLogger, clickParams);
	}
}
