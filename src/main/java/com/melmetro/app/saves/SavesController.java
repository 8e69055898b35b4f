package com.melmetro.app.saves;

import com.melmetro.app.feed.ClientExtendedTileInfoV2;
import android.content.Context;
import android.location.Location;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.logging.ScreenTransitionPerformanceLogger;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.stories.StoriesDataSource;
import com.melmetro.app.stories.StoryProxy;
import com.melmetro.app.tileViewHolderConfigurators.FlattenedLookbookTileViewHolderConfigurator;
import com.melmetro.app.tileViewHolderConfigurators.LookbookTileConfigurator2;
import com.melmetro.app.tileViewHolderConfigurators.NoSavesViewHolderConfigurator;
import com.melmetro.app.tileViewHolderConfigurators.SavedChainTileViewHolderConfigurator;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.view.SKRecyclerView.SKRecyclerView;
import com.melmetro.fetchers.DataResponse;
import com.melmetro.fetchers.api.APIManager;
import com.melmetro.fetchers.api.IAPICallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import net.toddm.cache.CachePriority;
import net.toddm.comm.CacheBehavior;
import net.toddm.comm.Priority;
import com.melmetro.app.fetchers.api.skapi.GetAllCollectionTilesRequest;
import com.melmetro.app.fetchers.api.skapi.GetAllCollectionTilesResponse;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

/**
 * This class controls behavior related to all the functionality on the main saves screen.
 */

public class SavesController implements FeedRecyclerViewAdapter.IFeedRecyclerViewAdapterCallback, SavesTabAdapter.ISavesTabListener, INotificationObserver, IAPICallback {

    // Block of constants
    protected static final int COLUMN_COUNT = 2;
    protected static final int HEADER_TILE_TOP_PADDING = 15;

    // Block of circular dependency references
    protected Context context;
    protected WeakReference<AppScreen> appScreenWeakReference;

    // Save tab adapters
    protected FeedRecyclerViewAdapter currentAdapter;
    protected FeedRecyclerViewAdapter savedItemsAdapter;
    protected FeedRecyclerViewAdapter savedCollectionsAdapter;
    protected FeedRecyclerViewAdapter savedDealsAdapter;
    protected FeedRecyclerViewAdapter savedStoresAdapter;

    // Services
    protected AlertViewFactory alertViewFactory;
    protected APIManager apiManager;

    // Data
    protected UserAccount userAccount;
    protected StoriesDataSource storiesDataSource;
    protected LocationNotifier locationNotifier;
    protected NotificationCenter notificationCenter;
    protected SavesTabAdapter savesTabAdapter;

    // Views
    protected WeakReference<SKRecyclerView> recyclerViewWeakReference;
    protected View savesTabs;
    protected String currentTab;
    protected String defaultTab; //value at init
    protected String targetUserId;

    // UI flags
    public boolean shouldRefreshTabCounts; // We should refresh the tab counts if we return to Saves and the count data has changed
    protected boolean fetchedCounts; // Bool to help with updating counts when user saves something on a different screen

    // Analytics helpers
    protected UserEventLogger eventLogger;
    protected HashSet<String> initialFetchesMade;
    protected HashSet<String> initialResponsesReceived;
    protected SKAPI.GetSavesCountsRequest savesCountsRequest;

    /**
     * Constructor for SavesController. Responsible for creating the saves adapters, the saves
     * tabs and for displaying the initial tab.
     *
     * @param context              Context
     * @param appScreen            AppScreen
     * @param globals              ScreenGlobals
     * @param recyclerView         Recycler view where adapters get registered
     * @param initWithSelectedTab  Tab to be initially displayed
     * @param eventLogger          UserEventLogger
     * @param mainView             Main View
     */
    public SavesController(Context context, AppScreen appScreen, ScreenGlobals globals, SKRecyclerView recyclerView, String initWithSelectedTab, UserEventLogger eventLogger, View mainView) {
        // Services
        this.alertViewFactory = globals.alertFactory;
        this.apiManager = globals.apiManagerV2;

        // Data sources
        this.userAccount = globals.userAccount;
        this.storiesDataSource = globals.storiesDataSource;
        this.locationNotifier = globals.locationNotifier;
        this.notificationCenter = globals.notificationCenter;

        // Create weak references to circularly-dependent classes
        this.appScreenWeakReference = new WeakReference<>(appScreen);

        this.eventLogger = eventLogger;

        this.context = context;
        this.recyclerViewWeakReference = new WeakReference<>(recyclerView);

        // When the flag is on, it overrides any requested tab. Otherwise a null request falls back
        // to "likes".
        if (FeatureFlagHelper.isProductBasedListEntryEnabled(globals.clientFlagsManager)) {
            // If product based list entry is enabled, then "books" will become the default tab
            this.defaultTab = "books";
        } else if (initWithSelectedTab == null) {
            this.defaultTab = "likes";
        } else {
            this.defaultTab = initWithSelectedTab;
        }
        // Requests always target the logged-in user's id, taken once at construction.
        this.targetUserId = userAccount.getUserId();
        this.initialFetchesMade = new HashSet<>();
        this.initialResponsesReceived = new HashSet<>();
        this.savesTabs = mainView.findViewById(R.id.saves_tabs);
        this.currentTab = this.defaultTab; // Set the initially displayed tab

        // Setup adapters
        setupAdapters(this.defaultTab, globals, appScreen);
        // The tabs' empty-state tile (-25, createNoSavesTile) is bound by the no-saves configurator
        NoSavesViewHolderConfigurator noSavesConfigurator = new NoSavesViewHolderConfigurator(context,
                globals.urlDispatcherFactory.dispatcher(), globals.clientFlagsManager, userAccount, globals.profileInfo);
        for (FeedRecyclerViewAdapter adapter : Arrays.asList(savedItemsAdapter, savedCollectionsAdapter, savedDealsAdapter, savedStoresAdapter)) {
            adapter.getConfiguratorMap().put(-25, noSavesConfigurator);
        }

        // Setup the recylerView after adapters are set up
        setLayoutManager();

        // Inform this controller when a "save" notification has been received
        notificationCenter.addObserver(this, "productSavedStateUpdated");
        notificationCenter.addObserver(this, "storyCardSavedStateUpdated");
        notificationCenter.addObserver(this, "storiesSavedStateUpdated");
        notificationCenter.addObserver(this, "storiesSaveRequestCompleted");
        notificationCenter.addObserver(this, "DEAL_SAVE_STATE_UPDATED");
        notificationCenter.addObserver(this, "dealSaveRequestCompleted");

        notificationCenter.addObserver(this, "productSaveRequestCompleted");
        notificationCenter.addObserver(this, "storyCardSaveRequestCompleted");

        // The default tab must be one of "likes", "books", "deals" or "stores". Any other value
        // yields null here and fails on the next line.
        currentAdapter = getAdapterForTab(currentTab);
        // Register the image controller of the current adapter with the recycler view
        currentAdapter.attachScrollTracker(recyclerView);
        // Set our recyclerView adapter to the currentAdapter
        recyclerView.setAdapter(currentAdapter);
        maybeAddItemDecoration();

        // Saved chain tiles use the user id of the target account instead of the logged in one
        SavedChainTileViewHolderConfigurator savedChainTileViewHolderConfigurator = (SavedChainTileViewHolderConfigurator) savedStoresAdapter.getViewHolderConfigurator(-26);
        savedChainTileViewHolderConfigurator.setTargetUserId(targetUserId);

        // Remove read indicators from tiles in saved collections page
        LookbookTileConfigurator2 lookbookTileViewHolderConfigurator = (LookbookTileConfigurator2) savedCollectionsAdapter.getViewHolderConfigurator(3);
        lookbookTileViewHolderConfigurator.setHideReadState(true);
    }

    /**
     * Should be called when the screen is destroyed.
     */
    public void destroy() {
        // All four adapters are destroyed, not just the current one, because each was created in
        // setupAdapters whether or not it was ever shown.
        savedItemsAdapter.destroy();
        savedCollectionsAdapter.destroy();
        savedDealsAdapter.destroy();
        savedStoresAdapter.destroy();

        notificationCenter.removeObserver(this);

        // A pending counts request is cancelled, so completedResponse will not touch the tabs
        // after the screen is gone.
        if (savesCountsRequest != null) {
            apiManager.cancel(savesCountsRequest, this);
            savesCountsRequest = null;
        }
    }

    /**
     * Method to setup the adapters and the SavesTabAdapter and display the saves tabs.
     *
     * @param initWithSelectedTab  Tab to be initially displayed
     * @param globals              ScreenGlobals
     * @param appScreen            AppScreen
     */
    protected void setupAdapters(String initWithSelectedTab, ScreenGlobals globals, AppScreen appScreen) {
        // Create and set the SavesTabAdapter to provide the logic for all the saves tabs
        this.savesTabAdapter = new SavesTabAdapter(context, initWithSelectedTab, this, false, globals.clientFlagsManager);

        // Retrieve and show the Saves Tabs View
        savesTabAdapter.getTabsView(savesTabs, null);

        // Create the saves tab adapters, each limited to the tile types its tab shows
        SKRecyclerView recyclerView = recyclerViewWeakReference.get();
        // Adapters are only created while the recycler view is still held. If it has been
        // collected, the adapter fields stay null.
        if (recyclerView != null) {
            // Each adapter accepts only the listed tile types. -25 is the no-saves tile type set
            // in createNoSavesTile, so each tab can show its empty state.
            Integer[] savedItemsTileTypesArray = {31, 27, -1, -2, -25};
            HashSet<Integer> savedItemsTileTypes = new HashSet<>(Arrays.asList(savedItemsTileTypesArray));
            savedItemsAdapter = new FeedRecyclerViewAdapter(globals, appScreen, this, recyclerView, savedItemsTileTypes, null);
            savedItemsAdapter.removeDefaultItemDecoration();
            // Adapters start unregistered. Only the adapter on screen gets an image controller,
            // registered in the constructor or in switchAdapters.
            savedItemsAdapter.unregisterImageController();

            Integer[] savedCollectionsTileTypesArray = {3, 28, 16, 40, -1, -2, -25};
            HashSet<Integer> savedCollectionsTileTypes = new HashSet<>(Arrays.asList(savedCollectionsTileTypesArray));
            savedCollectionsAdapter = new FeedRecyclerViewAdapter(globals, appScreen, this, recyclerView, savedCollectionsTileTypes, null);
            savedCollectionsAdapter.removeDefaultItemDecoration();
            savedCollectionsAdapter.unregisterImageController();

            Integer[] savedDealsTileTypesArray = {13, -1, -2, -25};
            HashSet<Integer> savedDealsTileTypes = new HashSet<>(Arrays.asList(savedDealsTileTypesArray));
            savedDealsAdapter = new FeedRecyclerViewAdapter(globals, appScreen, this, recyclerView, savedDealsTileTypes, null);
            savedDealsAdapter.removeDefaultItemDecoration();
            savedDealsAdapter.unregisterImageController();

            // -26 is the saved chain tile type built in convertSavedChainTiles.
            Integer[] savedStoresTileTypesArray = {-26, -1, -2, -25};
            HashSet<Integer> savedStoresTileTypes = new HashSet<>(Arrays.asList(savedStoresTileTypesArray));
            savedStoresAdapter = new FeedRecyclerViewAdapter(globals, appScreen, this, recyclerView, savedStoresTileTypes, null);
            savedStoresAdapter.removeDefaultItemDecoration();
            savedStoresAdapter.unregisterImageController();
        }
    }

    /**
     * Returns adapter corresponding to the given tab, null if tab invalid.
     *
     * @param tab String naming the tab ("likes", "books", "deals" or "stores")
     * @return FeedRecyclerViewAdapter
     */
    protected FeedRecyclerViewAdapter getAdapterForTab(String tab) {
        FeedRecyclerViewAdapter newAdapter;
        switch (tab) {
            case "likes":
                newAdapter = savedItemsAdapter; // offers
                break;
            case "books":
                newAdapter = savedCollectionsAdapter; // collections
                break;
            case "deals":
                newAdapter = savedDealsAdapter;
                break;
            case "stores":
                newAdapter = savedStoresAdapter;
                break;
            default:
                newAdapter = null;
        }

        return newAdapter;
    }

    /**
     * Adds the current adapter's divider decoration to the recycler view on the likes and stores tabs.
     *
     * @return void
     */
    protected void maybeAddItemDecoration() {
        SKRecyclerView recyclerView = recyclerViewWeakReference.get();
        // Only the likes and stores tabs get a divider decoration; books and deals show none.
        if (recyclerView != null && (currentTab.equals("likes") || currentTab.equals("stores"))) {
            // The likes tab and store tabs use the adapter's divider item decoration.
            recyclerView.addItemDecoration(currentAdapter.getItemDecoration());
        }
    }

    /**
     * This method is called on notification that a tab is clicked and switches the
     * adapter accordingly.
     *
     * @param adapter FeedRecyclerViewAdapter
     * @param tab  String
     * @return void
     */
    protected void switchAdapters(FeedRecyclerViewAdapter adapter, String tab) {
        // If the tab is already selected or the recycler view is gone stop
        SKRecyclerView recyclerView = recyclerViewWeakReference.get();
        // Clicking the already selected tab does nothing, which also avoids clearing the event log
        // and refetching.
        if (recyclerView == null || currentTab.equals(tab)) {
            return;
        }

        // Clear the logged records
        eventLogger.clearRecords();

        // Remove divider decoration from the current recycler view and unregister the current adapter
        currentAdapter.removeDefaultItemDecoration();
        currentAdapter.unregisterImageController();

        // Set the incoming adapter as the adapter associated with the view
        currentAdapter = adapter;

        // Register the new adapter's image controller with the view
        currentAdapter.attachScrollTracker(recyclerView);
        currentTab = tab; // Reassign currentTab
        // The layout manager is set before the adapter, so the new tiles lay out in the grid or
        // list that fits this tab.
        setLayoutManager();
        recyclerView.setAdapter(currentAdapter);
        maybeAddItemDecoration();

        // Check if we have pages fetched
        maybeMakeInitialFetchForCurrentAdapter();

        // Log the event
        int element = getElementForTab(tab);
        SKAPI.ClientLogRecord record = new SKAPI.ClientLogRecord();
        record.element = element;
        // Action 4 is paired with the tab's element both in the logged record and in the UI event
        // started here, which tryLoggingTabLoaded ends.
        record.action = 4;
        eventLogger.detectedEvent(record);
        eventLogger.detectedUIEventStart(4, element);
    }

    protected int getElementForTab(String tab) {
        int element;
        switch (tab) {
            case "likes":
                element = 131;
                break;
            case "books":
                element = 132;
                break;
            case "deals":
                element = 133;
                break;
            case "stores":
                element = 134;
                break;
            default:
                // Unknown tabs give -1.
                element = -1;
                break;
        }
        return element;
    }

    protected void setLayoutManager() {
        SKRecyclerView recyclerView = recyclerViewWeakReference.get();
        if (recyclerView != null) {
            // The likes tab uses a grid of COLUMN_COUNT staggered columns, for example 2. Every
            // other tab is a single vertical list.
            if (currentTab.equals("likes")) {
                recyclerView.setLayoutManager(new StaggeredGridLayoutManager(COLUMN_COUNT, StaggeredGridLayoutManager.VERTICAL));
            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            }
        }
    }

    /**
     * If the current recyclerview has not had an initial fetch, this will make the call
     * fetch then adds the currentTab to initialFetchesMade.
     *
     * @return void
     */
    public void maybeMakeInitialFetchForCurrentAdapter() {
        // Each tab is fetched once until its key is removed from initialFetchesMade. Save
        // notifications remove keys so the next visit reloads the tab.
        if (!initialFetchesMade.contains(currentTab)) {
            // Clear the current adapter to remove all tiles before fetching
            currentAdapter.clear();

            currentAdapter.fetchNextPage();

            // Set the flag on the current tab so we do not send another fetch unless we force it
            initialFetchesMade.add(currentTab);

            // Reload the data
            currentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Create and return a ClientExtendedTileInfoV2 of type "No Saves"
     *
     * @param header          String header
     * @param msg             String message
     * @param isFriendPrivate Boolean isFriendPrivate
     * @return ClientExtendedTileInfoV2
     */
    protected ClientExtendedTileInfoV2 createNoSavesTile(String header, String msg, Boolean isFriendPrivate) {
        // Create a tileInfoV2 that will turn out our no saves tile
        ClientExtendedTileInfoV2 tile = new ClientExtendedTileInfoV2();
        // -25 is the tile type every adapter here accepts as its empty-state tile.
        tile.type = -25;
        tile.header = header;
        tile.message = msg;
        tile.currentTab = this.currentTab; /* the view holder needs to know what tab the tile is being added to */
        return tile;
    }

    /**
     * Take a list of SKAPI.ChainWithSavesDetails and convert them to TileInfoV2 to be added
     * to the tiles for the adapter.
     *
     * @param chainsWithSaves ArrayList<SKAPI.ChainWithSavesDetails>
     * @return ArrayList<TileInfoV2>
     */
    protected ArrayList<TileInfoV2> convertSavedChainTiles(ArrayList<SKAPI.ChainWithSavesDetails> chainsWithSaves) {
        ArrayList<TileInfoV2> tiles = new ArrayList<>();
        // Each chain becomes one tile carrying its saved offer count. An empty input gives an
        // empty list.
        for (SKAPI.ChainWithSavesDetails chain : chainsWithSaves) {
            TileInfoV2 tile = new TileInfoV2();
            tile.type = -26;
            tile.chainId = chain.chainId;
            tile.chainName = chain.chainName;
            tile.chainImageUrl = chain.logoImageUrl;
            tile.locationId = chain.locationId;
            tile.numLikes = chain.savedOfferCount;
            tiles.add(tile);
        }
        return tiles;
    }

    /**
     * Method that increments the total count on a specific savesTab(as specified by tabType) if
     * fetchedCounts is true.
     *
     * @param tab SavesTabAdapter.SavesTabType
     *            The SavesTabType of tab to increment the count for
     * @return void
     */
    protected void maybeIncrementTotalCount(SavesTabAdapter.SavesTabType tab) {
        // Increments only apply on top of counts fetched from the server. Before that, or while a
        // refetch is pending, the change is left to the next fetched total.
        if (fetchedCounts) {
            savesTabAdapter.incrementTotalCount(tab);
        }
    }

    /**
     * Method that decrements total count on a SavesTabType specified by tab if
     * fetchedCounts is true.
     *
     * @param tab SavesTabType
     *            The tab to decrement the count for
     * @return void
     */
    protected void maybeDecrementTotalCount(SavesTabAdapter.SavesTabType tab) {
        // Decrements follow the same rule as increments: they are ignored until fetched counts are
        // in place.
        if (fetchedCounts) {
            savesTabAdapter.decrementTotalCount(tab);
        }
    }

    /**
     * Fetch the count of saves and set them on the SavesTabAdapter.
     *
     * @return void
     */
    public void fetchSavesCounts() {
        // At most one counts request is in flight. Calls made while one is pending do nothing.
        if (savesCountsRequest == null) {
            // Counts are marked stale until the response arrives. Save notifications arriving
            // meanwhile leave the tab totals alone, so they are not changed twice once the fresh
            // totals are set.
            fetchedCounts = false;
            savesCountsRequest = new SKAPI.GetSavesCountsRequest();
            savesCountsRequest.targetUserId = targetUserId;

            Location location = locationNotifier.getLastLocation();
            if (location != null) {
                savesCountsRequest.latitude = location.getLatitude();
                savesCountsRequest.longitude = location.getLongitude();
            }

            // Counts are fetched with caching off, so a save made elsewhere is reflected right
            // away.
            apiManager.fetch(savesCountsRequest, this, true, Priority.StartingPriority.MEDIUM, CachePriority.NORMAL, CacheBehavior.DO_NOT_CACHE);
        }
    }

    /**
     * Update Saves Tab counts only if the screen is on top
     */
    public void refreshCountsIfTopScreen() {
        // The tabs view is rebound right away only when this screen is visible. Otherwise the
        // public flag asks the owner to refresh when Saves is shown again.
        if (appScreenWeakReference.get().isTopScreen()) {
            savesTabAdapter.getTabsView(savesTabs, null); // refresh saves tab counts
        } else {
            shouldRefreshTabCounts = true;
        }
    }

    protected void tryLoggingTabLoaded(String tab) {
        if (!initialResponsesReceived.contains(tab)) {
            AppScreen screen = appScreenWeakReference.get();
            // For the default tab, the first load frees the screen transition to be logged. Other
            // tabs instead close the UI event started in switchAdapters.
            if (defaultTab.equals(tab) && (screen != null)) {
                // Remove constraint so the onscreen transition record is logged
                screen.removeResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.DYNAMIC_CONTENT_SHOWN_CONSTRAINT);
            } else {
                eventLogger.detectedUIEventEnd(4, getElementForTab(tab));
            }
        }
    }

    /**
     * FeedRecyclerViewAdapterCallback Methods
     */
    // Handle the fetch request by creating and returning the request object
    @Override
    public IAPIObject getPageRequest(String nextPageMarker) {
        IAPIObject request;
        // Each tab pages by a previous page key except stores, which is asked for once with the
        // last known location, if there is one.
        switch (currentTab) {
            case "books":
                GetAllCollectionTilesRequest collectionsRquest = new GetAllCollectionTilesRequest();
                collectionsRquest.targetUserId = targetUserId;
                collectionsRquest.previousPageKey = nextPageMarker;
                request = collectionsRquest;
                break;

            case "deals":
                SKAPI.GetSavedDealsRequest savedDealsRequest = new SKAPI.GetSavedDealsRequest();
                savedDealsRequest.userId = targetUserId;
                savedDealsRequest.previousPageKey = nextPageMarker;
                request = savedDealsRequest;
                break;

            case "stores":
                SKAPI.GetSavedOfferCountPerChainRequest savedOfferCountPerChainRequest = new SKAPI.GetSavedOfferCountPerChainRequest();
                savedOfferCountPerChainRequest.targetUserId = targetUserId;
                if (locationNotifier.getLastLocation() != null) {
                    savedOfferCountPerChainRequest.latitude = locationNotifier.getLastLocation().getLatitude();
                    savedOfferCountPerChainRequest.longitude = locationNotifier.getLastLocation().getLongitude();
                }
                request = savedOfferCountPerChainRequest;
                break;

            case "likes":
                SKAPI.GetSavedItemsRequest itemRequest = new SKAPI.GetSavedItemsRequest();
                itemRequest.targetUserId = targetUserId;
                itemRequest.previousPageKey = nextPageMarker;
                request = itemRequest;
                break;

            // An unknown tab yields no request.
            default:
                request = null;
                break;
        }
        return request;
    }

    // Returns the tab whose page request this is, falling back to the current tab
    private String getTabForRequest(IAPIObject apiRequest) {
        if (apiRequest instanceof GetAllCollectionTilesRequest) {
            return "books";
        } else if (apiRequest instanceof SKAPI.GetSavedDealsRequest) {
            return "deals";
        } else if (apiRequest instanceof SKAPI.GetSavedOfferCountPerChainRequest) {
            return "stores";
        } else if (apiRequest instanceof SKAPI.GetSavedItemsRequest) {
            return "likes";
        }
        return currentTab;
    }

    // Handle the response and create and return the PageResponse object
    @Override
    public FeedRecyclerViewAdapter.PageResponse processResponse(IAPIObject apiRequest, DataResponse dataResponse) {
        FeedRecyclerViewAdapter.PageResponse pageResponse = new FeedRecyclerViewAdapter.PageResponse();

        // A failed or empty-bodied response asks the adapter to reload. The no-network alert is
        // shown only when this screen is on top.
        if (dataResponse.success && dataResponse.responseData != null) {
            // Create generic list of tiles
            ArrayList<TileInfoV2> tiles = new ArrayList<>();

            // Set response for processed result to indicate success
            pageResponse.status = FeedRecyclerViewAdapter.PageStatus.SUCCESS;

            tryLoggingTabLoaded(currentTab);

            // Add the response tiles to the tiles array and assign nextPageKey
            String responseTab = getTabForRequest(apiRequest);
            switch (responseTab) {
                case "books":
                    GetAllCollectionTilesResponse collectionsResponse = (GetAllCollectionTilesResponse) dataResponse.responseData;
                    if (collectionsResponse.allCollectionTiles != null && !collectionsResponse.allCollectionTiles.isEmpty()) {
                        // Pad every collection header tile except the very first one the adapter shows
                        boolean hasAddedVerticalPaddingToCollectionHeaderTile = false;
                        for (TileInfoV2 tile : collectionsResponse.allCollectionTiles) {
                            if (tile.type == 16) {
                                // A header tile is padded when an earlier header was seen either
                                // in this page or in a page the adapter already holds. Only the
                                // first header of the whole list stays flush. For example, headers
                                // at positions 0 and 5 of the first page give padding only to the
                                // second; on a later page, every header is padded.
                                if (hasAddedVerticalPaddingToCollectionHeaderTile || savedCollectionsAdapter.containsTileOfType(16)) {
                                    tile.verticalPadding = HEADER_TILE_TOP_PADDING;
                                }
                                // Set after the check, so the first header in this page is judged
                                // only by what the adapter has already seen.
                                hasAddedVerticalPaddingToCollectionHeaderTile = true;
                            }
                        }

                        tiles.addAll(collectionsResponse.allCollectionTiles);
                        pageResponse.pageKey = collectionsResponse.pageKey;
                    } else {
                        // A null previous page key means this was the first page. An empty later
                        // page just ends paging and adds no empty-state tile below the tiles
                        // already shown.
                        if (((GetAllCollectionTilesRequest) apiRequest).previousPageKey == null) { // Only want to add a no saves tile if no pages have been fetched yet
                            ClientExtendedTileInfoV2 noSavesTile = createNoSavesTile(collectionsResponse.emptyCellHeader, collectionsResponse.emptyCellMessage, collectionsResponse.friendProfilePrivate);
                            tiles.add(noSavesTile);
                        }
                    }
                    break;
                case "stores":
                    SKAPI.GetSavedOfferCountPerChainResponse savedOfferCountPerChainResponse = (SKAPI.GetSavedOfferCountPerChainResponse) dataResponse.responseData;
                    // The stores request carries no page key, so each response is the whole list.
                    // The empty-state tile is added whenever it is empty, and nextPageKey stays
                    // unset, so no further page is requested.
                    if (savedOfferCountPerChainResponse.chainsWithSaves != null && !savedOfferCountPerChainResponse.chainsWithSaves.isEmpty()) {
                        // set the input for saved chain tiles; no next page key is set for stores
                        ArrayList<TileInfoV2> chainTiles = convertSavedChainTiles(savedOfferCountPerChainResponse.chainsWithSaves);
                        tiles.addAll(chainTiles);
                    } else {
                        ClientExtendedTileInfoV2 noSavesTile = createNoSavesTile(savedOfferCountPerChainResponse.noSavesHeader, savedOfferCountPerChainResponse.noSavesMessage, savedOfferCountPerChainResponse.friendProfilePrivate);
                        tiles.add(noSavesTile);
                    }
                    break;
                case "deals":
                    SKAPI.GetSavedDealsResponse savedDealsResponse = (SKAPI.GetSavedDealsResponse) dataResponse.responseData;
                    if (savedDealsResponse.savedDealTiles != null && !savedDealsResponse.savedDealTiles.isEmpty()) {
                        tiles.addAll(savedDealsResponse.savedDealTiles);
                        pageResponse.pageKey = savedDealsResponse.pageKey;
                    } else {
                        // The empty-state tile is only added when the first page is empty, as with
                        // the books tab.
                        if (((SKAPI.GetSavedDealsRequest) apiRequest).previousPageKey == null) {
                            ClientExtendedTileInfoV2 noSavesTile = createNoSavesTile(savedDealsResponse.noSavesHeader, savedDealsResponse.noSavesMessage, savedDealsResponse.isPrivate);
                            tiles.add(noSavesTile);
                        }
                    }
                    break;
                case "likes":
                    SKAPI.GetSavedItemsResponse savedItemsResponse = (SKAPI.GetSavedItemsResponse) dataResponse.responseData;
                    if (savedItemsResponse.savedItemTiles != null && !savedItemsResponse.savedItemTiles.isEmpty()) {
                        tiles.addAll(savedItemsResponse.savedItemTiles);
                        pageResponse.pageKey = savedItemsResponse.pageKey;
                    } else {
                        // The empty-state tile is only added when the first page is empty, as with
                        // the books tab.
                        if (((SKAPI.GetSavedItemsRequest) apiRequest).previousPageKey == null) {
                            // Tile for no saves header
                            ClientExtendedTileInfoV2 noSavesTile = createNoSavesTile(savedItemsResponse.noSavesHeader, savedItemsResponse.noSavesMessage, savedItemsResponse.friendProfilePrivate);
                            tiles.add(noSavesTile);
                        }
                    }
                    break;
            }

            // Call the fetch save counts here
            fetchSavesCounts();

            pageResponse.tiles = tiles; // Set our TileInfoV2 list to pageResponse.tiles
        } else {
            // Set response to fail and reload
            pageResponse.status = FeedRecyclerViewAdapter.PageStatus.FAIL_RELOAD;
            if (appScreenWeakReference.get().isTopScreen()) {
                alertViewFactory.showCustomAlert(context.getString(R.string.common_alert_no_network));
            }
        }

        // Record that this tab has received its first response
        if (!initialResponsesReceived.contains(currentTab)) {
            initialResponsesReceived.add(currentTab);
        }

        return pageResponse;
    }

    // Nothing to do when a response is received; handling happens on completion.
    @Override
    public void receivedResponse(IAPIObject apiRequest, DataResponse dataResponse) {
    }

    /**
     * Once the SKAPI.GetSavesCountsRequest is completed, get and set the counts on SavesTabAdapter
     * and populate the tabs with them.
     *
     * @param apiRequest  IAPIObject
     * @param dataResponse DataResponse
     * @return void
     */
    @Override
    public void completedResponse(IAPIObject apiRequest, DataResponse dataResponse) {
        // Only the counts request is handled here. Page responses for the adapters arrive through
        // processResponse instead.
        if (apiRequest == savesCountsRequest) {
            if (dataResponse.success && dataResponse.responseData != null) {
                // Set fetchedCounts to true since we were successful
                fetchedCounts = true;

                // Update counts in SavesTabAdapter
                SKAPI.GetSavesCountsResponse savesCountsResponse = (SKAPI.GetSavesCountsResponse) dataResponse.responseData;
                savesTabAdapter.setTotalSavesCount(savesCountsResponse.numSavedOffers);
                savesTabAdapter.setTotalBooksCount(savesCountsResponse.numSavedBooks);
                savesTabAdapter.setTotalDealsCount(savesCountsResponse.numSavedDeals);
                savesTabAdapter.setTotalStoresCount(savesCountsResponse.numSavedStores);

                // Refresh - get the tab view and rebind it
                savesTabAdapter.getTabsView(savesTabs, null);
            }
            // Cleared on success and on failure, so the next fetchSavesCounts can start a new
            // request.
            savesCountsRequest = null;
        }
    }

    /**
     * ISavesTabListener Methods
     */

    @Override // ISavesTabListener implementation
    public void onSavedItemsTabClicked(View tabsView) {
        switchAdapters(savedItemsAdapter, "likes");
    }

    @Override // ISavesTabListener implementation
    public void onBooksTabClicked(View tabsView) {
        switchAdapters(savedCollectionsAdapter, "books");
    }

    @Override // ISavesTabListener implementation
    public void onDealsTabClicked(View tabsView) {
        switchAdapters(savedDealsAdapter, "deals");
    }

    @Override // ISavesTabListener implementation
    public void onStoresTabClicked(View tabsView) {
        switchAdapters(savedStoresAdapter, "stores");
    }


    /**
     * INotificationObserver Methods
     */

    /**
     * React to notification for save requests being received
     */
    @Override
    public void onNotification(String eventKey, HashMap<String, Object> params) {
        boolean itemSaveStateKey = false;
        switch (eventKey) {
            case "productSavedStateUpdated":
            case "storyCardSavedStateUpdated":
                // The param must be present and Boolean for these events. A missing value would
                // throw when unboxed.
                itemSaveStateKey = (Boolean) params.get("itemSaveStateKey");
                if (itemSaveStateKey) {
                    maybeIncrementTotalCount(SavesTabAdapter.SavesTabType.OFFERS_TAB);
                } else {
                    maybeDecrementTotalCount(SavesTabAdapter.SavesTabType.OFFERS_TAB);
                }
                refreshCountsIfTopScreen();
                break;
            case "storiesSaveDoneEvent":
                // Use the cached story's saved state to increment or decrement the count
                String updateStoryKey = (String) params.get("updateStoryKey");
                // The story must already be in the stories cache for this key; its saved state
                // there decides the direction of the count change.
                StoryProxy updatedStory = storiesDataSource.getStoryProxyFromCache(updateStoryKey);
                if(updatedStory.isSaved()) {
                    maybeIncrementTotalCount(SavesTabAdapter.SavesTabType.BOOKS_TAB);
                } else {
                    maybeDecrementTotalCount(SavesTabAdapter.SavesTabType.BOOKS_TAB);
                }
                refreshCountsIfTopScreen();
                break;
            case "storiesSavedStateUpdated":
                itemSaveStateKey = (Boolean) params.get("itemSaveStateKey");
                if (itemSaveStateKey) {
                    maybeIncrementTotalCount(SavesTabAdapter.SavesTabType.BOOKS_TAB);
                } else {
                    maybeDecrementTotalCount(SavesTabAdapter.SavesTabType.BOOKS_TAB);
                }
                refreshCountsIfTopScreen();
                break;
            case "DEAL_SAVE_STATE_UPDATED":
                itemSaveStateKey = (Boolean) params.get("itemSaveStateKey");
                if (itemSaveStateKey) {
                    maybeIncrementTotalCount(SavesTabAdapter.SavesTabType.DEALS_TAB);
                } else {
                    maybeDecrementTotalCount(SavesTabAdapter.SavesTabType.DEALS_TAB);
                }
                refreshCountsIfTopScreen();
                break;
            case "storiesSaveRequestCompleted":
                // While the screen is hidden, the books tab is marked unfetched, so its next
                // display clears it and loads again. While the screen is on top, the loaded list
                // is kept.
                if (!appScreenWeakReference.get().isTopScreen()) {
                    initialFetchesMade.remove("books");
                }
                break;
            case "dealSaveRequestCompleted":
                if (!appScreenWeakReference.get().isTopScreen()) {
                    initialFetchesMade.remove("deals");
                }
                break;
            case "productSaveRequestCompleted":
            case "storyCardSaveRequestCompleted":
                // Product and story card saves can change both the likes and books lists, so both
                // are refetched on next display when the screen is hidden.
                if (!appScreenWeakReference.get().isTopScreen()) {
                    initialFetchesMade.remove("likes");
                    initialFetchesMade.remove("books");
                }
                // The stores list is always marked unfetched, whether or not the screen is on top.
                // Its per-chain counts depend on every product save, so it is rebuilt on its next
                // display.
                initialFetchesMade.remove("stores");
                // Tab totals are refetched after every completed product or story card save.
                fetchSavesCounts();
                break;
        }
    }
}
