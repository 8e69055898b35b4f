/*
 * Lists scan tiles for one location, chain or product family, loaded page by page through
 * ScansListAdapter, which calls back into getPageRequest and processResponse. On first show it
 * uses the last known location, or waits for a location fix before the first fetch. Later shows
 * refetch while shouldRefresh is set: init sets it, a successful server response clears it, and a
 * receipt upload or an offline scan event received while hidden sets it again. processResponse
 * builds tiles from server results, or from stored scans for the chain when offline scans are on
 * and the request failed with client error 2 or 7. It also tells the kicks bar controller when any
 * tile allows receipt scans. A scan success notification updates the matching tile and prepares
 * the kicks bar, which starts when this screen shows again after another screen was on top of it.
 */
package com.melmetro.app.products;

import android.location.Location;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.feed.DataFeedRecyclerViewAdapter;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.location.ILocationCallback;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.tileViewHolderConfigurators.ScanV3ViewHolderConfigurator;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.TileUtils;
import com.melmetro.app.view.SKRecyclerView.SKRecyclerView;
import com.melmetro.app.view.SKRecyclerView.ScanMissionItemDecoration;
import com.melmetro.app.view.recyclerView.SmoothScrollingLinearLayoutManager;
import com.melmetro.fetchers.DataResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.GetScansForLocationRequestV2;
import com.melmetro.app.fetchers.api.skapi.GetScansForLocationV2Response;
import com.melmetro.app.fetchers.api.skapi.ProductScanInfo;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class ScansForLocationScreenV2 extends AppScreen implements INotificationObserver,
                                                                   ILocationCallback,
                                                                   ScanV3ViewHolderConfigurator.IScanLaunchScreen,
    DataFeedRecyclerViewAdapter.IDataFeedRecyclerViewAdapterCallback {

    private ScansListAdapter adapter;

    private LocationNotifier locationNotifier;
    private NotificationCenter notificationCenter;
    private Location lastBestLocation;

    private SKRecyclerView scanRecyclerView;

    /**
     * Ensures the location lookup and first fetch are started once per screen instance.
     */
    private boolean initiatedFetch;

    private String locationId;
    private String chainId;
    private String chainName;
    /**
     * Set by init, by receipt uploads and by offline events that arrive while hidden; cleared only
     * by a successful server response.
     */
    private boolean shouldRefresh;
    private ScanKicksBarController scanKicksBarController;

    private CategoryJumperController categoryJumperController;
    /**
     * Index of the tile last launched into a scan, set through setLastGoToScanTileIndex; cleared
     * after each ScanSucceeded and on the next show.
     */
    private Integer lastGoToScanTileIndex;
    private String productFamilyId;
    private View progressBar;

    /**
     * Class of the screen that covered this one; a non-null value on the next show starts the
     * kicks bar and is then cleared.
     */
    Class<? extends AppScreen> poppedScreenClass;

    @Override
    public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
        locationNotifier = screenGlobals.locationNotifier;
        notificationCenter = screenGlobals.notificationCenter;
        locationId = params.get("location_id");
        chainId = params.get("chain_id");
        productFamilyId = params.get("product_family_id");
        chainName = params.get("chain_name");
        // Starts true so the first show always attempts a fetch, even if a later path skips
        // initiatedFetch.
        shouldRefresh = true;
    }

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.scans_for_location_screen_v2, container, false);
        scanRecyclerView = (SKRecyclerView) mainView.findViewById(R.id.scans_for_location_recycler_view);
        progressBar = mainView.findViewById(R.id.progress_bar);
        List<Integer> supportedTileTypes = Arrays.asList(23, 22, 24, 43, 1005, -1, -2);

        ScanMissionItemDecoration decoration = new ScanMissionItemDecoration(getContext());
        scanRecyclerView.addItemDecoration(decoration);
        adapter = new ScansListAdapter(screenGlobals, this, this, scanRecyclerView,
                decoration, supportedTileTypes, DataFeedRecyclerViewAdapter.DataFetcherType.Simple);
        scanRecyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new SmoothScrollingLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        scanRecyclerView.setLayoutManager(layoutManager);
        categoryJumperController = new CategoryJumperController(this, mainView, scanRecyclerView);
        // The controller gets the adapter so it can change the feed's item decoration rules.
        scanKicksBarController = new ScanKicksBarController(mainView, adapter);
        setScreenTitle();

        // These observers are removed together in onDestroy.
        notificationCenter.addObserver(this, "ScanSucceeded");
        notificationCenter.addObserver(this, "receiptScanUploadedEvent");
        // Offline scan events are observed only while the offline scans flag is on when the screen
        // is created.
        if (FeatureFlagHelper.isOfflineScansEnabled(screenGlobals.clientFlagsManager)) {
            notificationCenter.addObserver(this, "offlineScanReady");
            notificationCenter.addObserver(this, "offlineScanFailed");
            notificationCenter.addObserver(this, "offlineScanEnqueued");
        }
        return mainView;
    }

    @Override
    protected void onScreenDidShow() {
        if (!initiatedFetch) {
            lastBestLocation = locationNotifier.getLastLocation();
            if (lastBestLocation == null) {
                // With no known location the first fetch waits for onLocationReceived.
                locationNotifier.fetchLocation(this);
            } else {
                fetchScanTiles();
            }
            // Set even while waiting for a fix, so a later show does not start another location
            // lookup.
            initiatedFetch = true;
        } else if (shouldRefresh) {
            fetchScanTiles();
        }
        adapter.notifyDataSetChanged();
        // A non-null value means this show follows another screen being on top, for example
        // returning from a scan.
        if (poppedScreenClass != null) {
            scanKicksBarController.maybeStartBlueToast();
            lastGoToScanTileIndex = null;
            poppedScreenClass = null;
        }
    }

    @Override
    protected void onScreenDidHide() {
        if (!isTopScreen()) {
            // Records the class of whatever screen now covers this one; nothing is recorded when
            // this screen is still on top.
            poppedScreenClass = (Class<? extends AppScreen>) getBaseActivity().getTopScreen().getClass();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters from notifications and location updates so neither reaches this screen after
        // it is destroyed.
        notificationCenter.removeObserver(this);
        locationNotifier.cancelLocationFetch(this);
        adapter.destroy();
        super.onDestroy();
    }

    private void fetchScanTiles() {
        // A request needs one of the three ids, plus either a location id or a fix, because
        // getPageRequest falls back to coordinates only without a location id. With only chainId
        // and no fix nothing is fetched until onLocationReceived.
        if ((locationId != null || chainId != null || productFamilyId != null) && (locationId != null || lastBestLocation != null)) {
            adapter.fetchNextPage();
            // Clears receipt mode; processResponse or createAndSortScanTiles set it again when a
            // tile allows receipt scans.
            scanKicksBarController.setReceiptScanAvailableForAnyItem(false);
        }
    }

    private void setScreenTitle() {
        // A missing name becomes empty so the title format gets "" rather than the text "null".
        if (chainName == null) {
            chainName = "";
        }
        setAppScreenTitle(getString(R.string.scans_for_location_screen_title, chainName));
    }

    @Override
    public void onLocationReceived(Location location) {
        // Only the first fix is used; later fixes are ignored once lastBestLocation is set.
        if (lastBestLocation == null) {
            lastBestLocation = location;
            fetchScanTiles();
        }
    }

    @Override
    public void onLocationFailed(int locationStatus) {
    }

    @Override
    public Integer getLocationFailedClientLogEventType(int errorCode) {
        switch (errorCode) {
            case 1:
                return 290004;
            case 2:
                return 290005;
            case 3:
                return 290002;
            default:
                return 290003;
        }
    }

    @Override
    public Integer getLocationFailedErrorAlertMessageId(int errorCode) {
        switch (errorCode) {
            case 2:
                return R.string.common_alert_no_location_google_play_services;
            case 3:
                return R.string.common_alert_no_location_permission;
            default:
                return R.string.common_alert_no_location_refresh;
        }
    }

    @Override
    public void onPreFetch(DataFeedRecyclerViewAdapter feedRecyclerViewAdapter, IAPIObject recyclerViewAdapterRequest) {
    }

    @Override
    public IAPIObject getPageRequest(String pageKey) {
        GetScansForLocationRequestV2 getScansForLocationRequest = new GetScansForLocationRequestV2();
        getScansForLocationRequest.locationId = locationId;
        getScansForLocationRequest.chainId = chainId;
        getScansForLocationRequest.productFamilyId = productFamilyId;
        // Coordinates are sent only when no location id is known, letting the server pick the
        // location.
        if (locationId == null && lastBestLocation != null) {
            getScansForLocationRequest.latitude = lastBestLocation.getLatitude();
            getScansForLocationRequest.longitude = lastBestLocation.getLongitude();
        }
        return getScansForLocationRequest;
    }

    @Override
    public FeedRecyclerViewAdapter.PageResponse processResponse(IAPIObject recyclerViewAdapterResponse, DataResponse dataResponse) {
        // The spinner is hidden on every outcome, including failures.
        progressBar.setVisibility(View.GONE);
        FeedRecyclerViewAdapter.PageResponse pageResponse = new FeedRecyclerViewAdapter.PageResponse();
        pageResponse.status = FeedRecyclerViewAdapter.PageStatus.SUCCESS;
        if (dataResponse.success && dataResponse.responseData != null) {
            GetScansForLocationV2Response response = (GetScansForLocationV2Response) dataResponse.responseData;
            if (response.chainName != null) {
                chainName = response.chainName;
                setScreenTitle();
            }
            // An empty or missing tile list shows a no-content message that names the chain.
            if (response.scanTiles == null || response.scanTiles.isEmpty()) {
                pageResponse.status = FeedRecyclerViewAdapter.PageStatus.NO_CONTENT;
                pageResponse.noContentMessage = getString(R.string.scans_for_location_screen_no_content_message, chainName);
            } else {
                pageResponse.status = FeedRecyclerViewAdapter.PageStatus.SUCCESS_CLEAR;
                pageResponse.tiles = response.scanTiles;
                // One receipt-enabled tile is enough to switch the kicks bar into receipt mode, so
                // the loop stops at the first.
                for (TileInfoV2 tile : response.scanTiles) {
                    if (ScanV3ViewHolderConfigurator.isReceiptScanEnabled(tile)) {
                        scanKicksBarController.setReceiptScanAvailableForAnyItem(true);
                        break;
                    }
                }
            }
            // The server's location id replaces the current one and is copied into the screen
            // params under "location_id".
            locationId = response.locationId;
            Map<String, String> newParams = getParams();
            newParams.put("location_id", locationId);
            setParams(newParams);
            // Posted so the scroll runs after the adapter has taken the new tiles.
            scanRecyclerView.post(new Runnable() {
                public void run() {
                    maybeScrollToProductFamilySection();
                }
            });
            // The offline fallback below leaves this set, so a later show tries the server again.
            shouldRefresh = false;
        } else if (FeatureFlagHelper.isOfflineScansEnabled(screenGlobals.clientFlagsManager) &&
                dataResponse.clientError != null &&
                (dataResponse.clientError.code == 2 ||
                        dataResponse.clientError.code == 7) &&
                !screenGlobals.scanDataSource.getScanInfosForChain(chainId).isEmpty()) {
            // Fall back to locally stored scans for this chain
            if (screenGlobals.chainDataSource.getChainInfo(chainId) != null && (chainName == null || chainName.isEmpty())) {
                // The stored chain name is used only when no name is known yet.
                chainName = screenGlobals.chainDataSource.getChainInfo(chainId).chainName;
                setScreenTitle();
            }
            pageResponse.status = FeedRecyclerViewAdapter.PageStatus.SUCCESS_CLEAR;
            pageResponse.tiles = createAndSortScanTiles(screenGlobals.scanDataSource.getScanInfosForChain(chainId));
            scanRecyclerView.post(new Runnable() {
                public void run() {
                    maybeScrollToProductFamilySection();
                }
            });
        } else {
            // Any other failure, including an offline error with no stored scans for the chain,
            // asks the feed for a reload state.
            pageResponse.status = FeedRecyclerViewAdapter.PageStatus.FAIL_RELOAD;
        }
        return pageResponse;
    }

    /**
     * Groups scans by category, each group headed by a type 22 tile titled with the category name.
     * Groups are ordered by category name in natural string order. For example, Snacks(5),
     * Drinks(10) and Snacks(20) give [Drinks header, Drinks(10), Snacks header, Snacks(20),
     * Snacks(5)].
     */
    private ArrayList<TileInfoV2> createAndSortScanTiles(ArrayList<ProductScanInfo> productScansForChain) {
        ArrayList<TileInfoV2> allTiles = new ArrayList<>();
        HashMap<String, ArrayList<TileInfoV2>> tilesMapPerCategory = new HashMap<>();
        for (ProductScanInfo info : productScansForChain) {
            if (!tilesMapPerCategory.containsKey(info.productCategory)) {
                ArrayList<TileInfoV2> tileInfos = new ArrayList<>();
                TileInfoV2 categoryTile = new TileInfoV2();
                categoryTile.type = 22;
                categoryTile.title = info.productCategory;
                categoryTile.productHierarchyId = info.displayProductHierarchyId;
                tileInfos.add(categoryTile);
                tileInfos.add(ScanV3ViewHolderConfigurator.createTileInfoFromScanInfo(info, chainId));
                tilesMapPerCategory.put(info.productCategory, tileInfos);
            } else {
                tilesMapPerCategory.get(info.productCategory).add(ScanV3ViewHolderConfigurator.createTileInfoFromScanInfo(info, chainId));
            }
        }
        ArrayList<String> categories = new ArrayList<>(tilesMapPerCategory.keySet());
        Collections.sort(categories);
        for (String category: categories) {
            // Sort the scan tiles after the category header by kicks, highest first
            List<TileInfoV2> categoryTiles = tilesMapPerCategory.get(category).subList(1, tilesMapPerCategory.get(category).size());
            Collections.sort(categoryTiles, new TileUtils.TileInfoV2ScanKicksComparator());
            Collections.reverse(categoryTiles);
            for (TileInfoV2 item : categoryTiles) {
                // Receipt mode is flagged here as well, since stored scans bypass the server
                // response check.
                if (ScanV3ViewHolderConfigurator.isReceiptScanEnabled(item)) {
                    scanKicksBarController.setReceiptScanAvailableForAnyItem(true);
                    break;
                }
            }
            allTiles.addAll(tilesMapPerCategory.get(category));
        }
        return allTiles;
    }

    public void maybeScrollToProductFamilySection() {
        int position = adapter.getPositionOfProductFamily(productFamilyId);
        // A position of 0 is skipped because the list already starts there.
        if (position > 0) {
            categoryJumperController.scrollToPosition(position);
        }
    }

    @Override
    public void onNotification(String type, HashMap<String, Object> args) {
        if (type.equals("ScanSucceeded")) {
            String locId = (String) args.get("locId");
            TileInfoV2 oldTileItem = null;
            // The old tile is read before updateTile, so the logged kick amount is the value shown
            // when the scan was launched.
            if (lastGoToScanTileIndex != null) {
                oldTileItem = adapter.getFeedTile(lastGoToScanTileIndex);
            }
            // Prepares the toast only for scans at this location; a null locationId matches no
            // scan.
            if (this.locationId != null && this.locationId.equals(locId)) {
                scanKicksBarController.prepareBlueToast(args);
            }
            TileInfoV2 tileInfo = (TileInfoV2) args.get("scanTileInfo");
            adapter.updateTile(tileInfo);
            // The event is logged only when the scanned product family matches the tile the user
            // launched from.
            if (oldTileItem != null &&
                    tileInfo.productFamilyId.equals(oldTileItem.productFamilyId)) {
                SKAPI.ClientLogRecord record = new SKAPI.ClientLogRecord();
                record.action = 46;
                record.productFamilyId = oldTileItem.productFamilyId;
                record.productHierarchyId = adapter.getTileInfo(lastGoToScanTileIndex).productHierarchyId;
                record.scanMissionId = oldTileItem.scanMissionId;
                record.numKicks = oldTileItem.kickAmount;
                eventLogger.detectedEvent(record);
            }
            lastGoToScanTileIndex = null;
        } else if (type.equals("receiptScanUploadedEvent")) {
            shouldRefresh = true;
        } else if (type.equals("offlineScanReady") ||
                type.equals("offlineScanFailed") ||
                type.equals("offlineScanEnqueued")){
            // A visible screen refetches at once; a hidden one defers the refetch to its next
            // show.
            if (isTopScreen()) {
                fetchScanTiles();
            } else {
                shouldRefresh = true;
            }
        }
    }

    @Override
    public void setLastGoToScanTileIndex(int index) {
        lastGoToScanTileIndex = index;
    }
}
