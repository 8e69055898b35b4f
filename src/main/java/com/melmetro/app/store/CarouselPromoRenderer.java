/*
 * Base for renderers that build and bind the cells of a promo carousel and log user events for
 * them. Subclasses create the cell view, bind tile data to it and add or remove viewability
 * constraint keys. The base supplies image loading, deep-link dispatch on click and two logging
 * helpers that fill an EventData from a TileInfoV2 and hand it, with LogElementParams, to a
 * ViewLoggable. The context, logger and viewability listener given to the constructor are shared
 * by all these steps. onCellAttached passes the cell-visible key to the subclass's
 * removeConstraintKey.
 */
package com.melmetro.app.store;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import analytics.EventData;

import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.ActiveViewTracker;
import com.melmetro.app.logging.ScreenLogger;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.logging.ViewabilityListener;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.widget.UserEventFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class CarouselPromoRenderer {
	public Context context;
	public ScreenLogger userEventLogger;
	/**
	 * Set as viewabilityListener in every LogElementParams built here; its runtime type also
	 * decides, in logTileImpression, whether the view goes in as header or content.
	 */
	public ViewabilityListener listViewCoordinator;

	public CarouselPromoRenderer(Context context, ScreenLogger userEventLogger,
			ViewabilityListener userEventLoggingCoordinator) {
		this.context = context;
		this.userEventLogger = userEventLogger;
		this.listViewCoordinator = userEventLoggingCoordinator;
	}

	public void loadImage(ImageView imageView, String mainImageUrl) {
		// Returns without effect when either argument is null, so callers may pass a missing view
		// or URL and the view keeps its current drawable.
		if (imageView == null || mainImageUrl == null) return;
		// dontAnimate turns off Glide's transition, so the loaded image appears without a fade.
		GlideApp.with(imageView)
			.load(mainImageUrl)
			.dontAnimate()
			.into(imageView);
	}

	public abstract ViewGroup createPromoCell(ViewGroup parentLayout, int parentPosition,
			TileInfoV2 promoTile);

	/**
	 * Binds a promo tile to its cell.
	 *
	 * @param carouselPromoController The Carousel that this cell is a part of.
	 * @param promoCellLayout The actual layout of the cell.
	 * @param position the position of the cell within its Carousel
	 * @param promoTile The TileInfoV2 that fills this cell/tile
	 */
	public abstract void bindCarouselPromo(CarouselPromoController carouselPromoController,
			ViewGroup promoCellLayout, int position, TileInfoV2 promoTile);
	public abstract void bindPromoTile(ViewGroup promoCellLayout, TileInfoV2 promoTile);

	public abstract void addConstraintKey(ViewGroup promoCellLayout, String constraintKey);
	public abstract void removeConstraintKey(ViewGroup promoCellLayout, String constraintKey);

	public void dispatchClick(DeepLinkRouter urlDispatcher, TileInfoV2 promoTile) {
		// Tiles with no deep link do nothing on click.
		if (promoTile.skLink == null) return;
		// Metadata sent along with the link: the origin element code as a string and the tile's
		// promo unit id; a null promoUnitId is stored as a null value, which HashMap permits.
		HashMap<String, String> metadataMap = new HashMap<>();
		metadataMap.put(
				"origin_element",
				String.valueOf(19));
		metadataMap.put(
				"origin_element_id",
				promoTile.promoUnitId);
		urlDispatcher.dispatch(promoTile.skLink, metadataMap);
	}

	@androidx.annotation.CallSuper
	public void onCellAttached(ViewGroup promoCellLayout) {
		removeConstraintKey(promoCellLayout, "CAROUSEL_CELL_VISIBLE");
	}

	/**
	 * Empty hook for subclasses to override.
	 */
	public void onReset() { }
	public abstract void logCarouselImpression(UserEventFrameLayout parentCell,
			int verticalListDataPos, ViewGroup cellLayout, int horizontalListDataPos,
			TileInfoV2 promoTile, boolean carouselRowVisible, boolean carouselCellVisible,
			boolean enableRepeatableCarouselImpressions);

	public void logTileEvent(View eventView, int verticalListDataPos,
			ViewLoggable userEventLoggable, int horizontalListDataPos, TileInfoV2 promoTile,
			int eventId) {
		EventData userEvent = new EventData(eventId, 4);
		userEvent.setVerticalListDataPos(verticalListDataPos);
		userEvent.setHorizontalListDataPos(horizontalListDataPos);
		userEvent.setBannerId(promoTile.promoUnitId);
		userEvent.setTitle(promoTile.title);
		// layoutVersion is optional, so its setter is called only when the tile has one.
		if (promoTile.layoutVersion != null) {
			userEvent.setNusbLayoutVersion(promoTile.layoutVersion);
		}
		ViewLoggable.LogElementParams params = new ViewLoggable.LogElementParams();
		params.viewabilityListener = listViewCoordinator;
		// Every tile event is bound as repeatable, with the vertical position as element id and
		// the view as content view.
		params.repeatable = true;
		params.contentView = eventView;
		params.elementId = verticalListDataPos;
		userEventLoggable.bindElement(userEvent, userEventLogger, params);
	}

	public void logTileImpression(View eventView, int verticalListDataPos,
			ViewLoggable userEventLoggable, int horizontalListDataPos, TileInfoV2 promoTile,
			boolean carouselRowVisible, boolean carouselCellVisible,
			boolean enableRepeatableCarouselImpressions, int eventId) {
		// With repeatable impressions enabled, action id 3 is marked repeatable on the loggable
		// before binding; that is the same value the EventData below is built with.
		if (enableRepeatableCarouselImpressions) {
			ArrayList<Integer> repeatableActionIds = new ArrayList<Integer>();
			repeatableActionIds.add(3);
			userEventLoggable.setRepeatableLogActions(repeatableActionIds);
		}
		EventData userEvent = new EventData(eventId, 3);
		userEvent.setVerticalListDataPos(verticalListDataPos);
		userEvent.setHorizontalListDataPos(horizontalListDataPos);
		userEvent.setBannerId(promoTile.promoUnitId);
		userEvent.setTitle(promoTile.title);
		userEvent.setChainId(promoTile.chainId);
		if (promoTile.layoutVersion != null) {
			userEvent.setNusbLayoutVersion(promoTile.layoutVersion);
		}
		ViewLoggable.LogElementParams params = new ViewLoggable.LogElementParams();
		params.viewabilityListener = listViewCoordinator;
		params.constraintKeys = new ArrayList<String>();
		// Constraint keys accumulate independently: an image loggable whose drawable is still null
		// gets the image key, and a cell or row reported as not visible adds its own key. For
		// example, an off-screen tile in a hidden row with no image yet carries all three keys; a
		// visible, loaded tile carries none.
		if (userEventLoggable instanceof ImageView &&
				((ImageView) userEventLoggable).getDrawable() == null) {
			params.constraintKeys.add("ImageConstraintKey");
		}
		if(!carouselCellVisible) {
			params.constraintKeys.add("CAROUSEL_CELL_VISIBLE");
		}
		if(!carouselRowVisible) {
			params.constraintKeys.add("CAROUSEL_ROW_VISIBLE");
		}
		// An ActiveViewTracker gets the view as header view, other listeners as content view.
		if (listViewCoordinator instanceof ActiveViewTracker) {
			params.headerView = eventView;
			params.actionId = verticalListDataPos;
		} else {
			params.contentView = eventView;
			params.elementId = verticalListDataPos;
		}
		// The tile's tracking URL and viewability details are passed through unchanged for the
		// logger to use.
		params.trackingKey = promoTile.trackingUrl;
		params.trackingDetails = promoTile.viewabilityTrackingDetails;
		userEventLoggable.bindElement(userEvent, userEventLogger, params);
	}
}
