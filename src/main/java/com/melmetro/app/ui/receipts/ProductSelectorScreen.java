/*
 * Lets the user pick single products and whole bundles to claim with a receipt scan, then passes
 * the chosen ids to the host activity's ReceiptScanController and opens the scan or instructions
 * screen. init reads route params such as the location, the chain and preselected ids.
 * onCreateView builds a GenericCategoryJumpAdapter keyed either by location id or by chain plus
 * coordinates, and onScreenDidShow starts the first page fetch. onTilesLoaded receives the bundle,
 * kick and variable-rate collections and applies pending preselections. Taps come through
 * selectionListener into toggleSelection, which keeps the product and bundle sets in step and
 * refreshes the claim button.
 */
package com.melmetro.app.ui.receipts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.activities.ReceiptScanActivity;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.products.CategoryJumper;
import com.melmetro.app.products.PostScanNotificationController;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.util.analytics.extensions.ReceiptExtensionsKt;
import com.melmetro.app.view.recyclerView.SKRecyclerView;
import com.melmetro.app.view.recyclerView.SmoothScrollingLinearLayoutManager;
import com.melmetro.app.widget.SKButton;
import com.melmetro.sdk.presence.LocationUpdateListener;

import analytics.EventData;

import app.receipts.categoryjump.GenericCategoryJumpAdapter;

import receiptscan.ReceiptScanCallback;
import receiptscan.ReceiptScanController;

import app.sdk.SdkHolder;

import app.analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This screen lets the user pick the bundles and products to claim with a receipt scan.
 * <p>
 * In addition to bundles, there is an option for the user to add single products.
 */
public class ProductSelectorScreen extends AppScreen implements View.OnClickListener, ReceiptSelectorCallbacks,
        ReceiptScanCallback {

    public static final float FULL_ALPHA = 1.0f;
    public static final float DISABLED_ALPHA = 0.4f;

    public final static int NO_OFFSET = 0;

    /**
     * onTilesLoaded reads its collections from infoMap under these exact keys; an entry stored
     * under any other key comes back as null.
     */
    public static final String PRODUCT_MAP_KEY_NAME =
            "PRODUCT_SELECTOR_SCREEN_BUNDLE_PRODUCT_MAP_KEY";

    public static final String OFFER_KICKS_KEY_NAME =
            "PRODUCT_SELECTOR_SCREEN_OFFER_KICKS_MAP";

    public static final String BUNDLE_KICKS_KEY_NAME =
            "PRODUCT_SELECTOR_SCREEN_BUNDLE_KICKS_MAP";

    public static final String VARIOUS_RATE_KEY_NAME =
            "PRODUCT_SELECTOR_SCREEN_PRODUCTS_WITH_VARIOUS_RECEIPT_RATE";

    /**
     * onClick launches the claim flow directly when fewer than 5 product ids remain after bundle
     * products are removed; otherwise it shows a confirmation dialog first. For example, 6
     * selected products, 2 of them in a selected bundle, leave 4 ids and skip the dialog.
     */
    public static final int CONFIRM_DIALOG_THRESHOLD = 5;

    public static final String SCREEN_NAME = "Product Selector Screen";

    /**
     * Tile types the adapter is given; the list includes -56, the type createBonusTile assigns to
     * bonus tiles.
     */
    public static final List<Integer> SUPPORTED_TILE_TYPES = Arrays.asList(
            -1,
            -2,
            -56,
            50,
            48,
            49,
            81,
            82);

    public RelativeLayout rootLayout;

    public SKRecyclerView tilesRecyclerView;

    public GenericCategoryJumpAdapter tileAdapter;

    public UserAccount accountState;

    /**
     * Filled in init from route params and post-scan notifications, then used and cleared by
     * onTilesLoaded.
     */
    public HashSet<String> pendingPreselectedIds = new HashSet<>();

    /**
     * Identifies the location chosen for this visit.
     */
    public String locationId;

    /**
     * Identifies the chain being visited.
     */
    public String chainId;

    /**
     * ID to be preselected
     */
    public String preselectedBundleId;

    /**
     * Holds every chosen product family id, including the products of selected bundles;
     * onCreateView recreates it.
     */
    public HashSet<String> selectedProductFamilyIds;

    public HashSet<String> selectedBundleIds;

    /**
     * Maps each bundle id to its product tiles. It is null until onTilesLoaded runs, and the
     * toggle and bundle-check methods read it, so they depend on tiles having loaded.
     */
    public HashMap<String, ArrayList<TileInfoV2>> bundleTilesById;
    /**
     * Fixed kicks per product family id, summed by calculateTotalKicks.
     */
    public HashMap<String, Integer> offerKicksByProduct;
    /**
     * Kicks per bundle id, used both for the total and for the bonus tile.
     */
    public HashMap<String, Integer> bundleKicksById;
    /**
     * Product ids whose kicks vary; they are left out of the total and change the button text.
     */
    public HashSet<String> productsWithVariousRates;

    public SKButton actionButton;

    // Current location, used to update the tile adapter
    public Location currentLocation;

    // Coordinates of the current location
    public Double longitude;
    public Double latitude;

    /**
     * Receives selection events from the tile adapter.
     */
    public GenericCategoryJumpAdapter.JumpCallback selectionListener;

    /**
     * Guards submitting the selection and launching the claim flow.
     */
    public final Object selectionLock = new Object();

    /**
     * When true, the claim button is no longer updated from the selection.
     */
    public boolean selectionLocked;

    public DeepLinkRouter urlBuilder;

    /**
     * Set once the first fetch starts, so that onScreenDidShow fetches and configures the
     * controller only once.
     */
    public boolean bundleFetchStarted;

    public CategoryJumper categoryJumper;

    public PostScanNotificationController postScanNotifications;

    /**
     * Makes addLogFields add the notification fields to only one event.
     */
    public boolean notificationLogged;

    /**
     * Registered only when onCreateView had no current location for a chain-based screen.
     */
    public final LocationUpdateListener locationListener = new LocationUpdateListener() {

        @Override
        public void onLocationUpdated(Location location) {

            // Null updates are ignored and leave the listener registered.
            if (location != null) {
                longitude = location.getLongitude();
                latitude = location.getLatitude();
                // Only the first fix sets the adapter coordinates and fetches a page; later fixes
                // only overwrite longitude and latitude.
                if (currentLocation == null) {
                    currentLocation = location;
                    tileAdapter.setLocation(
                        longitude, latitude);
                    tileAdapter.fetchNextPage();
                }
                SdkHolder.getClient().getLocationManager().cancelLocationUpdate(locationListener);
            }
        }

    };

    @Override
    public BackPressedState onBackPressed() {
        return BackPressedState.PERFORM_SCREEN_BACK;
    }

    @Override
    public void disableActionButton() {
        actionButton.setButtonState(false);
    }

    /**
     * Adds a selected product to the set of buyable products or removes it if
     * it has already been selected.
     *
     * @param productId product to add
     *
     * @return true if item was selected, false if it was removed.
     */
    public final boolean toggleProduct(final String productId) {
        // A null id selects nothing and reports false.
        if (productId == null) {
            return false;
        }
        if (!selectedProductFamilyIds.contains(productId)) {
            selectedProductFamilyIds.add(productId);
            // Adding a product can complete a bundle. If bundle B holds P1 and P2 and P1 is
            // already selected, selecting P2 turns B on and inserts its tiles.
            autoSelectCompleteBundles();
            return true;
        } else {
            selectedProductFamilyIds.remove(productId);
            // Removing P2 again breaks B, which drops B and its inserted tiles while P1 stays
            // selected.
            deselectBrokenBundles();
            return false;
        }
    }

    /**
     * Adds to the selected bundles any bundles that are now complete because of the selection of
     * previously unselected products.
     * <p/>
     * Note that this explicitly does NOT remove bundles if they become incomplete because of deselected
     * products.
     */
    public final void autoSelectCompleteBundles() {
        // Every loaded bundle is checked. A bundle with an empty tile list counts as complete and
        // is selected too.
        for (String bundleId : bundleTilesById.keySet()) {
            boolean allProductsSelected = true;
            List<TileInfoV2> bundleTiles = bundleTilesById.get(bundleId);
            for (TileInfoV2 tile : bundleTiles) {
                if (!selectedProductFamilyIds.contains(tile.productFamilyId)) {
                    allProductsSelected = false;
                    break;
                }
            }
            if (allProductsSelected && !selectedBundleIds.contains(bundleId)) {
                toggleBundle(bundleId);
            }
        }
    }

    /**
     * Removes any bundles that are no longer complete because of deselected products.
     */
    public final void deselectBrokenBundles() {
        // Removal goes through the iterator, so the set can shrink during the loop without a
        // ConcurrentModificationException.
        Iterator<String> bundleIdIterator = selectedBundleIds.iterator();
        while (bundleIdIterator.hasNext()) {
            String bundleId = bundleIdIterator.next();
            boolean allProductsSelected = true;
            List<TileInfoV2> bundleTiles = bundleTilesById.get(bundleId);
            for (TileInfoV2 tile : bundleTiles) {
                if (!selectedProductFamilyIds.contains(tile.productFamilyId)) {
                    allProductsSelected = false;
                    break;
                }
            }
            if (!allProductsSelected && selectedBundleIds.contains(bundleId)) {
                bundleIdIterator.remove();
                // Finds the bundle's header tile, the offer-bundle tile whose first offerBundleIds
                // entry is this bundle.
                for (int i = 0; i < tileAdapter.getTiles().size(); i++) {
                    TileInfoV2 tile = tileAdapter.getTileAt(i);
                    if (TypeUtils.isTrue(tile.isOfferBundle) && tile.offerBundleIds.get(0).equals(bundleId)) {
                        // The range starts just after the header and spans the bundle's product
                        // tiles plus one bonus tile, the same tiles toggleBundle inserted. For
                        // example, a header at 4 with 2 products clears the 3 tiles from index 5.
                        tileAdapter.removeTileRange(i + 1, bundleTilesById.get(bundleId).size() + 1);
                        // Rebinds the header so it no longer shows as selected.
                        tileAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Updates the claim button based on how many kicks we've earned.
     */
    public final void updateClaimButton() {

        // After onCleared locks the selection, the button keeps the state onCleared gave it.
        if (selectionLocked) {
            return;
        }

        boolean hasVariousRates = false;
        // Any selected product with a variable rate sets hasVariousRates.
        for (String id : selectedProductFamilyIds) {
            if (selectedProductFamilyIds.contains(id) && productsWithVariousRates.contains(id)) {
                hasVariousRates = true;
            }
        }

        int totalKicks = calculateTotalKicks();
        // With 0 kicks and no variable-rate product, the button is disabled with the claim-none
        // text. With 120 kicks it shows the formatted claim text with "120" and is enabled. A
        // variable-rate product switches the text to claim-none but keeps the button enabled.
        if (totalKicks <= 0 && !hasVariousRates) {
            actionButton.setButtonText(getString(R.string.product_selector_screen_claim_none_button));
            actionButton.setButtonState(false);
        } else {
            String buttonText = hasVariousRates ? getString(R.string.product_selector_screen_claim_none_button)
                    : String.format(getString(R.string.product_selector_screen_claim_button),
                    Integer.toString(totalKicks));
            actionButton.setButtonText(buttonText);
            actionButton.setButtonState(true);
        }
    }

    @Override
    public void onClick(View v) {
        // The screen works only inside an activity that implements ReceiptScanController; any
        // other host throws here.
        if (!hasReceiptScanController()) {
            throw new IllegalStateException(getBaseActivity().getClass().toString() +
                    " Not an instance of ReceiptScanActivity");
        }

        if (((ReceiptScanActivity) getBaseActivity()).isUploading()) {
            return;
        }
        // The upload check runs again under selectionLock, which launchClaimFlow also holds, so a
        // submit cannot start while another holds the lock.
        synchronized (selectionLock) {
            if (getReceiptScanController().isUploading()) {
                return;
            }

            // A local copy shadows the field, so removing bundle products below leaves the
            // on-screen selection unchanged.
            HashSet<String> selectedProductFamilyIds = new HashSet<String>();
            for (String productId : this.selectedProductFamilyIds) {
                if (this.selectedProductFamilyIds.contains(productId)) {
                    selectedProductFamilyIds.add(productId);
                }
            }

            // Only the bundle id is sent for a bundle. With P1 and P2 in selected bundle B plus
            // P3, the controller gets products {P3} and bundles {B}.
            for (String bundleId : selectedBundleIds) {
                List<TileInfoV2> bundleTiles = bundleTilesById.get(bundleId);
                for (TileInfoV2 tile : bundleTiles) {
                    // once a bundle is selected, only the bundle id should be send to server
                    // remove its products from product id set
                    selectedProductFamilyIds.remove(tile.productFamilyId);
                }
            }
            getReceiptScanController().setSelectedProductFamilyIds(selectedProductFamilyIds);
            getReceiptScanController().setSelectedOfferBundleIds(selectedBundleIds);

            AnalyticsTracker.INSTANCE.logTapEvent("Claim Kicks Button Tapped",
                                                 ReceiptExtensionsKt.receiptProperties(this,
                                                                                       selectedProductFamilyIds));
            if (selectedProductFamilyIds.size() < CONFIRM_DIALOG_THRESHOLD) {
                launchClaimFlow();
            } else {
                // Edit items dismisses the dialog with the selection kept for editing; submit runs
                // launchClaimFlow later, which repeats the upload check under the lock.
                new AlertDialog.Builder(getContext())
                    .setTitle(R.string.product_selector_screen_confirm_selected_items_title)
                    .setMessage(R.string.product_selector_screen_confirm_selected_items_message)
                    .setCancelable(true)
                    .setNegativeButton(R.string.product_selector_screen_edit_items_action_button, null)
                    .setPositiveButton(R.string.common_alert_submit, (dialog, which) -> onConfirmSubmit(dialog, which))
                    .show();
            }
        }
    }

    private void onConfirmSubmit(DialogInterface dialog, int which) {
        launchClaimFlow();
    }

    @Override
    public void onClaimResult(boolean success) {
        // A failed claim re-enables the button for a retry; success leaves it as it is.
        if (!success) {
            actionButton.setButtonState(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Stops any location updates that onCreateView may have started.
        SdkHolder.getClient().getLocationManager().cancelLocationUpdate(locationListener);
        if (tileAdapter != null) {
            tileAdapter.unregisterObservers();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setAppScreenTitle(R.string.product_selector_screen_title);
        // The selection sets and kick maps are rebuilt with each view, so a new view starts with
        // nothing selected.
        selectedProductFamilyIds = new HashSet<String>();

        selectedBundleIds = new HashSet<String>();

        offerKicksByProduct = new HashMap<String, Integer>();
        bundleKicksById = new HashMap<String, Integer>();

        rootLayout = (RelativeLayout) inflater.inflate(R.layout.receipt_product_selector_screen,
                                                       container, false);
        tilesRecyclerView = (SKRecyclerView) rootLayout.findViewById(
            R.id.receipt_product_selector_items_recycler_view);

        // Shortens the move animation used when bundle tiles are inserted or removed.
        tilesRecyclerView.getItemAnimator().setMoveDuration(100L);

        // The multi-select flag marks bundle ids; single-select ids are product family ids.
        selectionListener = new GenericCategoryJumpAdapter.JumpCallback() {

            @Override
            public boolean onTagSelected(String id, boolean isMultiSelect) {
                return toggleSelection(id, isMultiSelect);
            }

            @Override
            public void onCleared() {
                // Locking stops updateClaimButton from changing the button afterwards. The post
                // queues the change on the button's view.
                selectionLocked = true;
                actionButton.post(() -> {
                    actionButton.setButtonState(true);
                    actionButton.setButtonText(getString(R.string.product_selector_screen_claim_your_kicks_button));
                });
            }

            @Override
            public boolean onTagDeselected(String id, boolean isMultiSelect) {
                // Changes nothing and only reports whether the id is currently in the bundle or
                // product set.
                if (isMultiSelect) {
                    return selectedBundleIds.contains(id);
                } else {
                    return selectedProductFamilyIds.contains(id);
                }
            }
        };

        actionButton = rootLayout.findViewById(R.id.action_button);
        actionButton.setOnClickListener(this);

        // The button starts disabled until a selection earns kicks.
        actionButton.setButtonState(false);

        // A location id takes priority over a chain id. With neither set, no adapter is built, so
        // init params must supply one of them.
        if (locationId != null) {
            tileAdapter = new GenericCategoryJumpAdapter(
                screenGlobals, this,
                locationId, tilesRecyclerView,
                SUPPORTED_TILE_TYPES, selectionListener);
        } else if (chainId != null) {
            tileAdapter = new GenericCategoryJumpAdapter(
                screenGlobals, this, chainId, longitude, latitude,
                tilesRecyclerView, SUPPORTED_TILE_TYPES, selectionListener);
            // Uses the last known location if there is one. Otherwise it shows progress and waits
            // for locationListener to fetch the first page.
            currentLocation = SdkHolder.getClient().getLocationManager().getCurrentLocation();
            if (currentLocation != null) {
                this.longitude = currentLocation.getLongitude();
                this.latitude = currentLocation.getLatitude();
                tileAdapter.setLocation(longitude, latitude);
            } else {
                this.rootLayout.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                SdkHolder.getClient().getLocationManager().initiateLocationUpdate(locationListener);
            }
        }

        tileAdapter.addEmptyPlaceholder();
        HashSet<Integer> categoryTypes = new HashSet<Integer>();
        categoryTypes.add(48);
        // Tile type 48 is the only type marked as a category tile.
        tileAdapter.setCategoryTileTypes(categoryTypes);
        tilesRecyclerView.setAdapter(tileAdapter);

        LinearLayoutManager layoutManager = new SmoothScrollingLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        tilesRecyclerView.setLayoutManager(layoutManager);

        this.categoryJumper = new CategoryJumper(this, urlBuilder, rootLayout, tilesRecyclerView);
        if (FeatureFlagHelper.isProductSelectorForceItemCheckHeaderEnabled()) {
            // Under this flag the category jumper is suppressed.
            categoryJumper.setSuppressed(true);
        }

        return rootLayout;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onClearSelection() {
    }

    /**
     * When an initial set of bundles are loaded, records the specifications of the bundles and the offer kicks
     * data for single products.
     *
     * @param tiles tiles to display
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onTilesLoaded(ArrayList<TileInfoV2> tiles, HashMap<String, Object> infoMap) {

        // Hides the progress bar shown by loadTilesWithProgress or by the location wait.
        rootLayout.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        // Unchecked casts: a missing key leaves the field null.
        bundleTilesById = (HashMap<String, ArrayList<TileInfoV2>>) infoMap.get(PRODUCT_MAP_KEY_NAME);
        offerKicksByProduct = (HashMap<String, Integer>) infoMap.get(OFFER_KICKS_KEY_NAME);
        bundleKicksById = (HashMap<String, Integer>) infoMap.get(BUNDLE_KICKS_KEY_NAME);
        productsWithVariousRates = (HashSet<String>) infoMap.get(VARIOUS_RATE_KEY_NAME);

        // mark preselected once tiles are loaded
        if (!pendingPreselectedIds.isEmpty()) {
            for (int i = 0; i < tiles.size(); i++) {
                TileInfoV2 tile = tiles.get(i);
                // Preselected ids are matched against product family ids and toggled as products.
                // The adapter's own selection is also toggled only when the tile's minimum
                // purchase requirement is positive.
                if (pendingPreselectedIds.contains(tile.productFamilyId)) {
                    toggleSelection(tile.productFamilyId, false);
                    if (TypeUtils.isPositive(tile.minimumPurchaseRequirement)) {
                        tileAdapter.toggleSelection(i);
                    }
                }
            }
            // Cleared after this load, so preselected ids not among these tiles are dropped.
            pendingPreselectedIds.clear();
        }
        // The bundle is matched by the first offerBundleIds entry and toggled as a bundle. The id
        // is cleared whether or not a match was found.
        if (!TypeUtils.isNullOrEmpty(preselectedBundleId)) {
            for (int i = 0; i < tiles.size(); i++) {
                TileInfoV2 tile = tiles.get(i);
                if (TypeUtils.isTrue(tile.isOfferBundle) &&
                        tile.offerBundleIds != null &&
                        !tile.offerBundleIds.isEmpty()
                        && preselectedBundleId.equals(tile.offerBundleIds.get(0))) {
                    toggleSelection(preselectedBundleId, true);
                    break;
                }
            }
            preselectedBundleId = null;
        }

        // Categories are rebuilt from the adapter's full tile list, bundle insertions included.
        categoryJumper.updateCategories(tileAdapter.getTiles());
    }

    /**
     * Sums the kicks of the selected bundles and of the selected products that have a fixed receipt rate.
     *
     * @return Total kicks accumulated so far.
     */
    public int calculateTotalKicks() {
        // Bundle products stay in selectedProductFamilyIds, so both the bundle kicks and their
        // product kicks count. Bundle B worth 50 holding P1 (10) and P2 (20), plus P3 (15), totals
        // 95.
        int totalKicks = 0;

        for (String id : selectedBundleIds) {
            // Unboxing needs an entry in bundleKicksById for every selected bundle; fixed-rate
            // products likewise need one in offerKicksByProduct.
            totalKicks += bundleKicksById.get(id);
        }

        for (String id : selectedProductFamilyIds) {
            if (selectedProductFamilyIds.contains(id)) {
                if (!productsWithVariousRates.contains(id)) {
                    totalKicks += offerKicksByProduct.get(id);
                }
            }
        }
        return totalKicks;
    }

    /**
     * Toggles the state of a bundle.  If its currently selected, it will be deselected (removed from the set
     * of selected bundle ids).  Else, it will be selected (added to the set).
     * <p>
     * Depending on the current state of the associated bundle, bonus kick tiles will be added or
     * removed from the list of tiles.
     *
     * @param bundleId Identifies the bundle being toggled.
     * @return true if the final state of this bundle is selected.
     */
    public final boolean toggleBundle(final String bundleId) {
        // Ids that are not among the loaded bundles are rejected with false.
        if (bundleId == null || !bundleTilesById.containsKey(bundleId)) {
            return false;
        }
        if (!selectedBundleIds.contains(bundleId)) {
            // Selecting a bundle selects all of its products too.
            selectedBundleIds.add(bundleId);
            for (TileInfoV2 tile : bundleTilesById.get(bundleId)) {
                selectedProductFamilyIds.add(tile.productFamilyId);
            }
            for (int i = 0; i < tileAdapter.getTiles().size(); i++) {
                TileInfoV2 tile = tileAdapter.getTileAt(i);
                if (TypeUtils.isTrue(tile.isOfferBundle)
                        && tile.offerBundleIds.get(0).equals(bundleId)) {
                    // Builds the insertion list: the bundle's product tiles followed by a bonus
                    // tile with the bundle kicks and product count. For a 3-product bundle whose
                    // header sits at 2, the tiles go to positions 3 to 6.
                    ArrayList<TileInfoV2> bonusTileList = new ArrayList<>(bundleTilesById.get(bundleId));
                    bonusTileList.add(createBonusTile(bundleKicksById.get(bundleId), bundleTilesById.get(bundleId).size()));
                    tileAdapter.insertTiles(bonusTileList, i + 1);
                    tileAdapter.notifyItemChanged(i);
                    break;
                }
            }
        } else {
            // Deselecting removes the bundle's products as well, even ones the user picked one by
            // one.
            selectedBundleIds.remove(bundleId);
            for (TileInfoV2 tile : bundleTilesById.get(bundleId)) {
                selectedProductFamilyIds.remove(tile.productFamilyId);
            }
            for (int i = 0; i < tileAdapter.getTiles().size(); i++) {
                TileInfoV2 tile = tileAdapter.getTileAt(i);
                if (TypeUtils.isTrue(tile.isOfferBundle) && tile.offerBundleIds.get(0).equals(bundleId)) {
                    tileAdapter.removeTileRange(i + 1, bundleTilesById.get(bundleId).size() + 1);
                    break;
                }
            }
        }
        // Reports the final membership, true after selecting and false after deselecting.
        return selectedBundleIds.contains(bundleId);
    }

    /**
     * Creates the bonus kick tile shown after the products of a selected bundle.
     *
     * @return a constructed tile info
     */
    public final TileInfoV2 createBonusTile(int kicks, int itemsForCurrentOffer) {
        // Both kick fields get the same value, and quantity is the number of products in the
        // bundle.
        TileInfoV2 currentBundleKicksTile = new TileInfoV2();
        currentBundleKicksTile.type = -56;
        currentBundleKicksTile.bonusReceiptKicks = kicks;
        currentBundleKicksTile.receiptScanKicks = kicks;
        currentBundleKicksTile.mainImageUrl = null;
        currentBundleKicksTile.quantity = itemsForCurrentOffer;

        return currentBundleKicksTile;
    }

    @Override
    public void onScreenDidShow() {
        super.onScreenDidShow();

        // On first show it fetches tiles and then hands chain and location to the controller.
        // Without a controller it throws after the fetch has started.
        if (!bundleFetchStarted) {
            loadTilesWithProgress();

            if (!hasReceiptScanController()) {
                throw new IllegalStateException("Valid receipt scan controller found");
            }
            getReceiptScanController().setChainId(chainId);
            getReceiptScanController().setLocation(locationId);
        }

        // Logs a screen view each time the screen shows.
        AnalyticsTracker.INSTANCE.logScreenViewWithProps("Product Selector", ReceiptExtensionsKt.receiptProperties(this, null));
    }

    public final void loadTilesWithProgress() {
        try {
            // The flag is set only after fetchNextPage returns, and any exception is rethrown
            // unchecked.
            rootLayout.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
            tileAdapter.fetchNextPage();
            this.bundleFetchStarted = true;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * True only when the host activity itself implements ReceiptScanController.
     */
    public final boolean hasReceiptScanController() {
        return getBaseActivity() instanceof ReceiptScanController;
    }

    public final ReceiptScanController getReceiptScanController() {
        // Returns null for other hosts; onClick and onScreenDidShow check hasReceiptScanController
        // before using it.
        if (hasReceiptScanController()) {
            return (ReceiptScanController) getBaseActivity();
        } else {
            return null;
        }
    }

    /**
     * The claim button is refreshed after every toggle, whichever set changed.
     */
    public boolean toggleSelection(String id, boolean isMultiSelect) {
        boolean toggleResult;
        if (isMultiSelect) {
            toggleResult = toggleBundle(id);
        } else {
            toggleResult = toggleProduct(id);
        }
        updateClaimButton();
        return toggleResult;
    }

    @Override
    public void init(ScreenGlobals globals, Map<String, String> params) {
        this.locationId = params.get("location_id");
        this.chainId = params.get("chain_id");
        this.preselectedBundleId = params.get("preselected_bundle_id");
        // Ids from an earlier init are dropped before new ones are read.
        pendingPreselectedIds.clear();
        String productFamilyId = params.get("preselected_product_family_id");
        String productFamilyIds = params.get("preselected_product_family_ids");
        if (!TypeUtils.isNullOrEmpty(productFamilyId)) {
            pendingPreselectedIds.add(productFamilyId);
        }
        if (!TypeUtils.isNullOrEmpty(productFamilyIds)) {
            // Splits on commas without trimming, so "a,b" yields a and b while " b" keeps its
            // space.
            pendingPreselectedIds.addAll(Arrays.asList(productFamilyIds.split(",")));
        }
        this.accountState = globals.userAccount;
        this.postScanNotifications = globals.postScanNotificationController;

        this.urlBuilder = globals.urlHandler.createRouter();

        if (FeatureFlagHelper.isPostScanNotificationEnabled()) {
            // Under this flag, product ids from post-scan notifications for this chain are
            // preselected too.
            pendingPreselectedIds.addAll(postScanNotifications.getProductFamilyIds(chainId));
        }
    }

    @Override
    public void addLogFields(EventData clientLogRecordToUpdate) {
        super.addLogFields(clientLogRecordToUpdate);

        // Runs only when the params carry notification_type; a non-numeric value throws
        // NumberFormatException.
        if (getParams().containsKey("notification_type") && !notificationLogged) {
            clientLogRecordToUpdate.setChainId(getParams().get("chain_id"));
            clientLogRecordToUpdate.setLocationId(getParams().get("location_id"));
            clientLogRecordToUpdate.setNotificationType(
                    Integer.valueOf(getParams().get("notification_type")));
            notificationLogged = true;
        }
    }

    public final void launchClaimFlow() {
        // Checked again under the lock because the dialog path reaches this method after onClick
        // has released it.
        synchronized (selectionLock) {
            if (getReceiptScanController().isUploading()) {
                return;
            }
            final Map<String, String> screenParams = new HashMap<>();
            // chain_id is always put, even when null; location_id only when set.
            screenParams.put("chain_id", this.chainId);
            if (this.locationId != null) {
                screenParams.put("location_id", this.locationId);
            }
            screenParams.put("origin_element",
                    Integer.toString(16));
            screenParams.put("origin_screen", ReceiptOriginScreen.PRODUCT_SELECTOR.toString());
            Class screenClass;
            Class<ReceiptScanActivity> hostClass = ReceiptScanActivity.class;
            // Users who have seen the tooltip go straight to the scan screen unless instructions
            // are forced. Otherwise flows 1 and 2 open the instructions screen with a matching
            // INSTRUCTIONS_TYPE, and any other flow opens the scan screen.
            if (accountState.getHasSeenToolTip() && !FeatureFlagHelper.isForceReceiptInstructionsEnabled()) {
                goToActivityWithScreen(hostClass, ReceiptScanActivity.getScanScreenClass(), screenParams);
                return;
            } else {
                switch (FeatureFlagHelper.getReceiptScanInstructionFlow()) {
                    case 1:
                        screenParams.put("INSTRUCTIONS_TYPE",
                                Integer.toString(1));
                        screenClass = ReceiptScanInstructionsScreen.class;
                        break;

                    case 2:
                        screenParams.put("INSTRUCTIONS_TYPE",
                                Integer.toString(2));
                        screenClass = ReceiptScanInstructionsScreen.class;
                        break;

                    default:
                        screenClass = ReceiptScanActivity.getScanScreenClass();
                        break;
                }
            }
            goToActivityWithScreen(hostClass, screenClass, screenParams);
        }
    }
}
