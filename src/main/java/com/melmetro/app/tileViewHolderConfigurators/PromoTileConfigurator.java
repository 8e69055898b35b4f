/*
 * Binds promo tiles whose layout is chosen by the tile type given at construction. bindViewHolder
 * registers the impression on the promo view, clears its drawable, shows a background and spinner,
 * and sets or clears the deep-link click. bindImage then loads the image with Glide, and its
 * listener hides the spinner, and for every type except 105 the background, once the load succeeds
 * or fails. onViewRecycled clears the promo image.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import analytics.EventData;
import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.logging.ViewLoggable.LogElementParams;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.util.GlideApp;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import app.feed.decoration.TileViewHolder;

public class PromoTileConfigurator extends TileViewHolderConfigurator {

	public DeepLinkRouter urlDispatcher;
	/**
	 * Fixed per instance; selects the layout and decides whether the background stays behind the
	 * image after loading.
	 */
	public int tileType;

	public PromoTileConfigurator(DeepLinkRouter urlDispatcher, int tileType) {
		this.urlDispatcher = urlDispatcher;
		this.tileType = tileType;
	}
 
	@Override
	public void onViewRecycled(TileViewHolder viewHolder) {
		clearImage(viewHolder, R.id.promo_key_view);

	}

	@Override
	public int getLayoutId() {
		return getLayoutForTileType(tileType);
	}

	@Override
	public void bindImage(TileViewHolder viewHolder, TileInfoV2 tileInfo) {
		// A null tile starts no load, so the spinner shown during bind stays visible.
		if (tileInfo == null) {
			return;
		}

		RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
			@Override
			public boolean onLoadFailed(@Nullable GlideException e, Object model,
										Target<Drawable> target,
										boolean isFirstResource) {
				// Type 105 keeps its background visible after loading; other types hide it whether
				// the load worked or not.
				if(getTileType(PromoTileConfigurator.this) != 105){
					viewHolder.findView(R.id.background).setVisibility(View.GONE);
				}
				viewHolder.findView(R.id.loading_spinner).setVisibility(View.GONE);
				// Returning false lets Glide continue its normal handling, so on success the
				// drawable is still placed into the image view; the listener only adjusts the
				// surrounding views.
				return false;
			}

			@Override
			public boolean onResourceReady(Drawable resource, Object model,
										   Target<Drawable> target, DataSource dataSource,
										   boolean isFirstResource) {
				if(getTileType(PromoTileConfigurator.this) != 105){
					viewHolder.findView(R.id.background).setVisibility(View.GONE);
				}
				viewHolder.findView(R.id.loading_spinner).setVisibility(View.GONE);
				return false;
			}
		};

		ImageView imageView = viewHolder.findImageView(R.id.promo_key_view);
		GlideApp.with(viewHolder.itemView)
				.load(tileInfo.mainImageUrl)
				.dontAnimate()
				.listener(requestListener)
				.into(imageView);
	}

	@Override
	public void bindViewHolder(TileViewHolder viewHolder, TileInfoV2 tileInfo) {
		setFullSpan(viewHolder);
		View promoImageView = viewHolder.findView(R.id.promo_key_view);
		EventData event = new EventData(19, 4);
		event.setBannerId(tileInfo.promoUnitId);
		event.setTitle(tileInfo.title);
		// The data position here is the holder's layout position, not tileInfo.dataPos.
		event.setVerticalListDataPos(viewHolder.getLayoutPosition());

		LogElementParams imageLogParams = new LogElementParams();
		applyEventCoordinators(imageLogParams);
		// Set constraint as ImageConstraintKey
		imageLogParams.constraintKeys = new ArrayList<>();
		imageLogParams.constraintKeys.add("ImageConstraintKey");
		imageLogParams.contentView = viewHolder.itemView;
		imageLogParams.elementId = viewHolder.getLayoutPosition();
		imageLogParams.trackingKey = tileInfo.trackingUrl;
		imageLogParams.trackingDetails = tileInfo.viewabilityTrackingDetails;

		// The promo view must implement ViewLoggable, or this cast throws ClassCastException.
		ViewLoggable logFrameLayout = (ViewLoggable) promoImageView;
		logFrameLayout.bindElement(event, eventLogger, imageLogParams);

		// clear out drawable in order to show the background
		if (promoImageView instanceof ImageView) {
			((ImageView) promoImageView).setImageDrawable(null);
			// The drawable, background and spinner are reset only when the promo view is an
			// ImageView.
			View backgroundView = viewHolder.findView(R.id.background);
			backgroundView.setVisibility(View.VISIBLE);
			View loadingSpinner = viewHolder.findView(R.id.loading_spinner);
			loadingSpinner.setVisibility(View.VISIBLE);
		}
		// The listener is cleared when there is no link, so a reused view never keeps the previous
		// tile's click.
		if(tileInfo.skLink != null){
			promoImageView.setOnClickListener(new CommonClickUtils.SKLinkButtonClick(this.urlDispatcher, tileInfo.skLink, eventLogger.screenEnum, null, 19, tileInfo.promoUnitId));
		} else promoImageView.setOnClickListener(null);
	} 

	/**
	 * Unlisted types fall to -1; for example type 101 gives the 300x190 layout, while 104 gives
	 * -1.
	 */
	public final int getLayoutForTileType(int tileType) {
		switch (tileType) {
			case 103:
				return R.layout.home_feed_promo_300x450;
			case 102:
				return R.layout.home_feed_promo_300x260;
			case 101:
				return R.layout.home_feed_promo_300x190;
			case 100:
				return R.layout.home_feed_promo_300x90;
			case 105:
				return R.layout.promo_tile_320x320;
			default:
				return -1;
		}
	}
 
	/**
	 * Static accessor the anonymous Glide listener uses to read tileType at callback time.
	 */
	public static int getTileType(PromoTileConfigurator p){
		return p.tileType;
	}
}
