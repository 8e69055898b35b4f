/*
 * Browse-tab feed adapter that, on top of the shared feed behavior, finds the first new user scan
 * bonus row and drives its countdown header. After each appendTiles it scans the feed rows once
 * until such a row is found, records its index and starts the timer controller with that tile's
 * expiry. clearRows resets both the index and the timer, so the next append scans again.
 * getNewUserScanBonusTilePosition reports the index shifted by the client tiles prepended ahead of
 * the feed.
 */
package com.melmetro.app.feed;

import android.view.View;

import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.browse.BrowseScreen;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.UserEventListViewCoordinator;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.newUserBonusFlow.INewUserScanBonusHeaderAdapter;
import com.melmetro.app.newUserBonusFlow.NewUserScanBonusHeaderTimerController;
import com.melmetro.app.offers.OfferCardToastController;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.view.SKListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class BrowseFeedAdapter extends FeedAdapter implements INewUserScanBonusHeaderAdapter{

	/**
	 * Index into feedRows, not into the list view; null until a bonus row has been seen or after
	 * clearRows.
	 */
	private Integer newUserScanBonusTilePosition;
	private WeakReference<BrowseScreen> browseScreenRef;
    
	public BrowseFeedAdapter(List<FeedRowType> supportedTileTypes,
			ScreenGlobals screenGlobals, AppScreen screen,
			UserEventLogger userEventLogger, SKListView listView,
			UserEventListViewCoordinator listViewCoordinator,
			URLDispatcher urlDispatcher, OfferCardToastController offerCardToastController,
			boolean shouldAddSubtabSpacer, View.OnClickListener findMoreFeedClickListener,
			NewUserScanBonusHeaderTimerController newUserScanBonusHeaderTimerController) {
		super(supportedTileTypes, screenGlobals, screen, userEventLogger, listView,
				listViewCoordinator, null, urlDispatcher, offerCardToastController, shouldAddSubtabSpacer,
				findMoreFeedClickListener, newUserScanBonusHeaderTimerController);
		// The screen passed in must be a BrowseScreen or this cast throws.
		this.browseScreenRef = new WeakReference<BrowseScreen>((BrowseScreen) screen);
	}
	
	/**
	 * Adds the tiles and, the first time a new user scan bonus row appears,
	 * remembers its position and starts the header timer.
	 */
	@Override
	public void appendTiles(ArrayList<TileInfoV2> tiles) {
		super.appendTiles(tiles);	
		// do not proceed if we already have the new user scan bonus tile position
		if (newUserScanBonusTilePosition != null)
			return;
		
		// Scans all rows, not only the new ones, because super.appendTiles may have placed the
		// bonus row anywhere.
		for (int i = 0; i < feedRows.size(); ++i) {
			FeedRow feedRow = feedRows.get(i);
			if (feedRow.feedRowType == FeedRowType.NEW_USER_SCAN_BONUS) {
				// The position is recorded even when the screen is gone, so the scan is not
				// repeated; only the timer start needs the live screen.
				newUserScanBonusTilePosition = i;
				BrowseScreen browseScreen = browseScreenRef.get();
				if (browseScreen != null) {
					newUserScanBonusHeaderTimerController.setExpiryTs(feedRow.firstTile.expirationTimestampMs);
					newUserScanBonusHeaderTimerController.start();
				}
				break;
			}
		}
	}

	@Override
	public void clearRows() {
		// Cleared first so a later append can find the bonus row again in the new rows.
		newUserScanBonusTilePosition = null;
		newUserScanBonusHeaderTimerController.clear();
		super.clearRows();
	}

	@Override
	public Integer getNewUserScanBonusTilePosition() {
		return newUserScanBonusTilePosition != null
				? Integer.valueOf(prependedTilesController.getNumPrependedClientTiles() + newUserScanBonusTilePosition)
				: newUserScanBonusTilePosition;
	}
}
