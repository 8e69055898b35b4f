package com.melmetro.app.saves;

import android.view.View;

import com.melmetro.app.R;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.controllers.ListImageController2;
import com.melmetro.app.feed.FeedAdapter;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.UserEventListViewCoordinator;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.view.SKListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

/**
 * An adapter for the saved deals tab
 */
public class SavedDealsAdapter extends FeedAdapter implements FeedAdapter.FeedAdapterPagingDataSource, IAPICallback {

	public static interface ISavedDealsAdapterListener {
		public void savedDealsUpdated();
	}
	
	/**
	 * Only deal rows and the single no-saves row are rendered by this adapter.
	 */
	private static final ArrayList<FeedRowType> supportedTileTypes = new ArrayList<FeedRowType>() {
		{
			add(FeedRowType.DEAL);
			add(FeedRowType.NO_SAVES);
		}
	};
	
	private APIManager apiManager;
	private UserAccount userAccount;
	private AlertViewFactory alertViewFactory;
	/**
	 * Held weakly so this adapter does not keep the listener or screen alive.
	 */
	private WeakReference<ISavedDealsAdapterListener> savedDealsAdapterListenerRef;
	private WeakReference<AppScreen> appScreenRef;
	
	private String pageKey;
	
	private SKAPI.GetSavedDealsRequest getSavedDealsRequest;
	
	private String friendUserId = null;
	private View.OnClickListener pingThemPrivateClick = null;
	private View.OnClickListener pingThemNoSaveClick = null;
	
	/**
	 * Constructs a new SavedDealsAdapter
	 * 
	 * @param screenGlobals the global component collection
	 * @param screen the screen containing this adapter
	 * @param savedDealsAdapterListener the listener for events
	 * @param eventLogger the event logger
	 * @param userEventListViewCoordinator the list view coordinator for user events
	 * @param listImageController the controller to load images
	 * @param listView the list view
	 * @param friendUserId the friend whose deals are shown, or null for the current user
	 * @param pingThemPrivateClick click listener for a private profile
	 * @param pingThemNoSaveClick click listener for a profile without saves
	 */
	public SavedDealsAdapter(ScreenGlobals screenGlobals, AppScreen screen, final ISavedDealsAdapterListener savedDealsAdapterListener, UserEventLogger eventLogger,
			UserEventListViewCoordinator userEventListViewCoordinator,
			ListImageController2 listImageController, SKListView listView
			,String friendUserId, View.OnClickListener pingThemPrivateClick, View.OnClickListener pingThemNoSaveClick) {
		// initialize the feed adapter
		super(supportedTileTypes, screenGlobals, screen, eventLogger, listView, userEventListViewCoordinator, listImageController, screenGlobals.urlDispatcherFactory.dispatcher(), null, false, null);
		setPagingDataSource(this);
		
		apiManager = screenGlobals.apiManager;
		userAccount = screenGlobals.userAccount;
		alertViewFactory = screenGlobals.alertFactory;
		
		this.appScreenRef = new WeakReference<AppScreen>(screen);
		this.savedDealsAdapterListenerRef = new WeakReference<ISavedDealsAdapterListener>(savedDealsAdapterListener);
	
		this.friendUserId = friendUserId;
		this.pingThemPrivateClick = pingThemPrivateClick;
		this.pingThemNoSaveClick = pingThemNoSaveClick;
	}
	
	@Override
	public void destroyAdapter() {
		super.destroyAdapter();
		if (getSavedDealsRequest != null) {
			apiManager.cancel(getSavedDealsRequest, this);
		}
	}
	
	@Override
	public void fetchNextPage() {
		// Only one request is in flight at a time; further calls while one is pending do nothing
		// until completedResponse clears the field.
		if (getSavedDealsRequest == null) {
			// fetch the page following the last received page key
			getSavedDealsRequest = new SKAPI.GetSavedDealsRequest();
			// A null friend id means the signed-in user's own saves are fetched.
			getSavedDealsRequest.userId = friendUserId != null ? friendUserId : userAccount.getUserId();
			// A null page key asks for the first page.
			getSavedDealsRequest.previousPageKey = pageKey;
			apiManager.fetch(getSavedDealsRequest, this);
		}
	}
	@Override
	public void clearRows() {
		super.clearRows();
		// Resetting the page key makes the next fetch start again from the first page.
		pageKey = null;
		// The field is cleared after cancelling, so fetchNextPage can start a new request
		// and a late response for the cancelled one is ignored.
		if (getSavedDealsRequest != null) {
			apiManager.cancel(getSavedDealsRequest, this);
			getSavedDealsRequest = null;
		}
	}

	/**
	 * Refreshes the saved deals if none of the given deal ids
	 * is contained in them
	 * 
	 * @param dealIds the list of deal ids to check
	 */
	public void refreshDeals(ArrayList<String> dealIds) {
		// if any one of the deals is present, nothing to do;
		// if none of the deals are present, we must refresh
		if (!dealIds.isEmpty()) {
			for (String dealId : dealIds) {
				if (containsDeal(dealId)) {
					return;
				}
			}
			
			// None of the given deals is present, so the list is rebuilt from the first page; an
			// empty id list leaves the list unchanged.
			clearRows();
			fetchNextPage();
		}
	}
	
	private boolean containsDeal(String dealId) {
		boolean contains = false;
		for (FeedRow feedRow : feedRows) {
			if (feedRow.feedRowType == FeedRowType.DEAL) {
				// Only DEAL rows are checked; the NO_SAVES row's tile is never read here.
				if (feedRow.firstTile.dealId.equals(dealId)) {
					contains = true;
					break;
				}
			}
		}
		return contains;
	}
	
	// IAPICallback implementation:
	
	@Override
	public void receivedResponse(IAPIObject request, DataResponse response) {
	}

	@Override
	public void completedResponse(IAPIObject request,DataResponse response) {	
		// Responses for a request other than the current one are ignored, including ones arriving
		// after clearRows started a newer request.
		if (request == getSavedDealsRequest) {
			// Cleared first so fetchNextPage can start the next page even if the handling below
			// returns early.
			getSavedDealsRequest = null;
			
			if (response.success && response.responseData != null) {
				SKAPI.GetSavedDealsResponse savedDealsResponse = (SKAPI.GetSavedDealsResponse)response.responseData;
				appendTiles(savedDealsResponse.savedDealTiles);
				
				// inform the view to update
				ISavedDealsAdapterListener savedDealsAdapterListener = savedDealsAdapterListenerRef.get();
				if (savedDealsAdapterListener != null) {
					savedDealsAdapterListener.savedDealsUpdated();
				}
				
				pageKey = savedDealsResponse.pageKey;
				// A null page key marks the last page.
				if (pageKey == null) {
					// If we are on the last page, and the feed is still empty, add a display tile indicating so.			
					if (feedRows.isEmpty()) {
						
						TileInfoV2 noSavesTile = new TileInfoV2();
						noSavesTile.dataPos = 0;
						
						noSavesTile.clientData().put(NoSavesConfigurator.SAVES_TAB_TYPE, SavesAdapter.SavesTabType.DEALS_TAB);
						// NoSavesConfigurator unboxes this and FRIENDS_PROFILE_PRIVATE, so both
						// must be stored as non-null Booleans.
						noSavesTile.clientData().put(NoSavesConfigurator.IS_FRIEND_MODE, (friendUserId != null)? true : false);
						noSavesTile.clientData().put(NoSavesConfigurator.FRIENDS_PROFILE_PRIVATE, savedDealsResponse.isPrivate);
						
						noSavesTile.clientData().put(NoSavesConfigurator.TITLE, savedDealsResponse.noSavesHeader);
						noSavesTile.clientData().put(NoSavesConfigurator.SUBTITLE, savedDealsResponse.noSavesMessage);

						noSavesTile.clientData().put(NoSavesConfigurator.PING_PRIVATE_CLICK, pingThemPrivateClick);
						noSavesTile.clientData().put(NoSavesConfigurator.PING_NO_SAVES_CLICK, pingThemNoSaveClick);
						
						FeedRow noSaveRow = new FeedRow(FeedRowType.NO_SAVES, noSavesTile);
						feedRows.add(noSaveRow);
						
						notifyDataSetChanged();
					}
					notifyNoMorePagesAndTiles();
				}
				
			} else {
				// On failure paging stops, and a generic alert is shown only if this adapter's
				// screen is still on top.
				notifyPagingFailed();
				notifyNoMorePagesAndTiles();
				
				AppScreen appScreen = appScreenRef.get();
				if(appScreen != null && appScreen.isTopScreen()) {
					alertViewFactory.showCustomAlert(context.getString(R.string.common_alert_generic));
				}
			}
		}
	}
}
