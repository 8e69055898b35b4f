/*
 * Drives a profile screen's list as one adapter: row 0 is the profile header, row 1 is the saves
 * tab bar, and every later row comes from whichever of four saved-item adapters (offers, books,
 * deals, stores) is current. The constructor builds all four and picks the starting one from a tab
 * name; tab clicks then go through switchAdapters, which swaps the current adapter, carries
 * reload-footer state across, makes one initial fetch per adapter and logs the switch. Row views,
 * view types, image URLs and image responses are all routed by position to the header, the tab bar
 * or the current adapter. The sub-adapters call back through the listener methods so that counts
 * and the list are redrawn, and destroyAdapter tears everything down.
 */
package com.melmetro.app.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.books.SavedBooksDataSource;
import com.melmetro.app.controllers.IImageControllerCallback2;
import com.melmetro.app.controllers.ListImageController2;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.UserEventListViewCoordinator;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.offers.OfferProxy;
import com.melmetro.app.offers.SavedOfferListAdapter;
import com.melmetro.app.saves.SavedDealsAdapter;
import com.melmetro.app.saves.SavesAdapter;
import com.melmetro.app.saves.SavesTabAdapter;
import com.melmetro.app.tiles.TilesAdapter;
import com.melmetro.app.view.PagingListAdapter;
import com.melmetro.app.view.PagingReloadAdapter;
import com.melmetro.app.view.SKListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.ProfilesInfoV3Response;

public class ProfileAdapter extends PagingReloadAdapter implements IImageControllerCallback2,  SavesTabAdapter.ISavesTabListener, SavedStoreListAdapter.ISavedStoresAdapterListener, SavedDealsAdapter.ISavedDealsAdapterListener, TilesAdapter.ITilesAdapterListener {

	/**
	 * Fixed rows above the saved-item rows; values().length (2) is used both as the row offset
	 * handed to each sub-adapter and as the first view type id free for them.
	 */
	private enum ProfileListViewTypes {
		HEADER,
		TABS
	}
	
	private ListImageController2 listImageController;
	/**
	 * A tab bar view held outside the list; it is redrawn together with the list's own tab row so
	 * both show the same counts and selection.
	 */
	private View profileScreenTabs;
	private ProfileHeaderAdapter profileHeaderAdapter;
	private SavedOfferListAdapter savedOfferListAdapter;
	private SavedBooksDataSource savedBooksDataSource;
	private SavedBookListAdapter savedBooksListAdapter;
	private SavedStoreListAdapter savedStoreListAdapter;
	private SavedDealsAdapter savedDealsListAdapter;
	private SavesTabAdapter savesTabAdapter;
	/**
	 * Adapter whose rows fill every position from 2 on; it is always one of the four saved-item
	 * adapters built in the constructor.
	 */
	private PagingListAdapter currentBottomAdapter;
	private String friendUserId;
	private UserEventLogger userEventLogger;
    /**
     * Adapters that have already had their first fetch, so that returning to a tab does not fetch
     * it again.
     */
    private ArrayList<PagingListAdapter> initialFetchesMade;
    /**
     * Adapters that were showing the reload footer when the user left their tab; the footer is
     * shown again on return.
     */
    private ArrayList<PagingListAdapter> shouldShowReloadButton;
	
	public ProfileAdapter(
			Context context,
			ProfileScreen profileScreen,
			ScreenGlobals 	sg,
			View profileScreenTabs,
			SKListView pagingListView,
			TilesAdapter.ITileClickHandler offerClickHandler,
			TilesAdapter.ITileClickHandler bookClickHandler,
			android.view.View.OnClickListener onBookFaveClickHandler,
			android.view.View.OnClickListener onSettingsClickHandler,
			android.view.View.OnClickListener onFriendsClickHandler,
			android.view.View.OnClickListener onActivityClickHandler,
			android.view.View.OnClickListener onRewardsClickHandler,
			String friendUserId, 
			String tabName,
			String userId,
			int originScreen,
			android.view.View.OnClickListener onPingThenOnNoSavesClick,
			android.view.View.OnClickListener onPingThemOnPrivateClick,
			UserEventLogger eventLogger,
			UserEventListViewCoordinator userEventListViewCoordinator
        ) {
        super();
        listImageController = new ListImageController2(
                sg.imageManager,
                pagingListView,
                this
        );
        this.profileScreenTabs = profileScreenTabs;
        this.friendUserId = friendUserId;
        this.userEventLogger = eventLogger;

        profileHeaderAdapter = new ProfileHeaderAdapter(
        		context,
        		sg.profilePoints,
        		sg.rewardsDataController,
        		sg.imageManager,
        		onSettingsClickHandler,
        		onFriendsClickHandler,
        		onActivityClickHandler,
        		onRewardsClickHandler,
        		friendUserId
        		);
        
        // True when viewing another user's profile, that is, when a friend id was given.
        boolean friend = (friendUserId != null? true : false);
        savesTabAdapter = new SavesTabAdapter(
        		context, 
        		tabName, 
        		this,
        		friend,
				sg.clientFlagsManager
        		);

        // Saved items are loaded for the friend when one is given, otherwise for the signed-in
        // user.
        String userIdToUse = (friendUserId == null) ? userId : friendUserId;
		savedOfferListAdapter = new SavedOfferListAdapter(
				context, 
				profileScreen,
				sg.savedOffersDataSource, 
				sg.imageManager, 
				sg.urlDispatcherFactory.dispatcher(),
				sg.alertFactory,
				sg.logger, 
				pagingListView, 
				listImageController, 
                this,
				friend, 
				userIdToUse,
				friendUserId,
				originScreen,
				onPingThenOnNoSavesClick,
				onPingThemOnPrivateClick,
				offerClickHandler);
		// Tells the offers adapter that two fixed rows come before its first row; the other three
		// adapters get the same offset below.
		savedOfferListAdapter.setStartPositionOffset(ProfileListViewTypes.values().length);
		
		savedBooksDataSource = sg.savedBooksDataSourceFactory.createSavedBooksDataSource(context);
		savedBooksListAdapter = new SavedBookListAdapter(
				context, 
				profileScreen, 
				sg.imageManager, 
				sg.notificationCenter, 
				sg.storiesDataSource, 
				savedBooksDataSource,
				sg.urlDispatcherFactory.dispatcher(), 
				sg.alertFactory,
				pagingListView,
				listImageController,
                this,
				userIdToUse,
				bookClickHandler,
				onBookFaveClickHandler, 
				friend, 
				onPingThenOnNoSavesClick,
				onPingThemOnPrivateClick,
				eventLogger);
		savedBooksListAdapter.setStartPositionOffset(ProfileListViewTypes.values().length);
	   
		savedDealsListAdapter = new SavedDealsAdapter(sg, 
		        profileScreen, 
		        this, 
		        eventLogger, 
		        userEventListViewCoordinator, 
		        listImageController, 
		        pagingListView, 
		        friendUserId, 
		        onPingThemOnPrivateClick, 
		        onPingThenOnNoSavesClick);
		savedDealsListAdapter.setStartPositionOffset(ProfileListViewTypes.values().length);
		
		savedStoreListAdapter = new SavedStoreListAdapter(
			context,
			profileScreen,
			sg.savedStoresDataSource,
			sg.imageManager,
			sg.locationNotifier,
			listImageController,
			sg.frameConfigurator,
			sg.bitmapHelpers,
			sg.alertFactory,
			pagingListView,
            this,
			userIdToUse,	
			friend, 
			onPingThenOnNoSavesClick,
			onPingThemOnPrivateClick);
		savedStoreListAdapter.setStartPositionOffset(ProfileListViewTypes.values().length);

        // Offers is the default, so a null or unrecognised tab name still leaves a valid current
        // adapter.
        currentBottomAdapter = savedOfferListAdapter;
        
		if (tabName != null){
	        if (tabName.equals("likes")) {
	        	currentBottomAdapter = savedOfferListAdapter;
	        } else if (tabName.equals("books")) {
	        	currentBottomAdapter = savedBooksListAdapter;
	        } else if (tabName.equals("deals")) {
	        	currentBottomAdapter = savedDealsListAdapter;
	        } else if (tabName.equals("stores")) {
	        	currentBottomAdapter = savedStoreListAdapter;
	        }
		}
        
        // Both lists start empty, so the first call to makeInitialFetchForCurrentAdapter fetches
        // whichever adapter is current.
        initialFetchesMade = new ArrayList<PagingListAdapter>();
        shouldShowReloadButton = new ArrayList<PagingListAdapter>();
        
        pagingListViewRef = new WeakReference<SKListView>(pagingListView);
	}
	
	/**
	 * Releases each child adapter and the books data source, then nulls the fields. Methods that
	 * use these fields without a null check must not be called afterwards.
	 */
	public void destroyAdapter() {
		profileHeaderAdapter.destroy();
		profileHeaderAdapter = null;
		savesTabAdapter = null;
		
		savedOfferListAdapter.destroyAdapter();
		savedOfferListAdapter = null;
		
		savedBooksListAdapter.destroyAdapter();
		savedBooksListAdapter = null;
		
		savedDealsListAdapter.destroyAdapter();
		savedDealsListAdapter = null;
		
		savedStoreListAdapter.destroyAdapter();
		savedStoreListAdapter = null;
		
		savedBooksDataSource.destroy();
		savedBooksDataSource = null;

		// The list view is weakly held, so the scroll listener is cleared only if the view still
		// exists.
		if (pagingListViewRef.get() != null)
			pagingListViewRef.get().setOnScrollListener(null);
	}
	
	/**
	 * The null checks let a profile response that arrives after destroyAdapter be dropped instead
	 * of dereferencing cleared fields.
	 */
	public void setProfile(ProfilesInfoV3Response profile) {
		if (profileHeaderAdapter != null) {
			profileHeaderAdapter.setProfile(profile);
		}
        if (savedBooksListAdapter != null) {
        	savedBooksListAdapter.setProfile(profile);
		}
		notifyDataSetChanged();
    }
	
	public void setProfilePhoto(String profilePhotoUrl) {
		if (profileHeaderAdapter != null) {
			profileHeaderAdapter.setProfilePhoto(profilePhotoUrl);
			notifyDataSetChanged();
		}
	}

	
	/**
	 * Two fixed rows plus the current adapter's rows; for example, 10 saved books give 12 rows.
	 * With no current adapter, only the header and tabs remain.
	 */
	public int getCount() {
		return currentBottomAdapter != null ? currentBottomAdapter.getCount() + 2 : 2;
	}

	
	/**
	 * Reserves a distinct range of view type ids for every adapter, not only the current one, so
	 * recycled views never cross between tabs.
	 */
	public int getViewTypeCount() {
		return ProfileListViewTypes.values().length + savedOfferListAdapter.getViewTypeCount() + savedBooksListAdapter.getViewTypeCount() + savedDealsListAdapter.getViewTypeCount() + savedStoreListAdapter.getViewTypeCount();
	}


	/**
	 * Maps each adapter's local type into its own block after the two fixed types. For example, if
	 * offers has 3 types and books has 2, book type 1 becomes 2 + 3 + 1 = 6, and store type 0
	 * starts after the deals block.
	 */
	public int getItemViewType(int position) {
		if (position > 1) {
			if (currentBottomAdapter == savedOfferListAdapter) {
				return ProfileListViewTypes.values().length + savedOfferListAdapter.getItemViewType(position);
				
			} else if (currentBottomAdapter == savedBooksListAdapter) {
				return ProfileListViewTypes.values().length + savedOfferListAdapter.getViewTypeCount() + savedBooksListAdapter.getItemViewType(position);
				
			} else if (currentBottomAdapter == savedDealsListAdapter) {
			    return ProfileListViewTypes.values().length + savedOfferListAdapter.getViewTypeCount() + savedBooksListAdapter.getViewTypeCount() + savedDealsListAdapter.getItemViewType(position);
			
			} else {
				return ProfileListViewTypes.values().length + savedOfferListAdapter.getViewTypeCount() + savedBooksListAdapter.getViewTypeCount() + savedDealsListAdapter.getViewTypeCount() + savedStoreListAdapter.getItemViewType(position);
				
			}
		}
		else {
			// Positions 0 and 1 are the header and tab rows; position 1 is checked first, so every
			// other position below 2 is treated as the header.
			return (position == 1 ? ProfileListViewTypes.TABS.ordinal() : ProfileListViewTypes.HEADER.ordinal());
		}
	}

	
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	
	/**
	 * Sub-adapters receive the list position unchanged; they were given the two-row offset in the
	 * constructor.
	 */
	public View getRowView(int position, View view, ViewGroup viewGroup) {
		if (position == 0) {
			view = profileHeaderAdapter.getProfileHeaderView(view, viewGroup);
			// Starts image loading for the header as soon as it is bound, using the URLs from
			// urlsForPosition(0).
			listImageController.fetchImages(position);
		}
		else if (position == 1) {
			view = savesTabAdapter.getTabsView(view, viewGroup);
			// Draws the same tab state into the separate tab bar view so it stays in step with the
			// list's tab row.
			savesTabAdapter.getTabsView(profileScreenTabs, null);
		}else {
			if (currentBottomAdapter == savedOfferListAdapter) {
				view = savedOfferListAdapter.getRowView(position, view, viewGroup);
			} else if (currentBottomAdapter == savedBooksListAdapter) {
				view = savedBooksListAdapter.getRowView(position, view, viewGroup);
			} else if (currentBottomAdapter == savedDealsListAdapter) {
			    view = savedDealsListAdapter.getRowView(position, view, viewGroup);
			} else if (currentBottomAdapter == savedStoreListAdapter) {
				view = savedStoreListAdapter.getRowView(position, view, viewGroup);
			}
		}

		return view;
	}

	/**
	 * Paging goes only to the current adapter. A null current adapter fails the instanceof test
	 * and ends paging instead.
	 */
	public void onNextPageRequested(int position) {
        if (currentBottomAdapter instanceof PagingListAdapter) {
            PagingListAdapter pagingListAdapter = (PagingListAdapter) currentBottomAdapter;
            pagingListAdapter.onNextPageRequested(position);
        } else {
        	notifyNoMorePages();
        }		
	}
	
	/**
	 * Only the deals adapter refetches here; for every tab, the current adapter is dropped from
	 * the remembered reload-footer set so the footer is not shown again on return.
	 */
	public void handleReloadClick() {
        if(currentBottomAdapter == savedDealsListAdapter)
        	savedDealsListAdapter.fetchNextPage();
        
		shouldShowReloadButton.remove(currentBottomAdapter);
	}
	
	/**
	 * Each adapter's first load uses its own call (refreshTiles, fetchNextPage or refreshStores).
	 * The adapter is recorded after the call, so later tab switches back to it do not load again.
	 */
	public void makeInitialFetchForCurrentAdapter(){
		if( !initialFetchesMade.contains(currentBottomAdapter) ){	// Going to make an initial fetch for this adapter, lets not make more than one.
	        if (currentBottomAdapter == savedOfferListAdapter) {
	        	savedOfferListAdapter.refreshTiles();
	        } else if (currentBottomAdapter == savedBooksListAdapter) {
	        	savedBooksListAdapter.refreshTiles();
	        } else if (currentBottomAdapter == savedDealsListAdapter) {
	        	savedDealsListAdapter.fetchNextPage();
			} else if (currentBottomAdapter == savedStoreListAdapter) {
				savedStoreListAdapter.refreshStores();
			}
	        
	        initialFetchesMade.add(currentBottomAdapter);
		}
	}
	
	/**
	 * Sets all four tab totals at once, then redraws the separate tab bar to show them.
	 */
	public void setSavesCounts(int savedProductsCount, int savedBooksCount, int savedDealsCount, int savedStoresCount) {
        savesTabAdapter.setTotalSavesCount(savedProductsCount);
        savesTabAdapter.setTotalBooksCount(savedBooksCount);
        savesTabAdapter.setTotalDealsCount(savedDealsCount);
        savesTabAdapter.setTotalStoresCount(savedStoresCount);
	
        // Update the header tabs to be correct.
        savesTabAdapter.getTabsView(profileScreenTabs, null);
	}
	
	/**
	 * Only the tab adapter's count changes here; nothing is redrawn until a later tab refresh or
	 * list update.
	 */
	public void incrementTabCount(SavesTabAdapter.SavesTabType tabAddedTo){
		// Increment the count for that tab.
		savesTabAdapter.incrementTotalCount(tabAddedTo);
	}
	
	public void decrementTabCount(SavesTabAdapter.SavesTabType tabRemovedFrom){
		// Decrement the count for that tab.
		savesTabAdapter.decrementTotalCount(tabRemovedFrom);
	}
	
	public void refreshTabs(){
        savesTabAdapter.getTabsView(profileScreenTabs, null);
	}
	
	public void refreshBooks() {
		savedBooksListAdapter.refreshTiles();
	}

	/**
	 * Saved offers also feed the stores list, so both reload before the tab bar is redrawn.
	 */
	public void refreshOffers() {
		savedOfferListAdapter.refreshTiles();
		savedStoreListAdapter.refreshStores();
		
		savesTabAdapter.getTabsView(profileScreenTabs, null);
	}

	/**
	 * Removed offers can empty a saved store, so the stores list is refetched along with the tile
	 * removal.
	 */
	public void removeOffers(Collection<OfferProxy> removedOffers) {
		savedOfferListAdapter.removeTiles(removedOffers);
		savedStoreListAdapter.refreshStores();
		savesTabAdapter.getTabsView(profileScreenTabs, null);
	}

	public void refreshDeals(ArrayList<String> savedDealIds) {
		savedDealsListAdapter.refreshDeals(savedDealIds);
	}

	/**
	 * Does nothing when both collections are null or empty, which avoids a redraw for an empty
	 * change.
	 */
	public void updateOfferSaveStates(Collection<OfferProxy> savedOffers, Collection<OfferProxy> removedOffers) {
		// Update the save states in the offer and store adapters, then redraw the list.
		if ((savedOffers != null && savedOffers.size() > 0) || (removedOffers != null && removedOffers.size() > 0)) {
			savedOfferListAdapter.updateOfferSaveStates(savedOffers, removedOffers);
			savedStoreListAdapter.updateOfferSaveStates(savedOffers, removedOffers);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Cancels loads in the offers, books and stores adapters.
	 */
	public void cancelFetches() {
		savedOfferListAdapter.cancelFetches();
		savedBooksListAdapter.cancelFetches();
		savedStoreListAdapter.cancelFetches();
	}
	
	/**
	 * Returns null for the tab row (position 1), which needs no images, and for a null current
	 * adapter.
	 */
	public HashMap<ViewId, String> urlsForPosition(int position, View view) {
		HashMap<ViewId, String> urlMap = null;
		if (position == 0) {
			urlMap = profileHeaderAdapter.urlsForProfileHeader();
		} else if (position > 1) {
			if (currentBottomAdapter == savedOfferListAdapter) {
				urlMap = savedOfferListAdapter.urlsForPosition(position, view);
			} else if (currentBottomAdapter == savedBooksListAdapter) {
				urlMap = savedBooksListAdapter.urlsForPosition(position, view);
			} else if (currentBottomAdapter == savedDealsListAdapter) {
				urlMap = savedDealsListAdapter.urlsForPosition(position, view);
			} else if (currentBottomAdapter == savedStoreListAdapter) {
				urlMap = savedStoreListAdapter.urlsForPosition(position, view);
			}
		}
		return urlMap;
	}

	/**
	 * Sends a loaded bitmap to the owner of the row at that position; responses for the tab row
	 * are ignored.
	 */
	public void responseReceived(int position, ViewId elemId, View view, String url, Bitmap image) {
		if (position == 0) {
			profileHeaderAdapter.setImage(elemId, view, url, image);
		} else if (position > 1) {
			if (currentBottomAdapter == savedOfferListAdapter) {
				savedOfferListAdapter.responseReceived(position, elemId, view, url, image);
			} else if (currentBottomAdapter == savedBooksListAdapter) {
				savedBooksListAdapter.responseReceived(position, elemId, view, url, image);
			} else if (currentBottomAdapter == savedDealsListAdapter) {
				savedDealsListAdapter.responseReceived(position, elemId, view, url, image);
			} else if (currentBottomAdapter == savedStoreListAdapter) {
				savedStoreListAdapter.responseReceived(position, elemId, view, url, image);
			}
		}
	}

    /**
     * Each child update only triggers a redraw, since getCount reads the current adapter's count
     * directly.
     */
    @Override
    public void tilesUpdated(int totalTiles) {
        notifyDataSetChanged();
    }
    
    @Override
    public void savedDealsUpdated() {
    	notifyDataSetChanged();
    }

	/**
	 * The store total comes from the stores adapter itself, so the tab count and tab bar are
	 * updated before the list redraws. The null check covers calls after destroyAdapter.
	 */
	@Override
	public void savedStoresUpdated(int totalSavedStores) {
        if (savesTabAdapter != null) {
            savesTabAdapter.setTotalStoresCount(totalSavedStores);

            // Update the header tabs to be correct.
            savesTabAdapter.getTabsView(profileScreenTabs, null);
        }
        
        notifyDataSetChanged();
	}
	
    /**
     * Swaps the adapter behind rows 2 and up. Clicking the tab that is already current does
     * nothing, so no fetch, redraw or log happens.
     */
    private void switchAdapters(PagingListAdapter newAdapter, int element) {
		if( currentBottomAdapter != newAdapter ) {
			SKListView pagingListView = pagingListViewRef.get();

            // Footer state must be saved for the outgoing adapter before currentBottomAdapter
            // changes, or it would be filed under the wrong tab.
            if (pagingListView.isShowingReloadFooter()) {
                // Remember that the previous adapter was showing the reload footer.
                shouldShowReloadButton.add(currentBottomAdapter);
                pagingListView.hideReloadFooter();
            }

            // remove returns true only if the incoming adapter had been saved as showing the
            // footer, so it is restored exactly once.
            if (shouldShowReloadButton.remove(newAdapter)) {
                pagingListView.showReloadFooter();
            }

            currentBottomAdapter = newAdapter;
        	// Pending image loads were made for the old adapter's rows; cancelling them stops
        	// results from landing on rows that now belong to another adapter.
        	listImageController.cancelImageFetches();
            
            // If we haven't made an initial fetch for this adapter, make one.
            makeInitialFetchForCurrentAdapter();
            
            // Redraws after the fetch has started so the list picks up the new adapter's count and
            // view types, then redraws the separate tab bar for the new selection.
            notifyDataSetChanged();
            savesTabAdapter.getTabsView(profileScreenTabs, null);
            
            // Log the user has moved to this tab.
            SKAPI.ClientLogRecord record = new SKAPI.ClientLogRecord();
            // The element code comes from the tab method that called; the friend id is null when
            // viewing one's own profile.
            record.element = element;
            record.action = 4;
            record.friendId = this.friendUserId;
    		userEventLogger.detectedEvent(record);
        }
    }
    
	/**
	 * Each tab passes its own adapter and its own element code for the log record.
	 */
	public void onSavedItemsTabClicked(View view) {
		// Set the list view up to show the saved items list adapter.
		switchAdapters(savedOfferListAdapter, 131);
	}

	
	public void onBooksTabClicked(View view) {
		// Set the list view up to show the saved books list adapter.
    	switchAdapters(savedBooksListAdapter, 132);
	}
	
	@Override
	public void onDealsTabClicked(View view) {
	    // Set the list view up to show the saved deals list adapter.
        switchAdapters(savedDealsListAdapter, 133);
	}
	
	@Override
	public void onStoresTabClicked(View view) {
		switchAdapters(savedStoreListAdapter, 134);
	}
}
