/*
 * Shows the selected shopping list as tiles in a recycler view, keeps it current from
 * notification-center events, and can slide the tab bar and toolbar out of view and back.
 * initTabScreen takes shared services from ScreenGlobals and reads the stored list id.
 * createTabScreen then builds the views, controllers and adapter and subscribes to events.
 * onNotification compares each event's list ids with selectedShoppingListId and calls updateList,
 * which rebuilds every tile through the converter. While the screen is inactive, updateList only
 * sets shouldRefresh, and onScreenDidShow does the rebuild later.
 */
package com.melmetro.app.shoppinglists;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.melmetro.app.R;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.permissions.PermissionsRequestController;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.tabs.TabScreen;
import com.melmetro.app.tileViewHolderConfigurators.ShoppingListCategoryTileViewHolderConfigurator;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.view.SKRecyclerView.SKRecyclerView;
import com.melmetro.app.view.recyclerView.SmoothScrollingLinearLayoutManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.ShoppingListEntry;

public class ShoppingListsScreen extends TabScreen implements INotificationObserver {
    /**
     * Length in milliseconds of each header hide or show animation, as passed to
     * ValueAnimator.setDuration.
     */
    public static final int ANIMATION_DURATION = 300;

    /**
     * Passed together with 51 to adapter.setPadding in setupForRecyclerView.
     */
    public static final int FOOTER_HEIGHT_DP = 10;

    private ClientFlagsManager clientFlagsManager;
    private NotificationCenter notificationCenter;
    private ShoppingListDataSource shoppingListDataSource;
    private TaxonomyDataSource taxonomyDataSource;
    private AppPreferences appPrefs;
    private AlertViewFactory alertViewFactory;
    /**
     * Set when the tiles must be rebuilt the next time the screen is shown; updateList sets it on
     * an inactive screen and onScreenDidShow clears it after redrawing.
     */
    private boolean shouldRefresh;
    /**
     * Id of the list being shown; seeded from preferences, then kept equal to the adapter's and
     * data source's copies by setSelectedShoppingListId.
     */
    private String selectedShoppingListId;

    private FrameLayout mainView;
    private SKRecyclerView recyclerView;
    private ProgressBar screenLoadingSpinner;

    private ShoppingListAnimationAdapter adapter;
    private ShoppingListEntryConverter converter;

    private SLSearchDummyController slSearchDummyController;
    private SLEntryPickerController slEntryPickerController;
    private SLFirstUseAnimationController slFirstUseAnimationController;
    private SLListDropdownController slListsDropdownController;

    /**
     * The running header animation, or null; each new animation cancels the previous one so two
     * never write the header heights at once.
     */
    private ValueAnimator headerAnim;
    /**
     * Guards hideHeader(boolean) and showHeader(boolean) so repeated calls in the same direction
     * do nothing.
     */
    private boolean isHeaderShown = true;
    private View tabLayout;
    private View toolbar;
    /**
     * Full heights captured in createTabScreen, which the header animations scale;
     * Integer.MIN_VALUE until then.
     */
    private int tabLayoutHeight = Integer.MIN_VALUE;
    private int toolbarHeight = Integer.MIN_VALUE;

    private PermissionsRequestController microphonePermissionController;
    private PermissionsRequestController locationPermissionController;

    @Override
    public void initTabScreen(ScreenGlobals screenGlobals, Map<String, String> params) {
        clientFlagsManager = screenGlobals.clientFlagsManager;
        notificationCenter = screenGlobals.notificationCenter;
        shoppingListDataSource = screenGlobals.shoppingListDataSource;
        taxonomyDataSource = screenGlobals.taxonomyDataSource;
        appPrefs = screenGlobals.appPrefs;
        alertViewFactory = screenGlobals.alertFactory;
        shouldRefresh = true;

        selectedShoppingListId = appPrefs.getSelectedShoppingListId();
    }

    @Override
    public void onDestroy() {
        // Releases the controllers and adapter and stops event delivery; every field used here is
        // set in createTabScreen, so that must have run.
        super.onDestroy();

        slSearchDummyController.destroy();

        notificationCenter.removeObserver(this);
        adapter.destroy();
        slListsDropdownController.destroy();
    }

    @Override
    public View createTabScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = (FrameLayout) inflater.inflate(R.layout.shoppinglists_screen, container, false);
        screenLoadingSpinner = (ProgressBar) mainView.findViewById(R.id.screen_loading_spinner);
        recyclerView = (SKRecyclerView) mainView.findViewById(R.id.recycler_view);

        // Tapping the search bar placeholder opens the entry picker.
        mainView.findViewById(R.id.search_bar_dummy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slEntryPickerController.showPicker(true);
            }
        });

        converter = new ShoppingListEntryConverter(getContext(), taxonomyDataSource,
                screenGlobals.scanDataSource, screenGlobals.productsDataSource);
        slSearchDummyController = new SLSearchDummyController(recyclerView, mainView.findViewById(R.id.search_bar_dummy));
        slEntryPickerController = new SLEntryPickerController(this, clientFlagsManager, notificationCenter, shoppingListDataSource, taxonomyDataSource, mainView.findViewById(R.id.entry_picker));
        // The dropdown's selection hook switches the shown list and redraws it with animation.
        slListsDropdownController = new SLListDropdownController(alertViewFactory, notificationCenter, shoppingListDataSource, mainView.findViewById(R.id.list_flow_layout), mainView.findViewById(R.id.sl_list_dropdown_layout)) {
            @Override
            public void onListSelected(String shoppingListId) {
                ShoppingListsScreen.this.setSelectedShoppingListId(shoppingListId);
                ShoppingListsScreen.this.updateList(true);
            }
        };
        slFirstUseAnimationController = new SLFirstUseAnimationController(mainView, appPrefs);

        // The spinner stays up until updateList first runs while the screen is active.
        screenLoadingSpinner.setVisibility(View.VISIBLE);

        // A recreated view still holds the adapter bound to the old recycler view; destroying it
        // lets setupForRecyclerView build a fresh one, and shouldRefresh makes sure the new
        // adapter gets filled.
        if (adapter != null) {
            adapter.destroy();
            adapter = null;
            shouldRefresh = true;
        }
        setupForRecyclerView();

        Activity activity = getActivity();
        Window window = activity.getWindow();
        tabLayout = window.findViewById(R.id.sliding_tabs);
        toolbar = window.findViewById(R.id.toolbar);
        // These heights are the full sizes the hide and show animations scale from.
        tabLayoutHeight = tabLayout.getHeight();
        toolbarHeight = toolbar.getHeight();

        // Every event type handled in onNotification is subscribed here; the scan and product
        // events only when their feature flags are on.
        notificationCenter.addObserver(this, "UserAccountIdChangedEvent");
        notificationCenter.addObserver(this, "eventShoppingListStartSync");
        notificationCenter.addObserver(this, "eventShoppingListReady");
        notificationCenter.addObserver(this, "eventShoppingListCreated");
        notificationCenter.addObserver(this, "eventShoppingListChanged");
        notificationCenter.addObserver(this, "eventShoppingListCreatedFinished");
        notificationCenter.addObserver(this, "eventShoppingListDeleted");
        notificationCenter.addObserver(this, "eventShoppingListEntryCompletionToggled");
        notificationCenter.addObserver(this, "eventTaxonomyLoaded");
        if (FeatureFlagHelper.isScanBasedListEntryEnabled(clientFlagsManager)) {
            notificationCenter.addObserver(this, "scansUpdatedEvent");
        }
        if (FeatureFlagHelper.isProductBasedListEntryEnabled(clientFlagsManager)) {
            notificationCenter.addObserver(this, "productsUpdatedEvent");
        }

        // The permission controllers exist only under this flag; onScreenDidShow checks the same
        // flag before using them.
        if (FeatureFlagHelper.useNewPermissions()) {
            microphonePermissionController = new PermissionsRequestController(mainView.findViewById(R.id.microphone_permission), this, Manifest.permission.RECORD_AUDIO, this.eventLogger);
            locationPermissionController = new PermissionsRequestController(mainView.findViewById(R.id.location_permission), this, Manifest.permission.ACCESS_COARSE_LOCATION, this.eventLogger);
            // Request codes 2 (microphone) and 3 (location) route permission results to the controllers
            setPermissionsCallback(microphonePermissionController, 2);
            setPermissionsCallback(locationPermissionController, 3);
        }

        return mainView;
    }

    /**
     * Builds the layout manager, adapter and category callback for the current recycler view;
     * createTabScreen drops an adapter left from an earlier view first.
     */
    private void setupForRecyclerView() {
        // Builds only when there is no adapter, so repeated calls keep the current one.
        if (adapter == null) {
            recyclerView.setLayoutManager(new SmoothScrollingLinearLayoutManager(getContext()));

            // Tile type codes the adapter handles; -42 is looked up below for the category tile
            // configurator.
            HashSet<Integer> enabledTileTypes = new HashSet<>(Arrays.asList(new Integer[]{1005, -44, -41, -42, -1,
                    -2, -13, -43}));
            adapter = new ShoppingListAnimationAdapter(screenGlobals, this, null, recyclerView, enabledTileTypes, null, converter);
            adapter.removeDefaultItemDecoration();
            adapter.setPadding(51, FOOTER_HEIGHT_DP);

            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);

            // Category tiles get an expand and collapse callback bound to this recycler view and
            // adapter; the cast relies on the configurator for -42 being a
            // ShoppingListCategoryTileViewHolderConfigurator.
            SLCategoryExpandCollapseCallback slCategoryExpandCollapseCallback = new SLCategoryExpandCollapseCallback(recyclerView, adapter);
            ShoppingListCategoryTileViewHolderConfigurator slCategoryTileViewHolderConfigurator = (ShoppingListCategoryTileViewHolderConfigurator)adapter.getViewHolderConfigurator(-42);
            slCategoryTileViewHolderConfigurator.setCallback(slCategoryExpandCollapseCallback);
        }
    }

    @Override
    public AppScreen.BackPressedState onBackPressed() {
        // Back closes the open dropdown first, then the open picker, and falls through to the
        // tab's default only when neither is shown; with both open, two presses close them before
        // any navigation.
        AppScreen.BackPressedState state;

        // If the user is hitting the back button, then they shouldn't see the dropdown
        if (slListsDropdownController.isShown()) {
            slListsDropdownController.hideDropdown();
            state = AppScreen.BackPressedState.DONT_GO_BACK;
        } else if (slEntryPickerController.isShown()) {
            slEntryPickerController.hidePicker(true);
            state = AppScreen.BackPressedState.DONT_GO_BACK;
        } else {
            state = super.onBackPressed();
        }
        return state;
    }

    @Override
    public void onRefreshSelected() {
    }

    @Override
    protected void onScreenDidShow() {
        super.onScreenDidShow();
        slFirstUseAnimationController.maybeDisplayFirstUseView();

        // A refresh deferred while the screen was inactive runs here, animated, and is then
        // cleared.
        if (shouldRefresh) {
            updateList(true);
            shouldRefresh = false;
        }

        if (FeatureFlagHelper.useNewPermissions()) {
            locationPermissionController.managePermission();
            microphonePermissionController.managePermission();
        }
    }

    /**
     * isHeaderShown flips first, so a second call before the animation ends is ignored; without
     * animation the header is simply set to GONE.
     */
    public void hideHeader(boolean animate) {
        if (isHeaderShown) {
            isHeaderShown = false;
            if (animate) {
                hideHeader();
            } else {
                tabLayout.setVisibility(View.GONE);
                toolbar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shrinks the tab bar and toolbar from their captured heights to 1 pixel, then hides them.
     * With toolbarHeight 168, t = 0.5 gives 84 px, and Math.max keeps each bar at least 1 px tall
     * until the end.
     */
    public void hideHeader() {
        if (headerAnim != null) {
            // Cancelling also runs the old animation's end listener, so a cancelled show resets
            // heights to WRAP_CONTENT before the new hide starts from its captured height.
            headerAnim.cancel();
            headerAnim = null;
        }
        headerAnim = ValueAnimator.ofFloat(1.0f, 0.0f);
        headerAnim.setDuration(ANIMATION_DURATION);
        headerAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                // A single toolbar.requestLayout follows both height writes for this frame.
                tabLayout.getLayoutParams().height = (int)Math.max(1, tabLayoutHeight * t);
                toolbar.getLayoutParams().height = (int)Math.max(1, toolbarHeight * t);
                toolbar.requestLayout();
            }
        });
        headerAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Visibility changes only at the end, so both bars stay visible while they shrink.
                tabLayout.setVisibility(View.GONE);
                toolbar.setVisibility(View.GONE);
                headerAnim = null;
            }
        });
        headerAnim.start();
    }

    /**
     * Without animation, any running animation is cancelled before the visibility changes; cancel
     * runs its end listener, and a running hide's listener would otherwise set GONE after this
     * method.
     */
    public void showHeader(boolean animate) {
        if (!isHeaderShown) {
            isHeaderShown = true;
            if (animate) {
                showHeader();
            } else {
                if (headerAnim != null) {
                    headerAnim.cancel();
                    headerAnim = null;
                }
                tabLayout.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.VISIBLE);
                // WRAP_CONTENT replaces the fixed pixel heights left by an earlier animation.
                tabLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                toolbar.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                toolbar.requestLayout();
            }
        }
    }

    /**
     * Grows the bars from 1 px back to their captured heights, makes them visible when the
     * animation starts, and at the end returns them to WRAP_CONTENT so they follow their content
     * again.
     */
    public void showHeader() {
        if (headerAnim != null) {
            headerAnim.cancel();
            headerAnim = null;
        }
        headerAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
        headerAnim.setDuration(ANIMATION_DURATION);
        headerAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                tabLayout.getLayoutParams().height = (int)Math.max(1, tabLayoutHeight * t);
                toolbar.getLayoutParams().height = (int)Math.max(1, toolbarHeight * t);
                toolbar.requestLayout();
            }
        });
        headerAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                tabLayout.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                tabLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                toolbar.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                toolbar.requestLayout();
                headerAnim = null;
            }
        });
        headerAnim.start();
    }

    /**
     * Keeps the three copies of the selection (this field, the adapter and the data source) equal;
     * needs the adapter built in setupForRecyclerView.
     */
    private void setSelectedShoppingListId(String selectedShoppingListId) {
        this.selectedShoppingListId = selectedShoppingListId;
        adapter.setShoppingListId(this.selectedShoppingListId);
        shoppingListDataSource.setSelectedShoppingListId(this.selectedShoppingListId);
    }

    /**
     * Animation follows the toggling-animation flag; the dropdown hook and onScreenDidShow call
     * the boolean form with true directly.
     */
    private void updateList() {
        updateList(FeatureFlagHelper.isAnimationOnTogglingEnabled(clientFlagsManager));
    }

    /**
     * Rebuilds all tiles from the data source's selected list. On an inactive screen it only marks
     * shouldRefresh, so the spinner and tiles stay as they are until the next showing.
     */
    private void updateList(boolean isAnimated) {
        if (!isActiveScreen()) {
            shouldRefresh = true;
            return;
        } else {
            screenLoadingSpinner.setVisibility(View.GONE);
        }
        // If the drop down is showing then its base has been pulled out from under its feet.
        // It is too confusing to keep it showing.
        if (slListsDropdownController != null && slListsDropdownController.isShown()) {
            slListsDropdownController.hideDropdown();
        }

        // The data source decides which list is selected, and its id is written back over the
        // field. When it returns null, the old tiles remain.
        SKAPI.ShoppingListInfo shoppingListInfo =  shoppingListDataSource.getSelectedShoppingList();
        if (shoppingListInfo != null) {
            setSelectedShoppingListId(shoppingListInfo.shoppingListId);
            // Clearing before appending replaces the whole list instead of merging tiles.
            adapter.clear();
            adapter.appendTiles(converter.convert(shoppingListInfo, false, true, isAnimated));

            slEntryPickerController.setSelectedListInfo(shoppingListInfo);
            slListsDropdownController.setSelectedListInfo(shoppingListInfo);
        }
    }

    /**
     * Reads the list, previous-list and entry ids from the event data. Each event type then
     * compares them with selectedShoppingListId to decide whether to redraw. A null selection
     * matches every list event.
     */
    @Override
    public void onNotification(String eventType, HashMap<String, Object> data) {
        String eventListId = null;
        String eventPrevListId = null;
        String entryId = null;
        if (data != null) {
            eventListId = (String)data.get("paramShoppingListId");
            eventPrevListId = (String)data.get("paramPreviousShoppingListId");
            entryId = (String)data.get("paramShoppingListEntryId");
        }
        // An account change clears the converter and resets the stored first-use view state to 0.
        if (eventType.equals("UserAccountIdChangedEvent")) {
            if ( converter != null) {
                converter.clear();
            }
            appPrefs.putInt("shoppinglist_first_use_view_state", 0);
        } else if (eventType.equals("eventShoppingListReady")) {
            updateList();
        } else if (eventType.equals("eventShoppingListCreated")) {
            // A new list is adopted when none is selected or when this screen is the active one.
            if (selectedShoppingListId == null || isActiveScreen()) {
                setSelectedShoppingListId(eventListId);
                updateList();
            }
        } else if (eventType.equals("eventShoppingListCreatedFinished")) {
            // Follows a finished creation only if the shown list was the previous id; with
            // selection "a", prev "a" and new "b", the selection becomes "b" and redraws.
            if (selectedShoppingListId == null || selectedShoppingListId.equals(eventPrevListId)) {
                setSelectedShoppingListId(eventListId);
                updateList();
            }
        } else if (eventType.equals("eventShoppingListChanged")) {
            // Redraws if the changed list is the shown one, under either its current or its
            // previous id.
            if (selectedShoppingListId == null || selectedShoppingListId.equals(eventListId) || selectedShoppingListId.equals(eventPrevListId)) {
                updateList();
            }
        } else if (eventType.equals("eventShoppingListDeleted")) {
            // After the shown list is deleted, the selection moves to whatever list the data
            // source now reports as selected.
            if (selectedShoppingListId == null || selectedShoppingListId.equals(eventListId)) {
                SKAPI.ShoppingListInfo shoppingListInfo = shoppingListDataSource.getSelectedShoppingList();
                setSelectedShoppingListId(shoppingListInfo.shoppingListId);
                updateList();
            }
        } else if (eventType.equals("eventShoppingListEntryCompletionToggled")) {
            // Only deal with events for the list we are viewing.
            if (data != null && eventListId != null && eventListId.equals(selectedShoppingListId)) {
                ShoppingListEntry entry = shoppingListDataSource.getShoppingListEntry(eventListId, entryId);
                if (entry != null) {
                    // On the active screen with toggle animation off, a full redraw happens only
                    // for a state-1 entry that the converter still places in the completed
                    // section. With the flag on, the adapter moves just that entry, completed only
                    // when its state is 2.
                    if (isActiveScreen()) {
                        if(!FeatureFlagHelper.isAnimationOnTogglingEnabled(clientFlagsManager)) {
                            if (entry.state.intValue() == 1 && converter.isEntryInCompletedSection(selectedShoppingListId, entryId)) {
                                updateList();
                            }
                        } else {
                            boolean isCompleted = entry.state.intValue() == 2;
                            adapter.toggleCompleted(entryId, isCompleted);
                        }
                    }
                }
                // Set for every event about the shown list, redrawn or not, so the next
                // onScreenDidShow rebuilds from scratch.
                shouldRefresh = true;
            }
        } else if (eventType.equals("eventTaxonomyLoaded")) {
            // Redraws only when some entry of the shown list uses the loaded node; the loop stops
            // at the first match.
            SKAPI.ShoppingListInfo list = shoppingListDataSource.getShoppingList(selectedShoppingListId);
            SKAPI.TaxonomyNode taxonomyNode = (SKAPI.TaxonomyNode) data.get(TaxonomyDataSource.PARAM_TAXONOMY_NODE);
            if (list != null && list.entries != null && taxonomyNode != null) {
                for (ShoppingListEntry entry : list.entries) {
                    if (entry.taxonomyNodeId != null && entry.taxonomyNodeId.equals(taxonomyNode.taxonomyNodeId)) {
                        // An entry of this list uses the loaded category, so rerender the list.
                        updateList();
                        break;
                    }
                }
            }
        } else if (eventType.equals("scansUpdatedEvent") ||
                eventType.equals("productsUpdatedEvent")) {
            // Updated scan or product data can change how entries are converted, so the whole list
            // is rebuilt.
            updateList();
        }
    }
}
