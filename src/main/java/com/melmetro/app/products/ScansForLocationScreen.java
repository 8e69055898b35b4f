/*
 * Shows a scrollable list of product scan tiles for one chain, fetched either by a known location
 * id or, when there is none, by a bucketed position from the device's current location. init reads
 * ids and dependencies from the screen params and must run before createScreen, which builds the
 * list adapter, its helpers and the notification subscriptions; onScreenDidShow then obtains a
 * location and starts the first fetch through refreshScans. The adapter calls createRequest and
 * handleResponse, which turn the server reply into a page of tiles, or for error codes 2 and 7 use
 * the locally queued offline scans grouped by category. Notifications and returning from another
 * screen set needsRefresh or fetch again, and for the scan-limited chain a separate panel shows
 * the remaining scan allowance.
 */
package com.melmetro.app.products;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.melmetro.app.R;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.application.AppConfig;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.database.chainInfo.ChainInfoManager;
import com.melmetro.app.feed.DataFeedRecyclerViewAdapter;
import com.melmetro.app.feed.FeedAdapter;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.skapi.GetScansForLocationRequestV2;
import com.melmetro.app.fetchers.api.skapi.GetScansForLocationV2Response;
import com.melmetro.app.fetchers.api.skapi.ProductScanInfo;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.tileViewHolderConfigurators.ScanBarcodeTileConfigurator;
import com.melmetro.app.ui.receipts.utils.UnlockReceiptManager;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.StringUtils;
import com.melmetro.app.util.TileUtils;
import com.melmetro.app.view.recyclerView.SKRecyclerView;
import com.melmetro.app.view.recyclerView.SmoothScrollingLinearLayoutManager;
import com.melmetro.sdk.presence.LocationUpdateListener;
import com.melmetro.utilities.GeoUtilities;

import analytics.EventData;
import app.analytics.AnalyticsTracker;
import app.feed.decoration.SpacingItemDecoration;
import app.sdk.SdkHolder;
import network.ApiResponse2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This screen shows only the scans for a specific chain at a specific location
 */
public class ScansForLocationScreen extends AppScreen implements
        INotificationObserver,
        ScanBarcodeTileConfigurator.TilePositionListener,
        DataFeedRecyclerViewAdapter.FetchListener,
        FeedAdapter.DecorationRule {

    /**
     * Radius in meters passed to GeoUtilities.getBucketCenter when the request carries coordinates
     * instead of a location id.
     */
    private static final double btsTargetRadiusInMeters = 402.336;

    /**
     * Chain id that gets the scan-limit panel, its own title string and cleared kick amounts on
     * type 65 tiles while the config flag limitBbyScans is on.
     */
    private static final String SCAN_LIMITED_CHAIN_ID = "40560331";

    /**
     * Starts from the "location_id" param and may be null; handleResponse replaces it with the id
     * the server returned and writes it back into the params, so later requests send that id
     * rather than coordinates.
     */
    public String locationId;
    public String chainId;
    public String productFamilyId;
    public String chainName;

    /**
     * Set by onScreenWillHide when another screen covers this one; a non-null value tells
     * onScreenDidShow the user is coming back, and it is cleared there.
     */
    public Class<? extends AppScreen> previousScreenClass;

    public DeepLinkRouter deepLinkRouter;
    public NotificationCenter notificationCenter;
    public AppPreferences preferences;
    public UnlockReceiptManager unlockReceiptManager;

    // View references
    public SKRecyclerView recyclerView;
    public View progressBar;
    public ConstraintLayout scanLimitView;

    // Helper classes
    public ScansListAdapter scanAdapter;
    public KicksProgressController kicksProgressController;
    public CategoryJumper categoryJumper;

    // State tracking fields
    public boolean needsRefresh;
    /**
     * Guards the one-time location lookup in onScreenDidShow; it is set even when no SDK client
     * exists, so a later show does not retry the lookup.
     */
    public boolean locationRequested;
    /**
     * Adapter position of the tile last reported by onTileSelected; read when a scan succeeds to
     * attribute the analytics event, then reset to null.
     */
    public Integer selectedIndex;
    /**
     * Set from the SDK in onScreenDidShow or by locationListener; createRequest buckets it into
     * coordinates only when no location id is known.
     */
    public Location currentLocation;

    public final LocationUpdateListener locationListener = new LocationUpdateListener() {
        @Override
        public void onLocationUpdated(final Location location) {
            // Once a location is held, later fixes are ignored, so only the first non-null fix
            // triggers a refresh.
            if (location != null && currentLocation == null) {
                currentLocation = location;
                refreshScans();
            }
        }
    };

    @Override
    public void onTileSelected(int position) {
        selectedIndex = position;
    }

    @Override
    public View createScreen(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.scans_for_location_screen_v2, container, false);
        recyclerView = (SKRecyclerView) mainView.findViewById(R.id.scans_for_location_recycler_view);
        progressBar = mainView.findViewById(R.id.progress_bar);
        scanLimitView = (ConstraintLayout) mainView.findViewById(R.id.bby_scan_limit_view);
        // Reads chainId and preferences, so init must have run before createScreen.
        updateScanLimitView();

        // Setup recycler view
        List<Integer> feedAdapterTileTypes = Arrays.asList(23, 22, 65, 24, 43, 4006, 1005, -1, -2, -64);
        // The tile type list includes -64, the type handleResponse gives the tile it inserts when
        // a receipt unlock is available.
        scanAdapter =
                new ScansListAdapter(
                        screenGlobals,
                        this,
                        this,
                        recyclerView,
                        feedAdapterTileTypes,
                        DataFeedRecyclerViewAdapter.DataFetcherType.Simple);
        // Spacing rules for the list come from this screen's onTilesUpdated.
        scanAdapter.setDecorationRule(this);
        recyclerView.setAdapter(scanAdapter);
        final LinearLayoutManager layoutManager = new SmoothScrollingLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The helpers are built after the adapter exists, since KicksProgressController takes the
        // adapter.
        categoryJumper = new CategoryJumper(this, deepLinkRouter, mainView, recyclerView);
        kicksProgressController = new KicksProgressController(mainView, scanAdapter);
        updateTitle();

        // Each subscribed name is handled in onNotification, and onDestroy removes this observer.
        notificationCenter.addSyncObserver(this, "ScanBCSucceeded");
        notificationCenter.addSyncObserver(this, "EventVideoBonusKicksCompleted");
        notificationCenter.addSyncObserver(this, "EventReceiptScanUploaded");
        notificationCenter.addSyncObserver(this, "offlineScanBarcodeReady");
        notificationCenter.addSyncObserver(this, "offlineScanFailed");
        notificationCenter.addSyncObserver(this, "offlineScanBarcodeEnqueued");
        notificationCenter.addSyncObserver(this, "EventUpdateUI2DIRAndVideoFeature");
        return mainView;
    }

    @Override
    public void init(ScreenGlobals appDependencies, Map<String, String> params) {
        notificationCenter = appDependencies.notificationCenter;
        deepLinkRouter = appDependencies.urlHandler.createRouter();
        preferences = appDependencies.preferences;
        unlockReceiptManager = appDependencies.unlockReceiptManager;
        locationId = params.get("location_id");
        chainId = params.get("chain_id");
        productFamilyId = params.get("product_family_id");
        chainName = params.get("chain_name");

        // Stays true until a successful online response arrives, so each later show fetches again
        // until then.
        needsRefresh = true;
    }

    @Override
    public IAPIObject createRequest(String fetchToken) {
        GetScansForLocationRequestV2 request = new GetScansForLocationRequestV2();
        request.locationId = locationId;
        request.chainId = chainId;
        request.productFamilyId = productFamilyId;
        // Coordinates are sent only when no location id is known and a fix exists. With a location
        // id of "123" they are never set, even with a fix. With both missing, the request carries
        // just the chain and product family ids.
        if (locationId == null && null != currentLocation) {
            // Uses the centre of the bucket that contains the fix rather than the exact position;
            // index 0 is taken as latitude and index 1 as longitude.
            double[] centerLocation = GeoUtilities.getBucketCenter(
                    currentLocation.getLatitude(), currentLocation.getLongitude(), btsTargetRadiusInMeters);
            request.latitude = centerLocation[0];
            request.longitude = centerLocation[1];
        }
        return request;
    }

    @Override
    public FeedRecyclerViewAdapter.PageResponse handleResponse(IAPIObject request, ApiResponse2 response) {
        progressBar.setVisibility(View.GONE);
        FeedRecyclerViewAdapter.PageResponse pageResponse = new FeedRecyclerViewAdapter.PageResponse();
        // Every branch below overwrites this status, so SUCCESS is never returned as is.
        pageResponse.status = FeedRecyclerViewAdapter.PageStatus.SUCCESS;

        // Adapter binding and category state are reset before the reply is read, so a failed or
        // empty reply does not keep the previous page's categorization.
        scanAdapter.unbindTiles();
        scanAdapter.setCategorized(false);
        categoryJumper.setCountVisible(false);

        if (response.success && response.data != null) {
            GetScansForLocationV2Response scanLocationResponse = (GetScansForLocationV2Response) response.data;

            if (scanLocationResponse.chainName != null) {
                chainName = scanLocationResponse.chainName;
                updateTitle();
            }
            if (scanLocationResponse.scanTiles != null && !scanLocationResponse.scanTiles.isEmpty()) {
                pageResponse.status = FeedRecyclerViewAdapter.PageStatus.SUCCESS_CLEAR;
                pageResponse.tiles = scanLocationResponse.scanTiles;

                // When a receipt unlock is available, the first returned tile is dropped and a
                // bare tile of type -64 takes position 0; onTilesUpdated gives that type a spacing
                // of 8.
                if (unlockReceiptManager.isUnlockAvailable()) {
                    pageResponse.tiles.remove(0);
                    TileInfoV2 dummyTile = new TileInfoV2();
                    dummyTile.type = -64;
                    pageResponse.tiles.add(0, dummyTile);
                }

                // For the scan-limited chain under the config flag, kick amounts on type 65 tiles
                // are cleared to null while other tiles keep theirs.
                if (SCAN_LIMITED_CHAIN_ID.equals(chainId) && AppConfig.getConfig().limitBbyScans) {
                    for (TileInfoV2 tile : scanLocationResponse.scanTiles) {
                        tile.kickAmount = tile.type.intValue() == 65 ? null : tile.kickAmount;
                    }
                }

                // Categorization needs the feature flag and more than 30 tiles, as counted by
                // TileUtils with the adapter's header types; 31 counted tiles switch it on,
                // exactly 30 do not.
                final boolean isCategorized = FeatureFlagHelper.isWidgetOnScanOffersEnabled()
                        && TileUtils.countVisibleTiles(scanLocationResponse.scanTiles, scanAdapter.getHeaderTileTypes()) > 30;
                scanAdapter.setCategorized(isCategorized);
                categoryJumper.setCountVisible(isCategorized);

                // Only the first tile with pending receipt kicks matters here; refreshScans set
                // availability to false before the fetch.
                for (TileInfoV2 tile : scanLocationResponse.scanTiles) {
                    if (TileUtils.hasPendingReceiptKicks(tile)) {
                        kicksProgressController.setAvailability(true);
                        break;
                    }
                }
            } else {
                pageResponse.status = FeedRecyclerViewAdapter.PageStatus.NO_CONTENT;
                pageResponse.noContentMessage = getString(R.string.scans_for_location_screen_no_content_message, chainName);
            }
            // Also runs for an empty reply, so the id stored in the params follows the server's
            // last successful answer.
            locationId = scanLocationResponse.locationId;
            Map<String, String> params = getParams();
            params.put("location_id", locationId);
            setParams(params);
            screenGlobals.productCategoryMap.assignCategories(scanLocationResponse.scanTiles);
            TileUtils.pruneExpiredForSource(response.source, scanLocationResponse.scanTiles);

            // Posted rather than called directly, so the scroll runs on a later UI-thread pass
            // after this method has returned the page.
            recyclerView.post(this::scrollToProductFamily);
            // Only this online success clears the flag; the offline fallback leaves it set so the
            // next show fetches again.
            needsRefresh = false;
        } else if ((response.errorCode == 2 || response.errorCode == 7)
                && !screenGlobals.offlineScanManager.getScanInfosForChain(chainId).isEmpty()) {
            // For error codes 2 or 7 with queued offline scans for this chain, those scans are
            // shown instead; the chain title is taken from ChainInfoManager only when no name is
            // known yet.
            if (null != ChainInfoManager.INSTANCE.getChainInfo(chainId)
                    && StringUtils.isNullOrEmpty(chainName)) {
                chainName = ChainInfoManager.INSTANCE.getChainInfo(chainId).getChainTitle();
                updateTitle();
            }
            pageResponse.status = FeedRecyclerViewAdapter.PageStatus.SUCCESS_CLEAR;
            pageResponse.tiles = groupScanTiles(screenGlobals.offlineScanManager.getScanInfosForChain(chainId));

            recyclerView.post(this::scrollToProductFamily);
        } else {
            pageResponse.status = FeedRecyclerViewAdapter.PageStatus.FAIL_RELOAD;
        }
        return pageResponse;
    }

    /**
     * Builds one block per productCategory: a type 22 header carrying the category name and
     * display hierarchy id, then that category's scan tiles. Blocks follow ascending category-name
     * order, and inside a block the scans are sorted with TileInfoV2ScanKicksComparator and then
     * reversed, giving its descending order. Example: scans in "Toys", "Audio", "Toys" yield the
     * Audio header and its scan, then the Toys header and its two scans.
     */
    public final List<TileInfoV2> groupScanTiles(final List<ProductScanInfo> productScans) {
        final List<TileInfoV2> groupedTiles = new ArrayList<>();
        final HashMap<String, List<TileInfoV2>> groupTileMap = new HashMap<>();
        for (final ProductScanInfo scan : productScans) {
            if (!groupTileMap.containsKey(scan.productCategory)) {
                final List<TileInfoV2> prodScanTileList = new ArrayList<>();
                // Add the banner tile first
                final TileInfoV2 headerTile = new TileInfoV2();
                headerTile.type = 22;
                headerTile.title = scan.productCategory;
                headerTile.productHierarchyId = scan.displayProductHierarchyId;
                prodScanTileList.add(headerTile);
                // Then add the scan tile itself
                prodScanTileList.add(TileUtils.tileFromScanInfoForChain(scan, chainId));
                groupTileMap.put(scan.productCategory, prodScanTileList);
            } else {
                groupTileMap.get(scan.productCategory).add(TileUtils.tileFromScanInfoForChain(scan, chainId));
            }
        }

        final ArrayList<String> categoryNames = new ArrayList<>(groupTileMap.keySet());
        Collections.sort(categoryNames);

        for (final String categoryName : categoryNames) {
            // subList skips the header at index 0 and is a view of the stored list, so sorting and
            // reversing it reorders the scans in place behind the header.
            final List<TileInfoV2> newGroupedTiles = groupTileMap.get(categoryName).subList(1,
                    groupTileMap.get(categoryName).size());
            Collections.sort(newGroupedTiles, new TileUtils.TileInfoV2ScanKicksComparator());
            Collections.reverse(newGroupedTiles);

            // Switches on the kicks progress display if any offline scan has pending receipt
            // kicks.
            for (final TileInfoV2 scanTile : newGroupedTiles) {
                if (TileUtils.hasPendingReceiptKicks(scanTile)) {
                    kicksProgressController.setAvailability(true);
                    break;
                }
            }

            groupedTiles.addAll(groupTileMap.get(categoryName));
        }
        return groupedTiles;
    }

    @Override
    public void onScreenWillHide() {
        BaseActivity activity = getBaseActivity();
        // Records the top screen only when another screen has taken over, not while this one stays
        // active.
        if (!isActiveScreen() && null != activity && null != activity.getTopScreen()) {
            previousScreenClass = (Class<? extends AppScreen>) activity.getTopScreen().getClass();
        }
    }

    @Override
    public void onScreenDidShow() {
        // record screen view analytics
        HashMap<String, Object> analyticsParams = new HashMap<>();
        analyticsParams.put("location_id", locationId);
        analyticsParams.put("chain_id", chainId);
        analyticsParams.put("chain_name", chainName);
        AnalyticsTracker.INSTANCE.logScreenViewWithProps("Store Scans", analyticsParams);

        // The first show reads the SDK's current location and fetches at once if there is one;
        // otherwise it registers locationListener to fetch on the first fix. Later shows fetch
        // only when needsRefresh is set.
        if (!locationRequested) {
            if (SdkHolder.getClient() != null) {
                currentLocation = SdkHolder.getClient().getLocationManager().getCurrentLocation();
            }

            if (currentLocation == null) {
                if (SdkHolder.getClient() != null) {
                    SdkHolder.getClient().getLocationManager().initiateLocationUpdate(locationListener);
                }
            } else {
                refreshScans();
            }

            locationRequested = true;
        } else if (needsRefresh) {
            refreshScans();
        }

        updateScanLimitView();
        // Rebinds all items on every show, so tile state changed while another screen was on top
        // is redrawn.
        scanAdapter.notifyDataSetChanged();
        // On return from another screen, the kicks animation starts only for chains other than the
        // scan-limited one while the config flag is on, and any selection made before leaving is
        // dropped.
        if (null != previousScreenClass) {
            if (!SCAN_LIMITED_CHAIN_ID.equals(chainId) && AppConfig.getConfig().limitBbyScans) {
                kicksProgressController.startAnimation();
            }

            selectedIndex = null;
            previousScreenClass = null;
        }
    }

    @Override
    public void onNotification(String notificationName,
                               HashMap<String, Object> eventData) {
        switch (notificationName) {
            case "ScanBCSucceeded":
                final String eventLocId = (String) eventData.get("locId");
                // Read before the adapter is updated below, so it refers to the tile the user
                // picked before scanning.
                final TileInfoV2 selectedTile = null != selectedIndex
                    ? scanAdapter.getFeedTile(selectedIndex)
                    : null;

                // Progress is updated only when the event's "locId" matches this screen's
                // non-empty location id.
                if (!StringUtils.isNullOrEmpty(locationId)
                        && locationId.equals(eventLocId)
                        && !SCAN_LIMITED_CHAIN_ID.equals(chainId)
                        && AppConfig.getConfig().limitBbyScans) {
                    kicksProgressController.updateFromEventArgs(eventData);
                }

                TileInfoV2 scanTile = (TileInfoV2) eventData.get("scanTileInfo");

                // The tile update is applied only when the list reports a first visible item, that
                // is, when something is laid out.
                final int feedPosition = recyclerView.findFirstVisibleItemPosition();
                if (feedPosition >= 0) {
                    scanAdapter.updateTile(scanTile);
                }

                // Set in every case so the next show fetches fresh data.
                needsRefresh = true;

                // Report the scan completion for the previously selected tile
                if (selectedTile != null
                        && scanTile.productFamilyId.equals(selectedTile.productFamilyId)) {
                    // Analytics action 46 is logged only when the scanned tile's product family
                    // matches the selected tile; a missing hierarchy or category id falls back to
                    // "TaxonomyNodeIdOther".
                    EventData analyticsData = new EventData();
                    analyticsData.setAction(46);
                    analyticsData.setProductFamilyId(selectedTile.productFamilyId);
                    if (null != scanAdapter.getTileInfo(selectedIndex)) {
                        analyticsData.setProductHierarchyId(
                                scanAdapter.getTileInfo(selectedIndex).productHierarchyId);
                    } else {
                        analyticsData.setProductHierarchyId("TaxonomyNodeIdOther");
                    }
                    analyticsData.setScanMissionId(selectedTile.scanMissionId);
                    analyticsData.setNumKicks(selectedTile.kickAmount);
                    if (null != selectedTile.displayTaxonomyNodeId) {
                      analyticsData.setCategoryId(selectedTile.displayTaxonomyNodeId);
                    } else {
                      analyticsData.setCategoryId("TaxonomyNodeIdOther");
                    }
                    getEventLogger().logEvent(analyticsData);
                }
                selectedIndex = null;
                break;
            case "EventVideoBonusKicksCompleted":
            case "EventReceiptScanUploaded":
            case "EventUpdateUI2DIRAndVideoFeature":
                needsRefresh = true;
                break;
            case "offlineScanBarcodeReady":
            case "offlineScanFailed":
            case "offlineScanBarcodeEnqueued":
                // Offline scan changes trigger a fetch at once while this screen is on top;
                // otherwise the fetch waits for the next show.
                if (isActiveScreen()) {
                    refreshScans();
                } else {
                    needsRefresh = true;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Removes the subscriptions made in createScreen and any pending location request from
        // onScreenDidShow before the adapter is released.
        notificationCenter.removeObserver(this);
        if (null != SdkHolder.getClient()) {
            SdkHolder.getClient().getLocationManager().cancelLocationUpdate(locationListener);
        }
        scanAdapter.unbindTiles();
        scanAdapter.unregisterObservers();
        super.onDestroy();
    }

    public final void refreshScans() {
        // Needs at least one of the three ids, and also either a location id or a fix so
        // createRequest can name a place. Example: chainId set, locationId null and no fix means
        // no fetch, and the location listener refreshes later.
        if (locationId != null || chainId != null || productFamilyId != null ) {
            if (locationId != null || currentLocation != null) {
                scanAdapter.fetchNextPage();
                // Reset before each fetch so handleResponse or groupScanTiles can switch it back
                // on.
                kicksProgressController.setAvailability(false);
            }
        }
    }

    public void scrollToProductFamily() {
        final int position = scanAdapter.getPositionOfProductFamily(productFamilyId);
        // A negative position means the product family is not in the list, and position 0 is
        // already the top, so only later positions scroll.
        if(position > 0) {
            categoryJumper.scrollToCategory(position);
        }
    }

    public final void updateTitle() {
        // A missing chain name becomes an empty string so the formatted title never shows null.
        // The offline branch still treats an empty name as missing and may replace it later.
        if (null == chainName) {
            chainName = "";
        }

        if(SCAN_LIMITED_CHAIN_ID.equals(chainId)) {
            setAppScreenTitle(getString(R.string.scans_for_location_screen_title_bby));
        } else {
            setAppScreenTitle(getString(R.string.scans_for_location_screen_title, chainName));
        }
    }

    /**
     * The panel is shown only for the scan-limited chain with the config flag on. A positive
     * stored limit shows the normal state with that number and a plural label; zero or less shows
     * the limit-reached state. Each state gets its own rider text from the config.
     */
    public final void updateScanLimitView() {
        if (AppConfig.getConfig().limitBbyScans && SCAN_LIMITED_CHAIN_ID.equals(chainId)) {
            scanLimitView.setVisibility(View.VISIBLE);

            if (preferences.getBestBuyScanLimit() > 0) {
                ((TextView)scanLimitView.findViewById(R.id.kick_amount)).setText(Integer.toString(preferences.getBestBuyScanLimit()));
                ((TextView)scanLimitView.findViewById(R.id.bby_last_section_text)).setText(
                        getQuantityString(R.plurals.bby_barcode_scan_limit_label, preferences.getBestBuyScanLimit(), preferences.getBestBuyScanLimit()));
                scanLimitView.findViewById(R.id.normal_state).setVisibility(View.VISIBLE);
                scanLimitView.findViewById(R.id.limit_reached_state).setVisibility(View.INVISIBLE);
                ((TextView)scanLimitView.findViewById(R.id.bby_scan_next_available_date_text)).setText(AppConfig.getConfig().bbyScanCountdownRiderText);
            } else {
                scanLimitView.findViewById(R.id.normal_state).setVisibility(View.INVISIBLE);
                scanLimitView.findViewById(R.id.limit_reached_state).setVisibility(View.VISIBLE);
                ((TextView)scanLimitView.findViewById(R.id.bby_scan_next_available_date_text)).setText(AppConfig.getConfig().bbyScanLimitReachedRiderText);
            }
        } else {
            scanLimitView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFetchRequested(DataFeedRecyclerViewAdapter adapter, IAPIObject request) {
        // Ignored
    }

    @Override
    public void onTilesUpdated(FeedAdapter adapter, ArrayList<TileInfoV2> tiles) {
        // Rules are cleared and rebuilt for the whole list on each update, so positions always
        // match the current tiles. Example: types 22, 23 and -64 give spacings 0, 1 and 8 at
        // positions 0, 1 and 2.
        SpacingItemDecoration decorator = adapter.getItemDecoration();

        decorator.clearRules();

        // Assign a spacing rule to every tile depending on its type
        for (int i = 0; i < tiles.size(); i++) {
            switch (tiles.get(i).type) {
                case 24:
                case 43:
                case 22:
                case 65:
                    decorator.addRule(new SpacingItemDecoration.DividerRule(i, 0));
                    break;
                case -64:
                    decorator.addRule(new SpacingItemDecoration.DividerRule(i, 8));
                    break;
                default:
                    decorator.addRule(new SpacingItemDecoration.DividerRule(i, 1));
                    break;
            }
        }
    }
}
