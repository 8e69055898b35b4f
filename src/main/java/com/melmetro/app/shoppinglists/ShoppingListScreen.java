/*
 * Shows the entries of one shopping list and rebuilds them whenever related data changes. init
 * reads the list id and subscribes to events, and createScreen builds the views, converter, entry
 * picker and adapter. onScreenDidShow triggers the first load, and each updateList clears the
 * adapter and refills it from the converter. Events that arrive while the screen is not active
 * only set shouldRefresh, which defers the rebuild until the next show. init must run before
 * createScreen, which uses the data sources it stores, and createScreen before any update, since
 * it creates the adapter and converter.
 */
package com.melmetro.app.shoppinglists;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.melmetro.app.R;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.tileViewHolderConfigurators.ShoppingListCategoryTileViewHolderConfigurator;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.view.SKRecyclerView.SKRecyclerView;
import com.melmetro.app.view.recyclerView.SmoothScrollingLinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.ShoppingListEntry;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

/**
 * The screen that shows the items of a shopping list.
 */
public class ShoppingListScreen extends AppScreen implements INotificationObserver {
    private ClientFlagsManager clientFlagsManager;
    private NotificationCenter notificationCenter;
    private ShoppingListDataSource shoppingListDataSource;
    private TaxonomyDataSource taxonomyDataSource;

    private String shoppingListId;
    private String locationId;

    private ProgressBar screenLoadingSpinner;
    private SKRecyclerView recyclerView;
    private ShoppingListAnimationAdapter adapter;
    /**
     * True when the list must be rebuilt on the next show; it starts true so that the first show
     * loads the list.
     */
    private boolean shouldRefresh;

    private SLEntryPickerController slEntryPickerController;
    private SLSearchDummyController slSearchDummyController;

    private ShoppingListEntryConverter converter;

    private FrameLayout mainView;

    /**
     * Default init: reads the screen parameters and registers for notifications.
     */
    @Override
    public void init(final ScreenGlobals screenGlobals, final Map<String, String> params) {

        this.clientFlagsManager = screenGlobals.clientFlagsManager;
        this.notificationCenter = screenGlobals.notificationCenter;
        this.shoppingListDataSource = screenGlobals.shoppingListDataSource;
        this.taxonomyDataSource = screenGlobals.taxonomyDataSource;

        // Compared with the list ids carried by events to decide which notifications concern this
        // screen.
        shoppingListId = params.get("shopping_list_id");
        locationId = params.get("location_id");

        shouldRefresh = true;

        notificationCenter.addObserver(this, "eventShoppingListReady");
        notificationCenter.addObserver(this, "eventShoppingListChanged");
        notificationCenter.addObserver(this, "eventShoppingListCreatedFinished");
        notificationCenter.addObserver(this, "eventShoppingListDeleted");
        notificationCenter.addObserver(this, "eventShoppingListEntryCompletionToggled");
        notificationCenter.addObserver(this, "eventTaxonomyLoaded");
        // The converter reads scan and product data when building tiles, so updates to either
        // trigger a rebuild, but only when the matching flag is on.
        if (FeatureFlagHelper.isScanBasedListEntryEnabled(clientFlagsManager)) {
            notificationCenter.addObserver(this, "scansUpdatedEvent");
        }
        if (FeatureFlagHelper.isProductBasedListEntryEnabled(clientFlagsManager)) {
            notificationCenter.addObserver(this, "productsUpdatedEvent");
        }
    }

    /**
     * Creates the views.
     *
     * @param inflater The inflater to inflate views.
     * @param container The view to hold the views.
     * @param savedInstanceState For resuming state, ignored.
     * @return The main view of the screen.
     */
    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = (FrameLayout)inflater.inflate(R.layout.shoppinglist_screen, container, false);
        screenLoadingSpinner = (ProgressBar) mainView.findViewById(R.id.screen_loading_spinner);
        recyclerView = (SKRecyclerView) mainView.findViewById(R.id.recycler_view);
        // Tapping the search bar placeholder opens the entry picker, whose controller is assigned
        // a few lines below.
        mainView.findViewById(R.id.search_bar_dummy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slEntryPickerController.showPicker(true);
            }
        });

        // Must exist before setupForRecyclerView, because the adapter is given this converter.
        converter = new ShoppingListEntryConverter(getContext(), taxonomyDataSource, screenGlobals.scanDataSource, screenGlobals.productsDataSource);

        slSearchDummyController = new SLSearchDummyController(recyclerView, mainView.findViewById(R.id.search_bar_dummy));
        slEntryPickerController = new SLEntryPickerController(this, clientFlagsManager, notificationCenter, shoppingListDataSource, taxonomyDataSource, mainView.findViewById(R.id.entry_picker));

        // Stays visible until the first successful updateList hides it.
        screenLoadingSpinner.setVisibility(View.VISIBLE);

        setupForRecyclerView();

        return mainView;
    }

    private void setupForRecyclerView() {
        // Guards against building a second adapter if this runs again.
        if (adapter == null) {
            recyclerView.setLayoutManager(new SmoothScrollingLinearLayoutManager(this.getContext()));
            // Tile types the adapter can render; -42 is the category header type that the
            // converter produces.
            HashSet<Integer> supportedTileTypes = new HashSet<>(Arrays.asList(
                    1005,
                    -44,
                    -41,
                    -42,
                    -1,
                    -2,
                    -13,
                    -43
            ));
            adapter = new ShoppingListAnimationAdapter(this.screenGlobals, this, null, this.recyclerView, supportedTileTypes, null, converter);
            adapter.removeDefaultItemDecoration();
            adapter.setPadding(51, 10);
            adapter.setShoppingListId(this.shoppingListId);

            this.recyclerView.setAdapter(adapter);
            this.recyclerView.setVisibility(View.VISIBLE);

            ((ShoppingListCategoryTileViewHolderConfigurator) adapter.getViewHolderConfigurator(-42))
                    .setCallback(new SLCategoryExpandCollapseCallback(this.recyclerView, adapter));

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        slSearchDummyController.destroy();
        // Removes every event registration made in init.
        this.notificationCenter.removeObserver(this);
        adapter.destroy();
    }

    @Override
    public BackPressedState onBackPressed() {
        BackPressedState backPressedState;
        // Back first closes an open entry picker and keeps the screen.
        if (slEntryPickerController.isShown()) {
            slEntryPickerController.hidePicker(true);
            backPressedState = BackPressedState.DONT_GO_BACK;
        } else {
            backPressedState = super.onBackPressed();
        }

        return backPressedState;
    }

    /**
     * Method called when the screen is shown.  Refresh the shopping list.
     */
    @Override
    protected void onScreenDidShow() {
        super.onScreenDidShow();
        // Passing true on show moves completed entries straight into the completed section.
        if (shouldRefresh) {
            updateList(true);
            shouldRefresh = false;
        }
    }

    /**
     * Updates the list, moving newly completed entries to the completed section only if the
     * animation flag is on.
     */
    private void updateList() {
        // With the flag off, newly checked entries stay in their category until a later rebuild on
        // show moves them.
        boolean shouldAnimate = FeatureFlagHelper.isAnimationOnTogglingEnabled(clientFlagsManager);
        updateList(shouldAnimate);
    }

    private void updateList(boolean shouldMoveNewCompletedToBottom) {
        // Rebuilds only while active; otherwise it marks the list for onScreenDidShow.
        if (!isActiveScreen()) {
            // not current screen, flag for refresh upon onScreenDidShow()
            shouldRefresh = true;
            return;
        }

        SKAPI.ShoppingListInfo listInfo = shoppingListDataSource.getShoppingList(shoppingListId);
        // The list no longer exists in the data source, so the screen closes.
        if (listInfo == null) {
            popScreen();
            return;
        }

        // set list name
        setAppScreenTitle(listInfo.name);
        screenLoadingSpinner.setVisibility(View.GONE);

        // Each update is a full rebuild: every tile is removed, then the converted tiles are
        // appended.
        adapter.clear();

        // No title tile, because the screen title shows the name; completed tiles are shown.
        ArrayList<TileInfoV2> tileList = converter.convert(listInfo, false, true, shouldMoveNewCompletedToBottom);
        adapter.appendTiles(tileList);

        slEntryPickerController.setSelectedListInfo(listInfo);
    }

    /**
     * Deals with events that it receives.
     */
    @Override
    public void onNotification(final String eventName, HashMap<String, Object> params) {
        // If params is null these stay null, and equals(null) is false, so list-specific events
        // are ignored.
        String shoppingListId = null;
        String previousShoppingListId = null;
        String shoppingListEntryId = null;
        if (params != null) {
            shoppingListId = (String) params.get("paramShoppingListId");
            previousShoppingListId = (String) params.get("paramPreviousShoppingListId");
            shoppingListEntryId = (String) params.get("paramShoppingListEntryId");
        }
        if (eventName.equals("eventShoppingListReady")) {
            updateList();
        } else if (eventName.equals("eventShoppingListChanged")) {
            // Rebuilds when either the current or the previous list id in the event matches this
            // list.
            if ((this.shoppingListId.equals(shoppingListId)) || (this.shoppingListId.equals(previousShoppingListId))) {
                updateList();
            }
        } else if ((eventName.equals("eventShoppingListDeleted")) ||
                        (eventName.equals("eventShoppingListCreatedFinished"))) {
            // Both deletion and creation-finished events for this list id close the screen.
            if (this.shoppingListId.equals(shoppingListId)) {
                popScreen();
            }
        } else if (eventName.equals("eventShoppingListEntryCompletionToggled")) {
            if ((params != null) && (shoppingListId != null) && (shoppingListId.equals(this.shoppingListId))) {
                ShoppingListEntry entry = shoppingListDataSource.getShoppingListEntry(shoppingListId, shoppingListEntryId);
                if ((entry != null) && (isActiveScreen())) {
                    boolean shouldAnimate = FeatureFlagHelper.isAnimationOnTogglingEnabled(clientFlagsManager);
                    // With animation on, the adapter moves the toggled tile itself instead of
                    // rebuilding.
                    if (shouldAnimate) {
                        adapter.toggleCompleted(shoppingListEntryId, entry.state.intValue() == 2);
                    } else {
                        // if just check a tile in unchecked section, no need to move it to complete section yet, otherwise, refresh
                        if ((entry.state.intValue() == 1) && (converter.isEntryInCompletedSection(shoppingListId, shoppingListEntryId))) {
                            updateList();
                        }
                    }
                }
                // Set for every toggle on this list, so the next show rebuilds and moves completed
                // entries down.
                shouldRefresh = true;
            }
        } else if ((eventName.equals("eventTaxonomyLoaded"))) {
            SKAPI.ShoppingListInfo listInfo = shoppingListDataSource.getShoppingList(this.shoppingListId);
            SKAPI.TaxonomyNode taxonomyNode = (SKAPI.TaxonomyNode) params.get("paramTaxonomyNode");
            if ((listInfo == null) || (listInfo.entries == null) || (taxonomyNode == null)) {
                return;
            }
            // Rebuilds only if some entry belongs to the loaded node's category; one match is
            // enough.
            for (ShoppingListEntry entry : listInfo.entries) {
                if ((entry.taxonomyNodeId != null) && (entry.taxonomyNodeId.equals(taxonomyNode.taxonomyNodeId))) {
                    updateList();
                    return;
                }
            }
        } else if (eventName.equals("scansUpdatedEvent") ||
                eventName.equals("productsUpdatedEvent")) {
            // Scan or product data changed, so tiles built from it are rebuilt.
            updateList();
        }
    }
}
