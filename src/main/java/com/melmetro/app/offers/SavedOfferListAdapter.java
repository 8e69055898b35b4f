/*
 * Adapts the saved-offers tiles list, reusing TilesAdapter's row handling with the offers row
 * layout. When the model is empty it hands off to NoSavesAdapter, which builds a view that depends
 * on friend mode and privacy. Callers can remove tiles or flip their saved marker by offer, and
 * the list is redrawn once per call, only if a tile changed. When a non-empty model is viewed, one
 * persistent log record is written listing the offer ids.
 */
package com.melmetro.app.offers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.melmetro.app.R;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.controllers.ListImageController2;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.profile.NoSavesAdapter;
import com.melmetro.app.saves.SavesAdapter;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.tiles.ITilesDataSource;
import com.melmetro.app.tiles.TilesAdapter;
import com.melmetro.app.tiles.TilesModel;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.view.SKListView;

import java.util.ArrayList;
import java.util.Collection;
import com.melmetro.app.fetchers.api.skapi.EntityToken;

public class SavedOfferListAdapter extends TilesAdapter {
	private NoSavesAdapter noSavesAdapter;
	private View.OnClickListener pingThemPrivateClick;
	private View.OnClickListener pingThemNoSavesClick;
	/**
	 * Friend mode and the friend's id are used by the no-saves view and by the viewed log record.
	 */
	private boolean isFriendMode;
	private String friendUserId;
	private SKLogger logger;
	private AlertViewFactory alertViewFactory;
	/**
	 * Copied into the viewed log record unchanged.
	 */
	private int originScreen;
	
	public SavedOfferListAdapter(
			Context context, 
			AppScreen appScreen, 
			ITilesDataSource dataSource,
			ImageManager imageManager,
			URLDispatcher urlDispatcher, 
			AlertViewFactory alertViewFactory, 
			SKLogger logger, 
			SKListView listView, 
			ListImageController2 listImageController,
			TilesAdapter.ITilesAdapterListener listener, 
			boolean isFriendMode,
			String targetUserId, 
			String friendUserId,
			int originScreen, 
			View.OnClickListener pingThemNoSavesClick,
			View.OnClickListener pingThemPrivateClick, 
			TilesAdapter.ITileClickHandler handler) {
		super(context, appScreen, dataSource, imageManager, urlDispatcher, listView, listImageController, listener, 
		        targetUserId, handler, R.layout.tiles_row_offers, false);
		this.logger = logger;
		this.originScreen = originScreen;
		this.friendUserId = friendUserId;
		this.isFriendMode = isFriendMode;
		this.pingThemNoSavesClick = pingThemNoSavesClick;
		this.pingThemPrivateClick = pingThemPrivateClick;
		this.noSavesAdapter = new NoSavesAdapter(context, appScreen);
		this.alertViewFactory = alertViewFactory;
	}
	
	@Override
	public boolean supportsEmptyTilesView() {
		// Returns true, which opts this adapter into the empty-state view that getViewForNoTiles
		// builds.
		return true;
	}
	
	@Override
	protected View getViewForNoTiles(View convertView,
			TilesModel tilesModel, LayoutInflater inflater) {
		// The header, message and privacy flag all come from the model, which
		// SavedOffersDataSource fills from the server response.
		return noSavesAdapter.adaptNoSavesView(convertView, 
				com.melmetro.app.saves.SavesTabAdapter.SavesTabType.OFFERS_TAB, 
				isFriendMode, 
				tilesModel.friendsProfilePrivate,
				tilesModel.noTilesHeader, 
				tilesModel.noTilesMessage, 
				pingThemPrivateClick,
				pingThemNoSavesClick);
	}
	
	@Override
	public void tilesFetchFailed() {
	    super.tilesFetchFailed();
	    // The screen is held weakly, so the alert is shown only if the screen still exists and is
	    // the top screen.
	    AppScreen appScreen = appScreenRef.get();
	    if (appScreen != null && appScreen.isTopScreen()) {
	        alertViewFactory.showCustomAlert(context.getString(R.string.common_alert_generic));	        
	    }
	}
		
	/**
	 * Converts the offers to cache keys and removes each one from the model, counting only the
	 * removals that succeed; for example, three offers of which two are in the model return 2 and
	 * cause one refresh, while zero matches cause no refresh.
	 */
	public int removeTiles(Collection<OfferProxy> allOffers) {
		boolean shouldRefresh = false;
		int numRemoved = 0;
		Collection<String> cacheKeysToRemove = OffersDataSource.cacheKeysFromUserData(allOffers);
		for (String cacheKeyToRemove : cacheKeysToRemove) {
			if (tilesModel.removeTile(cacheKeyToRemove)) {
				shouldRefresh = true;
				numRemoved++;
			}
		}
		if (shouldRefresh) {
			notifyDataSetChanged();
		}
		return numRemoved;
	}
	
	/**
	 * Both the saved and the unsaved set are always applied in
	 * this call.
	 */
	public void updateOfferSaveStates(Collection<OfferProxy> toShowSaved, Collection<OfferProxy> toShowUnsaved) {
		boolean shouldRefresh = false;
		// A refresh follows if either set touched at least one tile.
		if (updateTiles(OffersDataSource.cacheKeysFromUserData(toShowSaved), true)
				| updateTiles(OffersDataSource.cacheKeysFromUserData(toShowUnsaved), false)) {
			shouldRefresh = true;
		}
		if (shouldRefresh) {
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Sets the saved marker on every tile found by key and returns true if any tile was found,
	 * even when its marker already had that value; keys not in the model are skipped.
	 */
	private boolean updateTiles(Collection<String> cacheKeys, boolean showSaved) {
		boolean shouldRefresh = false;
		for (String cacheKey : cacheKeys) {
			SKAPI.TileInfo tile = tilesModel.getTile(cacheKey);
			if (tile != null) {
				tile.showSaved = showSaved;
				shouldRefresh = true;
			}
		}
		return shouldRefresh;
	}
	
	public int getTotalSavesCount() {
		// This is the server's total count as set on the model, which can be larger than the
		// number of tiles loaded so far.
		return tilesModel.totalCount();
	}
	
	@Override
	protected void logTilesModelViewed(TilesModel tilesModel) {
		// An empty model writes no record.
		if (!tilesModel.isEmpty()) {
	        SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
	        // saves screen viewed
	        clientLogRecord.eventType = 1;
	        clientLogRecord.originScreen = originScreen;
	        clientLogRecord.friendId = friendUserId;
	        clientLogRecord.offerIds = new ArrayList<String>();
	        // Offer ids are listed in the order the model's tokens are returned.
	        for (EntityToken token : tilesModel.tokens()) {
	        	clientLogRecord.offerIds.add(token.entityId);
	        }
	        logger.logPersistentEvent(clientLogRecord);
        }
	}

}
