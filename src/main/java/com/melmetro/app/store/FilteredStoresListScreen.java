/*
 * Shows a paged feed of store tiles near the device's location, filtered to one of two store kinds
 * picked by the filter_type parameter. init reads the filter and shared services before
 * createScreen builds the views and the feed adapter. onScreenDidShow then either refreshes the
 * adapter or asks for a location, and the location listener saves the coordinates and triggers the
 * refresh. The adapter calls back into createRequest to build each page request and into
 * handleResponse to turn the result into tiles, so no request exists until a location has arrived.
 * Notifications from other screens refresh the feed at once when it is visible, or mark it stale,
 * and a one-time tooltip points at a qualifying tile once scrolling settles.
 */
package com.melmetro.app.store;

import android.Manifest;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.device.PermissionsRequestController;
import app.dialog.ShareTooltip;
import app.feed.decoration.AutoplayTarget;
import app.sdk.SdkHolder;
import analytics.EventData;
import network.ApiResponse2;

import com.melmetro.app.R;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.application.dialog.DialogsManager;
import com.melmetro.app.feed.DataFeedRecyclerViewAdapter;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.skapi.GetStoreListRequest;
import com.melmetro.app.fetchers.api.skapi.GetStoreListResponse;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.tileViewHolderConfigurators.NoContentViewHolderConfigurator;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.view.recyclerView.SKRecyclerView;
import com.melmetro.app.view.recyclerView.SmoothScrollingLinearLayoutManager;
import com.melmetro.sdk.presence.LocationUpdateListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class FilteredStoresListScreen extends AppScreen implements INotificationObserver, DataFeedRecyclerViewAdapter.FetchListener, AutoplayTarget {
    public FrameLayout rootLayout;
    public ShareTooltip toolTip;
    public NotificationCenter notificationCenter;
    public DialogsManager dialogManager;
    public DataFeedRecyclerViewAdapter feedAdapter;

    /**
     * Preferences from the screen globals; here they only record whether the tooltip has already
     * been dismissed once.
     */
    public AppPreferences sessionManager;

    public SKRecyclerView feedRecyclerView;

    public ProgressBar loadingSpinner;

    /**
     * Created in createScreen; requestLocation treats a null helper the same as a granted
     * permission.
     */
    public PermissionsRequestController locationPermissionHelper;

    /**
     * Search coordinates sent in each request; only meaningful once locationReady is true.
     */
    public double latitude;

    public double longitude;

    /**
     * Gate for createRequest: while false it returns null, so the adapter gets no request to send.
     */
    public boolean locationReady;

    // tooltip configuration
    public int topOffset = 50;
    /**
     * Both values are in dips; converted to pixels and summed, they set the threshold that decides
     * whether the tooltip gets its top arrow and a y margin of -30 instead of 10.
     */
    public int bottomOffset = 70;

    /**
     * Starts true so the first onScreenDidShow loads; every handled response clears it, and
     * hidden-screen notifications or a replaced adapter set it again.
     */
    public boolean needsRefresh = true;

    /**
     * 0 or 1 from parseFilterType; 1 selects the online title, onlineStoreTiles, request
     * targetType 2 and two extra click notifications, while 0 selects storeTiles and targetType 1.
     */
    public int filterType = 0;

    /**
     * Receives the result of requestLocation. A location saves the coordinates, opens the
     * createRequest gate and refreshes the feed; a null location leaves locationReady false and
     * hides both the spinner tile and the screen spinner so no loading indicator stays up.
     */
    public final LocationUpdateListener locationListener = new LocationUpdateListener() {
        @Override
        public void onLocationUpdated(Location location) {
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                locationReady = true;
                feedAdapter.refresh();
            } else {
                // no location available
                onLocationUnavailable();

                feedAdapter.removeSpinnerTile();
                loadingSpinner.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (FrameLayout) inflater.inflate(R.layout.filtered_stores_list_screen, container, false);
        loadingSpinner = rootLayout.findViewById(R.id.screen_loading_spinner);
        feedRecyclerView = rootLayout.findViewById(R.id.store_feed_recycler_view);
        locationPermissionHelper = new PermissionsRequestController(this, getEventLogger());
        // Binds the coarse-location permission to its view so refreshPermissionViews can update it
        // each time the screen shows.
        locationPermissionHelper.bindPermissionView(Manifest.permission.ACCESS_COARSE_LOCATION, rootLayout.findViewById(R.id.location_permission));

        loadingSpinner.setVisibility(View.VISIBLE);
        setupFeed();
        notificationCenter.addSyncObserver(this, "UserAccountIdChangedEvent");
        notificationCenter.addSyncObserver(this, "ScanBCSucceeded");
        notificationCenter.addSyncObserver(this, "WalkinControllerWalkinSucceededEvent");
        if (filterType == 1) {
            notificationCenter.addSyncObserver(this, "eventOnlineStoreClickSucceeded");
            notificationCenter.addSyncObserver(this, "eventOnlineOfferClickSucceeded");
            setAppScreenTitle(R.string.filtered_stores_list_screen_online_stores_title);
        } else {
            setAppScreenTitle(R.string.filtered_stores_list_screen_offline_stores_title);
        }

        return rootLayout;
    }

    @Override
    public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
        notificationCenter = screenGlobals.notificationCenter;
        dialogManager = screenGlobals.dialogsManager;
        sessionManager = screenGlobals.preferences;
        // params must not be null, since parseFilterType calls containsKey on it.
        filterType = parseFilterType(params);
    }

    /**
     * Reads only the first character, and only when it is 0 or 1: "1abc" gives 1, while "2", an
     * empty value or a missing key give 0.
     */
    public final int parseFilterType(Map<String, String> params) {
        if (params.containsKey("filter_type")) {
            String filterType = params.get("filter_type");
            if (!TypeUtils.isNullOrEmpty(filterType) && filterType.matches("^[01].*$")) {
                return Character.getNumericValue(filterType.charAt(0));
            }
        }
        return 0;
    }

    @Override
    public void onScreenDidShow() {
        super.onScreenDidShow();
        if (needsRefresh) {
            showLoadingIfEmpty();
            if (locationReady) {
                feedAdapter.refresh();
            } else {
                requestLocation();
            }
        }
        // Refresh the permission views
        locationPermissionHelper.refreshPermissionViews();
        maybeShowPermissionTooltip();
    }

    @Override
    public void onRecyclerViewBound(SKRecyclerView feed) {

    }

    public void onChildClick(SKRecyclerView feed, View view, int position) {

    }

    public void onChildLongClick(SKRecyclerView feed, View view, int position) {

    }

    @Override
    public void onRecyclerScrollStateChanged(SKRecyclerView recyclerView, int newState) {
        // Tooltip checks wait until scrolling stops, so the visible positions used to find the
        // anchor are settled.
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }

        maybeShowPermissionTooltip();
    }

    @Override
    public void onRecyclerViewScrolled(SKRecyclerView recyclerView, int offsetX, int offsetY) {

    }

    @Override
    public void onDestroy() {
        // Cancels the pending location callback so the listener cannot refresh the adapter of a
        // destroyed screen.
        if (SdkHolder.getClient() != null) {
            SdkHolder.getClient().getLocationManager().cancelLocationUpdate(locationListener);
        }
        notificationCenter.removeObserver(this);
        feedAdapter.unregisterObservers();
        super.onDestroy();
    }

     @Override
    public void onNotification(String event, HashMap<String, Object> durableExtras) {
        switch (event) {
            case "UserAccountIdChangedEvent":
                onUserAccountChanged();
                break;
            // Only marks the feed stale; the reload happens on the next onScreenDidShow.
            case "EventReceiptScanUploaded":
                needsRefresh = true;
                break;
            case "offlineScanBarcodeEnqueued":
            case "WalkinControllerWalkinSucceededEvent":
            case "ScanBCSucceeded":
            case "offlineScanBarcodeReady":
            case "offlineScanFailed":
            case "eventOnlineStoreClickSucceeded":
            case "eventOnlineOfferClickSucceeded":
                /** These get called both when this screen is showing and when it is not.
                 * If it isn't showing, then just refresh when it next shows. */
                if (this.isShowing()) {
                    showLoadingIfEmpty();
                    feedAdapter.refresh();
                } else {
                    needsRefresh = true;
                }
                break;
        }
    }

    @Override
    public void addLogFields(EventData eventData) {
        super.addLogFields(eventData);
        eventData.setFilterType(String.valueOf(parseFilterType(getParams())));
    }

    public final void setupFeed() {
        // An adapter left from an earlier view is bound to that view, so it is released and a new
        // one is built and loaded for this view.
        if (feedAdapter != null) {
            feedAdapter.unregisterObservers();
            needsRefresh = true;
        }
        feedRecyclerView.setLayoutManager(new SmoothScrollingLinearLayoutManager(getContext()));

        // tile types shown in this feed
        HashSet<Integer> supportedTileTypes = new HashSet<>(Arrays.asList(new Integer[]{
                14,
                46,
                1005,
                -1,
                -2,
                -13,
        }));
        // The screen is passed as the adapter's FetchListener, whose overrides below build each
        // request and turn each response into a page.
        feedAdapter = new DataFeedRecyclerViewAdapter(screenGlobals, this, this, feedRecyclerView, supportedTileTypes, null, DataFeedRecyclerViewAdapter.DataFetcherType.GPSFailback);
        feedAdapter.removeDefaultItemDecoration();
        feedRecyclerView.setAdapter(feedAdapter);
        feedRecyclerView.setVisibility(View.VISIBLE);
        feedRecyclerView.addModule(this);
    }

    /**
     * Search coordinates come from the last listener result, while user coordinates come from the
     * SDK's current location when it has one, so the two can differ; a null pageKey asks for the
     * first page.
     */
    @Override public IAPIObject createRequest(String pageKey) {
        if (!locationReady) {
            return null;
        }

        GetStoreListRequest request = new GetStoreListRequest();
        request.latitude = latitude;
        request.longitude = longitude;
        Location userLocation = null;
        if (SdkHolder.getClient() != null) {
            userLocation = SdkHolder.getClient().getLocationManager().getCurrentLocation();
        }
        if (userLocation != null) {
            request.userLatitude = userLocation.getLatitude();
            request.userLongitude = userLocation.getLongitude();
        }
        request.previousPageKey = pageKey;
        if (filterType == 1) {
            request.targetType = 2;
        } else {
            request.targetType = 1;
        }
        return request;
    }

    @Override
    public void onFetchRequested(DataFeedRecyclerViewAdapter feedAdapter, IAPIObject request) {
        Location location = null;
        GetStoreListRequest getStoreListRequest = (GetStoreListRequest) request;
        if (SdkHolder.getClient() != null) {
            location = SdkHolder.getClient().getLocationManager().getCurrentLocation();
        }
        if (location != null) {
            getStoreListRequest.userLatitude = location.getLatitude();
            getStoreListRequest.userLongitude = location.getLongitude();
        }
    }

    @Override
    public FeedRecyclerViewAdapter.PageResponse handleResponse(IAPIObject request, ApiResponse2 apiResponse) {
        // Any response, success or failure, ends the loading state: the feed is no longer stale
        // and the spinner is hidden.
        needsRefresh = false;

        loadingSpinner.setVisibility(View.GONE);

        FeedRecyclerViewAdapter.PageResponse pageResponse = new FeedRecyclerViewAdapter.PageResponse();
        pageResponse.status = FeedRecyclerViewAdapter.PageStatus.SUCCESS;
        if (apiResponse.success && apiResponse.data != null) {
            GetStoreListResponse response = (GetStoreListResponse) apiResponse.data;

            List<TileInfoV2> tilesList;
            if (filterType == 1) {
                tilesList = response.onlineStoreTiles;
            } else {
                tilesList = response.storeTiles;
            }

            // A missing list counts as empty, so the first-page placeholder still applies and
            // tiles is never null.
            if (tilesList == null) {
                tilesList = new ArrayList<>();
            }

            // A null previousPageKey marks the first page, so the feed is replaced with
            // SUCCESS_CLEAR, and an empty result becomes one no-content message tile instead of a
            // blank list.
            if (request instanceof GetStoreListRequest && ((GetStoreListRequest)request).previousPageKey == null ) {
                pageResponse.status = FeedRecyclerViewAdapter.PageStatus.SUCCESS_CLEAR;
                if (tilesList.isEmpty()) {
                    tilesList.add(NoContentViewHolderConfigurator.createMessageTile(getString(R.string.stores_screen_no_nearby_kicks)));
                }
            }
            pageResponse.pageKey = response.pageKey;
            pageResponse.tiles = tilesList;
        } else {
            int error = apiResponse.errorCode;
            // Default failure status; error code 2 switches to FAIL_OFFLINE_EDUCATION and posts
            // refreshFeed to run after this call returns, while any other code shows an error
            // dialog.
            pageResponse.status = FeedRecyclerViewAdapter.PageStatus.FAIL_RELOAD;

            if (error == 2) {
                pageResponse.status = FeedRecyclerViewAdapter.PageStatus.FAIL_OFFLINE_EDUCATION;
                // deferred until after this response has been handled
                feedRecyclerView.post(() -> refreshFeed());
            } else {
                dialogManager.createOkDialog(getString(R.string.common_alert_sorry),
                        getString(R.string.error_vc_widget_server_down_details));
            }

            // A failure on a later page always ends as FAIL_RELOAD, even for code 2, so the
            // offline status only applies to the first page.
            if (request instanceof GetStoreListRequest && ((GetStoreListRequest)request).previousPageKey != null) {
                pageResponse.status = FeedRecyclerViewAdapter.PageStatus.FAIL_RELOAD;
            }
        }
        return pageResponse;
    }

    /**
     * Returns early if the tooltip was dismissed before, is already showing, the screen is not
     * resumed, or the feed has no tiles.
     */
    public final void maybeShowPermissionTooltip() {
        if (sessionManager.isStoreListK4rrTooltipShown()) {
            return;
        } else if (toolTip != null && toolTip.isShowing()) {
            return;
        } else if (!isResumed()) {
            return;
        }

        View permView = rootLayout.findViewById(R.id.location_permission);
        FrameLayout parent = rootLayout.findViewById(R.id.frame_layout);
        // Position of the permission view inside the frame, handed to the tooltip.
        int permIndex = parent.indexOfChild(permView);
        if (feedAdapter.feedTiles.isEmpty()) {
            return;
        }

        maybeShowK4rrToolip(parent, permIndex);
    }

    /**
     * Walks the completely visible positions and anchors the tooltip to the first tile of type 14
     * or 46 whose exclusive_flag view is visible, then stops; if none qualifies, nothing is shown.
     */
    private void maybeShowK4rrToolip(FrameLayout parent, int permIndex) {
        // offset between adapter positions and child indexes
        int globalOffset = feedRecyclerView.findFirstVisibleItemPosition();

        SmoothScrollingLinearLayoutManager layoutManager = (SmoothScrollingLinearLayoutManager) feedRecyclerView.getLayoutManager();
        // Get the position range of the completely visible items in the RecyclerView
        int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
        // skip an invalid range
        if (firstVisibleItem < 0 || lastVisibleItem >= feedAdapter.getItemCount()) {
            return;
        }

        // setup some variables for iterating the visible view hierarchy
        int headerHeight = FrameConfigurator.dipsToPixels(topOffset, parent.getContext());
        int footerHeight = FrameConfigurator.dipsToPixels(bottomOffset, parent.getContext());
        for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
            // skip items that can't be k4rr items
            if (14 != feedAdapter.getItemViewType(i)
                    && 46 != feedAdapter.getItemViewType(i)) {
                continue;
            }
            int localOffset = i - globalOffset;
            ViewGroup container = (ViewGroup) feedRecyclerView.getChildAt(localOffset);

            View kickSection = container.findViewById(R.id.receipt_kick_amount);
            View k4rrView = container.findViewById(R.id.exclusive_flag);
            if (k4rrView == null || k4rrView.getVisibility() != View.VISIBLE) {
                continue;
            }

            // show tooltip anchored to the kick amount
            toolTip = new ShareTooltip(parent, kickSection, permIndex) {
                @Override
                public void onDismissed(ShareTooltip toolTip) {
                    FilteredStoresListScreen.this.toolTip = null;
                    sessionManager.setStoreListK4rrTooltipShown(true);
                }
            };
            toolTip.addTouchableView(container);

            // name the store in the tooltip text
            TextView storeTextView = container.findViewById(R.id.chain_name);

            toolTip.setTooltipText(getString(R.string.stores_k4rr_text, storeTextView.getText()));
            // A tile whose top lies below the summed offsets gets the top arrow and a y margin of
            // -30; a tile nearer the top gets no top arrow and a y margin of 10.
            boolean isAbove = container.getTop() > headerHeight + footerHeight;
            toolTip.setShowTopArrow(isAbove);

            int deltaX = 5;
            int deltaY = isAbove ? -30 : 10;

            int originalX = 5;
            int originalY = 0;
            toolTip.setMargins(deltaX, deltaY, originalX, originalY);
            toolTip.show();
            break;
        }
    }

    /**
     * Only an empty feed gets the full-screen spinner; a feed with tiles keeps them visible while
     * it refreshes.
     */
    public final void showLoadingIfEmpty() {
        if (feedAdapter.feedTiles.isEmpty()) {
            loadingSpinner.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {

    }

    /**
     * Resets locationReady so createRequest waits for the new fix. A lookup starts only with
     * permission, or with no helper, and an SDK client; otherwise both spinners are cleared right
     * away, because no listener callback will follow.
     */
    public final void requestLocation() {
        locationReady = false;
        if (locationPermissionHelper == null || PermissionsRequestController.isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION, getContext())) {
            if (SdkHolder.getClient() != null) {
                SdkHolder.getClient().getLocationManager().getLocationOrTriggerUpdate(locationListener);
                return;
            }
        }
        feedAdapter.removeSpinnerTile();
        loadingSpinner.setVisibility(View.GONE);
    }

    /**
     * Posted from handleResponse on error code 2; appends a footer tile to the feed.
     */
    private void refreshFeed() {
        feedAdapter.addFooterTile();
    }
}
