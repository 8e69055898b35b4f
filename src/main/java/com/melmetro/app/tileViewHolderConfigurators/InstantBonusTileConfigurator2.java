/*
 * Binds instant-bonus tiles in a feed: loads the tile image with Glide, sizes the row, toggles the
 * bonus text, attaches a click handler that starts the award, and registers impression logging.
 * bindViewHolder does the layout work and ends with logImpression, while bindImage fills the image
 * separately and onViewRecycled clears it. The story proxy and tile height are optional state set
 * through setters and read on every bind. A click listener is attached only after setStoryProxy
 * has been given a non-null proxy.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import analytics.EventData;
import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.ScreenLogger;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.logging.ViewLoggable.LogElementParams;
import com.melmetro.app.lookbooks.InstantBonusAwarder;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.util.TypeUtils;

import app.stories.StoryProxy;
import app.feed.decoration.TileViewHolder;

public class InstantBonusTileConfigurator2 extends TileViewHolderConfigurator {

	public InstantBonusAwarder instantBonusAwarder;
	public StoryProxy storyProxy;
	/**
	 * Height in dips, null until setTileHeight is called; while it is not valid, bind leaves the
	 * item view's layout height untouched.
	 */
	public Integer tileHeight = null;
	
	public InstantBonusTileConfigurator2(InstantBonusAwarder instantBonusAwarder) {
		this.instantBonusAwarder = instantBonusAwarder;
	}
	
	@Override
	public void onViewRecycled(TileViewHolder viewHolder) {
		clearImage(viewHolder, R.id.instant_bonus_image);
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.instant_bonus_tile;
	}

	@Override
	public void bindImage(TileViewHolder viewHolder, final TileInfoV2 tileInfo) {
		final ImageView imageView = viewHolder.findImageView(R.id.instant_bonus_image);
		GlideApp.with(viewHolder.itemView)
				.load(tileInfo.mainImageUrl)
				.dontAnimate()
				.into(imageView);
	}
	
	@Override
	public void bindViewHolder(TileViewHolder viewHolder, TileInfoV2 tileInfo) {
		final ProgressBar progressBar = (ProgressBar) viewHolder.findView(R.id.instant_bonus_spinner);
		// Reset to hidden on each bind; only the click listener makes it visible, when an award
		// request starts.
		progressBar.setVisibility(View.GONE);

		if (TypeUtils.isValid(tileHeight)) {
			viewHolder.itemView.getLayoutParams().height = FrameConfigurator.viewDipsToPixels(tileHeight, viewHolder.itemView);
		}
		
		// Once the bonus is collected the tile hides its prompt and drops its click handler, so
		// tapping the tile no longer reaches the awarder through this configurator.
		if (tileInfo.hasCollectedInstantBonus) {
			viewHolder.findView(R.id.instant_bonus_text).setVisibility(View.GONE);
			viewHolder.itemView.setOnClickListener(null);
		} else {
			viewHolder.findTextView(R.id.instant_bonus_text).setVisibility(View.VISIBLE);

			// Without a story proxy no listener is attached here, because the award call needs the
			// proxy's story id.
			if(storyProxy != null){
				viewHolder.itemView.setOnClickListener(new InstantBonusClickListener(tileInfo, instantBonusAwarder, storyProxy.getStoryId(), progressBar, eventLogger));
			}
		}

		ImageView imageView = viewHolder.findImageView(R.id.instant_bonus_image);
		// Clears any drawable left on the reused view; bindImage is what loads the new one.
		imageView.setImageDrawable(null);
		logImpression(viewHolder, tileInfo);
	}

	public static class InstantBonusClickListener implements View.OnClickListener {
		public InstantBonusAwarder instantBonusAwarder;
		public TileInfoV2 tileInfo;
		public String storyId;
		public ProgressBar progressBar;
		public ScreenLogger eventLogger;

		public InstantBonusClickListener(TileInfoV2 tileInfo, InstantBonusAwarder instantBonusAwarder, String storyId, ProgressBar progressBar, ScreenLogger eventLogger) {
			this.instantBonusAwarder = instantBonusAwarder;
			this.tileInfo = tileInfo;
			this.storyId = storyId;
			this.progressBar = progressBar;
			this.eventLogger = eventLogger;
		}

		/**
		 * Logs the UI event, shows the spinner, then asks the awarder to award this tile for the
		 * story id captured at bind time.
		 */
		@Override
		public void onClick(View v) {
			eventLogger.logUiEvent(6);
			progressBar.setVisibility(View.VISIBLE);

			instantBonusAwarder.awardFromTile(tileInfo, storyId);
		}
	}

	/**
	 * Each call returns a new params object, so logImpression can mark one binding repeatable
	 * without affecting the other; actionId is the holder's layout position at bind time.
	 */
	public final LogElementParams buildLogParams(TileViewHolder viewHolder) {
		LogElementParams logParams = new LogElementParams();
		applyEventCoordinators(logParams);
		logParams.headerView = viewHolder.itemView;
		logParams.actionId = viewHolder.getLayoutPosition();
		return logParams;
	}

	public final EventData createImpressionEvent(TileInfoV2 tileInfo) {
		EventData event = new EventData(94, 6);
		event.setVerticalListDataPos(tileInfo.dataPos);
		event.setInstantBonusId(tileInfo.instantBonusId);
		return event;
	}
	
	public void setStoryProxy(StoryProxy storyProxy){
		this.storyProxy = storyProxy;
	}

	public void setTileHeight(Integer tileHeight) {
		this.tileHeight = tileHeight;
	}

	/**
	 * Binds two separate impression loggers from the same base event: the image view gets the
	 * awarded flag plus the tracking URL and viewability details, while the whole item view gets a
	 * repeatable binding without them. The layout must make the image a UserEventImageView and the
	 * root a ViewLoggable, or the casts throw ClassCastException.
	 */
	public final void logImpression(TileViewHolder viewHolder, TileInfoV2 tileInfo) {
		UserEventImageView imageView = (UserEventImageView) viewHolder.findView(R.id.instant_bonus_image);

		EventData imageEvent = createImpressionEvent(tileInfo);
		imageEvent.setInstantBonusAwarded(tileInfo.hasCollectedInstantBonus);

		LogElementParams imageParms = buildLogParams(viewHolder);
		imageParms.trackingKey = tileInfo.trackingUrl;
		imageParms.trackingDetails = tileInfo.viewabilityTrackingDetails;
		imageView.bindElement(imageEvent, eventLogger, imageParms);

		EventData itemViewEvent = createImpressionEvent(tileInfo);
		LogElementParams param = buildLogParams(viewHolder);
		param.repeatable = true;
		ViewLoggable logItemView = (ViewLoggable) viewHolder.itemView;
		logItemView.bindElement(itemViewEvent, eventLogger, param);
	}

}
