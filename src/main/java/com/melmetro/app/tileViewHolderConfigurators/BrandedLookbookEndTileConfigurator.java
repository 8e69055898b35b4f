/*
 * Configures the closing tile of a branded lookbook strip. The view holder is sized once, at
 * creation, to the same frame as story cards. Each bind loads the main image and attaches an
 * impression event keyed by the configurator's storyId. storyId is shared configurator state set
 * through setStoryId, so every tile bound afterwards reports that id. The nested click listener
 * toggles a lookbook's saved state in StoryManager and logs the change, adding screen details only
 * while the screen is still reachable.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import analytics.EventData;
import app.stories.StoryManager;
import app.stories.StoryProxy;
import app.feed.decoration.TileViewHolder;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.ScreenLogger;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.lookbooks.BrandedLookbookScreen;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.GlideApp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BrandedLookbookEndTileConfigurator extends TileViewHolderConfigurator {
	
	/**
	 * Read by bindViewHolder; until setStoryId is called it stays null, and so does the event's
	 * story id.
	 */
	public String storyId;

	@Override
	public void onViewRecycled(TileViewHolder holder) {
		// Clears what was loaded into end_image so a recycled holder does not show the previous
		// tile's picture.
		clearImage(holder, R.id.end_image);
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.branded_lookbook_end_tile;
	}
	
	@Override
	public void bindImage(TileViewHolder holder, TileInfoV2 tileInfo) {
		ImageView image = holder.findImageView(R.id.end_image);
		GlideApp.withView(holder.itemView)
				.load(tileInfo.mainImageUrl).dontAnimate()
				.into(image);
	}

	@Override
	public void bindViewHolder(TileViewHolder holder, TileInfoV2 tileInfo) {
		UserEventImageView image = holder.findUserEventImageView(R.id.end_image);
		image.setImageDrawable(null);

		// The action argument is null here, so the event carries only the widget code, the story
		// id and the horizontal position.
		EventData event = createEvent(24,
				storyId,
				null,
				tileInfo.dataPos);
		ViewLoggable.LogElementParams logParams = createTrackingParams(holder);
		// A fresh list on each bind holds one constraint key, so keys never pile up across rebinds
		// of the same holder.
		logParams.constraintKeys = new ArrayList<>();
		logParams.constraintKeys.add("ImageConstraintKey");
		logParams.trackingKey = tileInfo.trackingUrl;
		image.bindElement(event, this.eventLogger, logParams);
	}

	@Override
	public TileViewHolder createViewHolder(ViewGroup parent) {
		TileViewHolder holder = super.createViewHolder(parent);
		View view = holder.itemView;
		
		// Scale the tile and its image to fit the screen.
		
		Context c = view.getContext();
		Resources r = view.getResources();
		float density = r.getDisplayMetrics().density;
		int screenWidth = FrameConfigurator.getScreenWidth(c);
		int screenHeight = FrameConfigurator.getAvailableHeight(c);
		// The scale comes from the story card's frame and padding sizes in dp, so the end tile
		// fits the screen the same way a story card does.
		float scale = FrameConfigurator.computeScaleToFit(
				density,
				screenWidth,
				screenHeight,
				StoryCardTileConfigurator.frameWidthDp,
				StoryCardTileConfigurator.frameHeightDp,
				StoryCardTileConfigurator.horizontalPaddingDp,
				StoryCardTileConfigurator.verticalPaddingDp,
				StoryCardTileConfigurator.horizontalPaddingDp,
				StoryCardTileConfigurator.verticalPaddingDp);
		
		// The image and the item view are scaled by the same factor; only the final flag differs
		// between the two calls.
		FrameConfigurator.scaleLayoutParams(holder.findUserEventImageView(R.id.end_image), scale, false);		
		FrameConfigurator.scaleLayoutParams(view, scale, true);
		
		// The height is then replaced with StoryCardTileConfigurator's detail height for this
		// density and scale, overriding any height the scaling set.
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height = (int) StoryCardTileConfigurator.computeDetailHeight(density, scale);
		view.setLayoutParams(lp);
		
		return holder;
	}

	/**
	 * Builds an event from a widget code and an optional action, then attaches the story id and
	 * the position in the horizontal list; each argument is passed to EventData as given, null
	 * included.
	 */
	public final EventData createEvent(Integer widgetType, String storyId, Integer action,
			Integer horizontalDataPos) {
		EventData event = new EventData(widgetType, action);
		event.setStoryId(storyId);
		event.setHorizontalListDataPos(horizontalDataPos);
		return event;
	}

	/**
	 * Fills logging params with the shared event coordinators, the item view as header and the
	 * holder's current layout position as action id.
	 */
	public final ViewLoggable.LogElementParams createTrackingParams(TileViewHolder holder) {
		ViewLoggable.LogElementParams params = new ViewLoggable.LogElementParams();
		applyEventCoordinators(params);
		params.headerView = holder.itemView;
		params.actionId = holder.getLayoutPosition();
		return params;
	}

	public void setStoryId(String id) {
		this.storyId = id;
	}
	
	public static class BrandedLookbookClickListener implements View.OnClickListener {
		public StoryManager storiesDataSource;
		public StoryProxy storyProxy;
		public ScreenLogger eventLogger;
		/**
		 * Held weakly so the listener does not keep the screen alive; get() returns null once the
		 * screen is collected.
		 */
		public WeakReference<BrandedLookbookScreen> screenRef;
		
		public BrandedLookbookClickListener(StoryManager storiesDataSource, 
				StoryProxy storyProxy, 
				ScreenLogger eventLogger,
				BrandedLookbookScreen screen) {
			this.storiesDataSource = storiesDataSource;
			this.storyProxy = storyProxy;
			this.eventLogger = eventLogger;
			screenRef = new WeakReference<BrandedLookbookScreen>(screen);
		}
		
		@Override
		public void onClick(View v) {
			
			// toggle saved status of lookbook
			boolean isSaved = storiesDataSource.getSaveState(storyProxy.getToken().cacheKey, storyProxy.isSaved());
			storiesDataSource.toggleSaveState(storyProxy.getToken().cacheKey, storyProxy.isSaved());
			
			// log save status change
			if (screenRef != null) {
				BrandedLookbookScreen screen = screenRef.get();
				Integer actionType, widgetType;
				widgetType = isSaved ? 4 : 3;
				actionType = isSaved ? 12 : 11;
				EventData event = new EventData(widgetType, actionType);
				event.setStoryId(storyProxy.getStoryId());
				// If the screen is gone, the event is still logged, but without a story card id or
				// list position.
				if (screen != null) {
					event.setStoryCardId(screen.getSelectedStoryCardId());
					event.setHorizontalListDataPos( screen.getCurrentIndex() );
				}
				eventLogger.logEvent(event);
			}
		}
		
	}
	
}
