package com.melmetro.app.saves;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.books.FaveBookListener;
import com.melmetro.app.books.UserBookDialogs;
import com.melmetro.app.controllers.IImageControllerCallback2;
import com.melmetro.app.controllers.ListImageController2;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.UserEventListViewCoordinator;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.offers.OfferCardToastManager;
import com.melmetro.app.offers.OfferProxy;
import com.melmetro.app.offers.OfferTileClickHandler;
import com.melmetro.app.offers.SavedOfferListAdapter;
import com.melmetro.app.profile.SavedBookListAdapter;
import com.melmetro.app.profile.SavedStoreListAdapter;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.tiles.TilesAdapter;
import com.melmetro.app.view.PagingListAdapter;
import com.melmetro.app.view.PagingReloadAdapter;
import com.melmetro.app.view.SKListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The adapter for SavesView. Delegates to one of the other adapter as appropriate.
 * Handles the transition between the different tabs.
 */
public class SavesAdapter extends PagingReloadAdapter implements SavesTabAdapter.ISavesTabListener, IImageControllerCallback2, TilesAdapter.ITilesAdapterListener, 
																		SavedStoreListAdapter.ISavedStoresAdapterListener, SavedDealsAdapter.ISavedDealsAdapterListener {
	
	private ListImageController2 listImageController;
	private UserBookDialogs userBookDialogs;
	private UserEventLogger eventLogger;
	
	private SavedOfferListAdapter savedOffersAdapter;
	private SavedBookListAdapter savedBooksAdapter;
	private SavedStoreListAdapter savedStoresAdapter;
	private SavedDealsAdapter savedDealsAdapter;
	private PagingListAdapter currentAdapter;
	
	/**
	 * Adapters whose first fetch has already been started; tab switches back to them do not
	 * refetch.
	 */
	private ArrayList<PagingListAdapter> initialFetchesMade;
	/**
	 * Adapters whose reload footer was showing when the user left their tab, so it can be shown
	 * again on return.
	 */
	private ArrayList<PagingListAdapter> shouldShowReloadButton;
	
	/**
	 * Represents the four tab types that can be selected
	 */
	public enum SavesTabType {
		OFFERS_TAB, 
		BOOKS_TAB, 
		DEALS_TAB,
		STORES_TAB
	};
	
	/**
	 * Constructs a new SavesAdapter
	 * 
	 * @param context the context
	 * @param screen the screen containing this view
	 * @param screenGlobals the global component collection
	 * @param listView the list view to render onto
	 * @param selectedTab the saves tab that should load first
	 * @param originScreen the origin screen (used for logging)
	 * @param eventLogger the event logger
	 * @param userEventListViewCoordinator
	 * @param offerCardToastManager
	 */
	public SavesAdapter(Context context, AppScreen screen, ScreenGlobals screenGlobals, SKListView listView,
			String selectedTab, int originScreen, UserEventLogger eventLogger, UserEventListViewCoordinator userEventListViewCoordinator,
			OfferCardToastManager offerCardToastManager) {

		listImageController = new ListImageController2(screenGlobals.imageManager, listView, this);
		
		userBookDialogs = new UserBookDialogs(screen, screenGlobals.alertFactory, null);
		
		this.eventLogger = eventLogger;
		
		String targetUserId = screenGlobals.userAccount.getUserId();
		
		OfferTileClickHandler offerTileClickHandler = new OfferTileClickHandler(screen, eventLogger, originScreen);
		
		savedOffersAdapter = new SavedOfferListAdapter(context, screen, screenGlobals.savedOffersDataSource,
				screenGlobals.imageManager, screenGlobals.urlDispatcherFactory.dispatcher(), screenGlobals.alertFactory, screenGlobals.logger,
				listView, listImageController, this, false, targetUserId, null, originScreen,
				null, null, offerTileClickHandler);
		
		FaveBookListener faveBookListener = new FaveBookListener(screen, offerCardToastManager, screenGlobals.notificationCenter, screenGlobals.storiesDataSource, 
				screenGlobals.userBooksDataSource, null, screenGlobals.soundManager, null);
		
		savedBooksAdapter = new SavedBookListAdapter(context, screen, screenGlobals.imageManager, screenGlobals.notificationCenter, 
				screenGlobals.storiesDataSource, screenGlobals.savedBooksDataSourceFactory.createSavedBooksDataSource(context),
				screenGlobals.urlDispatcherFactory.dispatcher(), screenGlobals.alertFactory, listView, listImageController, this,
				targetUserId, new BookTileClickHandler(this), faveBookListener, false, null, null, 
				eventLogger);
		
		savedStoresAdapter = new SavedStoreListAdapter(context, screen, screenGlobals.savedStoresDataSource, screenGlobals.imageManager, screenGlobals.locationNotifier,
				listImageController, screenGlobals.frameConfigurator, screenGlobals.bitmapHelpers, screenGlobals.alertFactory, listView, this, targetUserId, false, null, null);
		
		// Null friend id and click listeners mean the signed-in user's deals, with no ping actions
		// on the no-saves tile.
		savedDealsAdapter = new SavedDealsAdapter(screenGlobals, screen, this, eventLogger, userEventListViewCoordinator, listImageController, listView, null, null, null);
		
		// determine which adapter is initially visible
		currentAdapter = savedOffersAdapter;
		if (selectedTab != null) {
			if (selectedTab.equals("likes")) {
				currentAdapter = savedOffersAdapter;
			} else if (selectedTab.equals("books")) {
				currentAdapter = savedBooksAdapter;
			} else if (selectedTab.equals("deals")) {
				currentAdapter = savedDealsAdapter;
			} else if (selectedTab.equals("stores")) {
				currentAdapter = savedStoresAdapter;
			}
		}
		
		initialFetchesMade = new ArrayList<PagingListAdapter>();
		shouldShowReloadButton = new ArrayList<PagingListAdapter>();
		
		// This field is read by switchAdapters; it must be set before any tab switch.
		pagingListViewRef = new WeakReference<SKListView>(listView);
	}
	
	/**
	 * Cleans up components and destroys any outstanding requests
	 */
	@Override
	public void destroyAdapter() {
		savedOffersAdapter.destroyAdapter();
		savedBooksAdapter.destroyAdapter();
		savedDealsAdapter.destroyAdapter();
		savedStoresAdapter.destroyAdapter();
	}
	
	// Adapter implementation
	
	@Override
	public int getCount() {
		return currentAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// The shared list view needs room for every child's view types at once, because rows can
		// be recycled across tab switches.
		return savedOffersAdapter.getViewTypeCount() + savedBooksAdapter.getViewTypeCount() + 
				savedDealsAdapter.getViewTypeCount() + savedStoresAdapter.getViewTypeCount();
	}

	/**
	 * Example: with 3 offer types, 2 book types and 4 deal types, store type 1 maps to 3 + 2 + 4 +
	 * 1 = 10. Any other adapter maps to 0.
	 */
	@Override
	public int getItemViewType(int position) {
		// offset the returned value so that each of our adapter types are unique
		// with the current scheme, savedOffers view types from [0, savedOffersAdapter.getViewTypeCount)
		// savedBooks from [savedOffersAdapter.getViewTypeCount, savedOffersAdapter.getViewTypeCount + savedBooksAdapter.getViewTypeCount)
		// etc.
		return currentAdapter == savedOffersAdapter ? currentAdapter.getItemViewType(position) : 
			currentAdapter == savedBooksAdapter ? savedOffersAdapter.getViewTypeCount() + currentAdapter.getItemViewType(position) :
			currentAdapter == savedDealsAdapter ? savedOffersAdapter.getViewTypeCount() + savedBooksAdapter.getViewTypeCount() + 
													currentAdapter.getItemViewType(position) :
			currentAdapter == savedStoresAdapter ? savedOffersAdapter.getViewTypeCount() + savedBooksAdapter.getViewTypeCount() + 
													savedDealsAdapter.getViewTypeCount() + currentAdapter.getItemViewType(position) :
					0;
	}
	
	@Override
	public void handleReloadClick() {
		// if reload is clicked and we are on the saved deals tab, try to fetch more deals
		if (currentAdapter == savedDealsAdapter) {
			savedDealsAdapter.fetchNextPage();
		}
		// Removes the matching entry if present; switchAdapters adds each adapter at most once.
		shouldShowReloadButton.remove(currentAdapter);
		
	}

	@Override
	public void onNextPageRequested(int loadedViewIndex) {
		// have the current adapter handle the request
		currentAdapter.onNextPageRequested(loadedViewIndex);
	}

	@Override
	public View getRowView(int position, View reuseView, ViewGroup parent) {
		// have the current adapter render the list item
		return currentAdapter.getRowView(position, reuseView, parent);
	}
	
	// SavesAdapter-specific implementation
	
	/**
	 * Triggers the first fetch for the current adapter. Doesn't refresh if data has already been fetched.
	 */
	public void makeInitialFetchForCurrentAdapter()
	{// check whether we need to do an initial fetch for this tab
		if (!initialFetchesMade.contains(currentAdapter)) {
			if (currentAdapter == savedOffersAdapter) {
				savedOffersAdapter.refreshTiles();
			} 
			else if (currentAdapter == savedBooksAdapter) {
				savedBooksAdapter.refreshTiles();
			} 
			else if (currentAdapter == savedDealsAdapter) {
				// Deals page through this adapter's paging, so paging is re-enabled before the
				// first deals fetch.
				notifyMayHaveMorePages();
				savedDealsAdapter.fetchNextPage();
			}
			else if (currentAdapter == savedStoresAdapter)
			{
				savedStoresAdapter.refreshStores();
			}
			
			// Marked as fetched even if the fetch later fails; recovery then relies on the reload
			// footer.
			initialFetchesMade.add(currentAdapter);
		}
	}
	
	/**
	 * Removes a set of offers
	 * @param offersAcknowledged 
	 */
	public void removeOffers(ArrayList<OfferProxy> offersAcknowledged) { 
		// Removing offers can change which stores have saves, so stores are refreshed too.
		savedOffersAdapter.removeTiles(offersAcknowledged);
		savedStoresAdapter.refreshStores();
	}
	
	/**
	 * Refreshes the offers
	 */
	public void refreshOffers() {
		savedOffersAdapter.refreshTiles();
		savedStoresAdapter.refreshStores();
	}
	
	/**
	 * Handles switching between adapters
	 * 
	 * @param adapter the adapter to switch to
	 * @param tabElement the UE tab element associated with the new adapter
	 */
	private void switchAdapters(PagingListAdapter adapter, int tabElement) {
		// Selecting the tab already shown does nothing, including no log record.
		if (currentAdapter != adapter) {
			SKListView listView = pagingListViewRef.get();
			
			// The footer's visibility is kept per tab, so a failure on one tab does not show a
			// reload button on another.
			if (listView.isShowingReloadFooter()) {
				if (!shouldShowReloadButton.contains(currentAdapter)) {
					shouldShowReloadButton.add(currentAdapter);
				}
				listView.hideReloadFooter();
			}
			if (shouldShowReloadButton.contains(adapter)) {
				listView.showReloadFooter();
			}
			
			// Paging is stopped for the old tab; the new tab's first fetch decides whether paging
			// resumes.
			notifyNoMorePages();
			
			// cancel any outstanding image requests
			listImageController.cancelImageFetches();
			
			// Must be set before the fetch, refresh and scroll below, which all act on the current
			// adapter.
			currentAdapter = adapter;
			makeInitialFetchForCurrentAdapter();
			notifyDataSetChanged();
			pagingListViewRef.get().setSelectionFromTop(0, 0);

			// record the new tab in the user events
			SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
			logRecord.element = tabElement;
			// The tab element values 131 to 134 come from the tab click handlers below and go with
			// this action into the same log record.
			logRecord.action = 4;
			eventLogger.detectedEvent(logRecord);
		}
	}
	
	// ISavesTabListener implementation
	
	@Override
	public void onSavedItemsTabClicked(View tabsView) {
		switchAdapters(savedOffersAdapter, 131);
	}

	@Override
	public void onBooksTabClicked(View tabsView) {
		switchAdapters(savedBooksAdapter, 132);
	}

	@Override
	public void onDealsTabClicked(View tabsView) {
		switchAdapters(savedDealsAdapter, 133);
	}
	
	@Override
	public void onStoresTabClicked(View tabsView) {
		switchAdapters(savedStoresAdapter, 134);
	}

	// IImageControllerCallback2 implementation
	
	@Override
	public HashMap<ViewId, String> urlsForPosition(int position, View reuseView) {
		// have the current adapter return the list of image urls
		return currentAdapter == savedOffersAdapter ? savedOffersAdapter.urlsForPosition(position, reuseView) : 
			currentAdapter == savedBooksAdapter ? savedBooksAdapter.urlsForPosition(position, reuseView) :
			currentAdapter == savedDealsAdapter ? savedDealsAdapter.urlsForPosition(position, reuseView) :
			currentAdapter == savedStoresAdapter ? savedStoresAdapter.urlsForPosition(position, reuseView) : null;
	}

	@Override
	public void responseReceived(int listPos, ViewId id, View view, String url, Bitmap response) {
		// propagate the response to the current adapter
		
		if (currentAdapter == savedOffersAdapter)  {
			savedOffersAdapter.responseReceived(listPos, id, view, url, response);
		}
		else if (currentAdapter == savedBooksAdapter) {
			savedBooksAdapter.responseReceived(listPos, id, view, url, response);
		}
		else if (currentAdapter == savedDealsAdapter) {
			savedDealsAdapter.responseReceived(listPos, id, view, url, response);
		}
		else if (currentAdapter == savedStoresAdapter)
		{
			savedStoresAdapter.responseReceived(listPos, id, view, url, response);
		}
	}

	// ITilesAdapterListener implementation
	
	@Override
	public void tilesUpdated(int tileCount) {
		// inform the view to update
		notifyDataSetChanged();
	}

	// ISavedDealsAdapterListener implementation
	
	@Override
	public void savedDealsUpdated() {
		// inform the view to update
		notifyDataSetChanged();
	}

	// ISavedStoresAdapterListener implementation
	
	@Override
	public void savedStoresUpdated(int tileCount) {
		// inform the view to update
		notifyDataSetChanged();
	}
	
	/**
	 * Handles a user clicking on a book tile in the Saves screen, by showing an 
	 * alert window notifying the user that the book is empty.
	 */
	private static class BookTileClickHandler implements TilesAdapter.ITileClickHandler {

		private WeakReference<SavesAdapter> savesAdapterRef;
		
		public BookTileClickHandler(SavesAdapter adapter) {
			this.savesAdapterRef = new WeakReference<SavesAdapter>(adapter);
		}
		
		@Override
		public boolean onClick(SKAPI.TileInfo tileInfo, String resultId, int tileIndex) {
			SavesAdapter adapter = savesAdapterRef.get();
			// The weak reference may already be cleared; only empty books show the alert.
			if (adapter != null && tileInfo.isEmpty) {
				adapter.userBookDialogs.showBookIsEmptyAlert();
			}

			// don't consume the event
			return false;
		}
	};
}
