/*
 * Builds and drives a category jump picker over a scan list. On any adapter data change it
 * regroups the adapter's filtered tiles into categories with pending scans, and shows the picker
 * only when both thresholds are met. While the list scrolls, the picker container slides between
 * hidden (Y -pickerHeight) and shown (Y 0). A sticky dummy copy of the current category header
 * tile sits beneath it and is pushed up as the next header arrives, and the picker snaps open or
 * closed when scrolling stops. Tapping the picker header toggles the category ListView, which gets
 * a dismiss footer filling any leftover space.
 */
package com.melmetro.app.products;

import android.content.Context;
import com.melmetro.app.products.CategoryJumper.CategoryInfo;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventRecyclerViewCoordinator;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.tileViewHolderConfigurators.TileViewHolderConfigurator;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.view.SKRecyclerView.ISKRecyclerViewModule;
import app.feed.decoration.TileViewHolder;
import com.melmetro.app.view.SKRecyclerView.SKRecyclerView;
import com.melmetro.app.view.recyclerView.SmoothScrollingLinearLayoutManager;
import com.melmetro.app.view.SKRecyclerView.SmoothScrollingStaggeredGridLayoutManager;
import com.melmetro.app.view.SKRecyclerView.TopSpacingItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class CategoryJumperController extends RecyclerView.AdapterDataObserver implements ISKRecyclerViewModule {

    /**
     * A picker is shown only with at least this many categories that still have pending scans,
     * counted after empty categories are dropped.
     */
    private int MIN_JUMP_HEADER_CATEGORIES = 3;
    /**
     * Minimum total of pending scans across all categories before the picker is shown; both
     * thresholds must be met.
     */
    private int MIN_JUMP_HEADER_SCANS = 6;
    /**
     * Converted with the screen density for the spacing decoration, pickerHeight and the footer
     * sizing.
     */
    private float JUMP_CATEGORY_HEIGHT_DP = 50;

    private AppScreen appScreen;
    private SKRecyclerView scanRecyclerView;
    private JumpCapableAdapter jumpCapableAdapter;
    private ScanCategoryJumpAdapter scanCategoryJumpAdapter;
    private ListView categoryJumpList;
    private View categoryJumpHeader;
    private ViewGroup stickyHeaderDummy;
    private View.OnClickListener categoryListToggleListener;
    private View dismissFooter;
    private boolean areShowingJumpHeader;
    private boolean categoryJumpListIsShowing;
    private TopSpacingItemDecoration topSpacingItemDecoration;
    /**
     * Y of the picker container, kept between -pickerHeight (fully hidden above the top) and 0
     * (fully shown).
     */
    private int containerPosition = 0;
    /**
     * Y requested for the sticky dummy header before its child's top margin is subtracted;
     * pickerHeight places it just under the shown picker.
     */
    private int dummyPosition = 0;
    /**
     * Starts as 50 dp in pixels and is replaced by the header's laid-out height once a sticky
     * header has been inflated.
     */
    private int pickerHeight = 0;
    /**
     * Measured height of the sticky dummy, 0 until the first post-layout measurement after
     * inflation.
     */
    private int dummyHeight = 0;
    // Set once adding the dismiss footer has been attempted; reset
    // whenever the jump header is set up again.
    private boolean triedToAddFooter;
    private int minIndex = 0; // beginning of actual content, equivalent to length of pseudo header
    /**
     * Keeps the impression event to one per controller instance.
     */
    private boolean didImpressionLog;
    private TileViewHolderConfigurator stickyHeaderRendererConfigurator;
    /**
     * Last category tile whose type the dummy was inflated for; a tile of a different type forces
     * re-inflation.
     */
    private TileInfoV2 storedHeaderTile;
    private TileViewHolder stickyHeaderViewHolder;
    private View jumpHeaderContainer;

    // Tile types counted as scans within a category
    private HashSet<Integer> contentTileTypes = new HashSet<>(
            Arrays.asList(Integer.valueOf(23), Integer.valueOf(50), Integer.valueOf(44))
    );

    /**
     * The adapter must already be set on the recycler view and must implement JumpCapableAdapter,
     * or the cast fails.
     */
    public CategoryJumperController(AppScreen appScreen, View mainView, SKRecyclerView recyclerView) {
        super();
        this.appScreen = appScreen;
        this.scanRecyclerView = recyclerView;
        this.jumpCapableAdapter = (JumpCapableAdapter) scanRecyclerView.getAdapter();
        categoryJumpList = (ListView) mainView.findViewById(R.id.category_jump_list_view);
        categoryJumpHeader = mainView.findViewById(R.id.jump_list_header);
        jumpHeaderContainer = mainView.findViewById(R.id.jump_header_container);
        stickyHeaderDummy = (ViewGroup) mainView.findViewById(R.id.sticky_header_dummy);
        pickerHeight = FrameConfigurator.pixelDimension((int) JUMP_CATEGORY_HEIGHT_DP, mainView);
        topSpacingItemDecoration = new TopSpacingItemDecoration(pickerHeight);

        // The existing layout manager is swapped for a smooth-scrolling one of the same kind: a
        // vertical two-span staggered grid, or else a vertical linear list.
        if (scanRecyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            SmoothScrollingStaggeredGridLayoutManager layoutManager = new SmoothScrollingStaggeredGridLayoutManager(2 /*spanCount*/, LinearLayoutManager.VERTICAL /*orientation*/);
            scanRecyclerView.setLayoutManager(layoutManager);
        }
        else {
            LinearLayoutManager layoutManager = new SmoothScrollingLinearLayoutManager(appScreen.getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            scanRecyclerView.setLayoutManager(layoutManager);
        }
        // Registering as a module and as a data observer is what routes scroll events to
        // onScrolled and every data change to setupJumpHeader.
        scanRecyclerView.addModule(this);
        jumpCapableAdapter.registerAdapterDataObserver(this);

        scanCategoryJumpAdapter = new ScanCategoryJumpAdapter(appScreen.getContext(), appScreen, this);
        categoryJumpList.setAdapter(scanCategoryJumpAdapter);

        // Shared by the picker header and the dismiss footer, so tapping either one flips the
        // list's visibility.
        categoryListToggleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryJumpListIsShowing = !categoryJumpListIsShowing;
                categoryJumpList.setVisibility(categoryJumpListIsShowing ? View.VISIBLE : View.INVISIBLE);
                // we try to add the footer inside of a post so the list has been laid out
                // only try to add once though
                if (triedToAddFooter == false) {
                    categoryJumpList.post(new Runnable() {
                        @Override
                        public void run() {
                            LayoutInflater inflater = (LayoutInflater) CategoryJumperController.this.appScreen.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            maybeAddCategoryJumpFooter(inflater);
                        }
                    });
                    triedToAddFooter = true;

                }
            }
        };
        categoryJumpHeader.setOnClickListener(categoryListToggleListener);

        // The header gets a click log record with impressions suppressed, because the impression
        // is logged separately in setupJumpHeader; only a header implementing IUserEventView takes
        // it.
        SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
        clientLogRecord.action = 4;
        clientLogRecord.element = 143;
        IUserEventView.OptionalSetupParams optionalSetupParams = new IUserEventView.OptionalSetupParams();
        optionalSetupParams.userEventCoordinator = new UserEventRecyclerViewCoordinator(getClass().getName());
        optionalSetupParams.suppressImpressions = true;
        if (categoryJumpHeader instanceof IUserEventView) {
            ((IUserEventView)categoryJumpHeader).setupEventLog(clientLogRecord, this.appScreen.eventLogger, optionalSetupParams);
        }
    }

    public boolean isShowingController() {
        return areShowingJumpHeader;
    }

    /**
     * Works from an estimated row height, not measured rows: each row is taken as ceil(50 dp)
     * pixels, plus one extra row as margin. With density 2 and 4 categories, rows are 100 px and
     * items 400 + 100 = 500, so a parent 800 px tall gets a 300 px footer; with 8 categories (900
     * px) no footer is added.
     */
    private void maybeAddCategoryJumpFooter(LayoutInflater inflater) {
        float density = appScreen.getContext().getResources().getDisplayMetrics().density;
        ListAdapter listAdapter = categoryJumpList.getAdapter();
        int numberOfItems = listAdapter.getCount();

        // get total height of all items.
        int itemsHeight = numberOfItems * (int) Math.ceil(JUMP_CATEGORY_HEIGHT_DP * density);
        int marginHeight = (int) Math.ceil(JUMP_CATEGORY_HEIGHT_DP * density);
        itemsHeight = itemsHeight + marginHeight;
        // Get the height of the parent view
        int parentHeight = ((View)categoryJumpList.getParent()).getMeasuredHeight();
        int footerHeight = parentHeight - itemsHeight;

        // if the items don't fill the parent, fill the remaining space with a footer
        // that dismisses the list when clicked
        if (footerHeight > 0) {
            dismissFooter = inflater.inflate(R.layout.list_dismiss_footer, categoryJumpList, false);
            ViewGroup.LayoutParams layoutParams = dismissFooter.getLayoutParams();
            layoutParams.height = parentHeight - itemsHeight;
            dismissFooter.setLayoutParams(layoutParams);
            dismissFooter.setOnClickListener(categoryListToggleListener);
            categoryJumpList.addFooterView(dismissFooter);
            // Setting the same adapter again makes the list rebind with the footer in place.
            categoryJumpList.setAdapter(scanCategoryJumpAdapter);
        }
    }

    public void setMinIndex(int minIndex) {
        this.minIndex = minIndex;
    }

    /**
     * Walks the tiles in order, opening a category at each header tile and counting the pending
     * scans of content tiles into the latest one; listPosition is each header's index in
     * scanTiles. A scan counts as pending unless both scanCompleted and receiptScanCompleted are
     * true. Tiles of other types only advance the index.
     */
    public void setupJumpHeader(List<TileInfoV2> scanTiles) {
        ArrayList<CategoryInfo> categoryInfos =  new ArrayList<>();
        int listPosition = 0;
        int totalNumScans = 0;
        for (TileInfoV2 row : scanTiles) {
            if (jumpCapableAdapter.isHeaderTile(row)) {
                categoryInfos.add(new CategoryInfo(row.title, row.productHierarchyId, listPosition));
            }
            else if (contentTileTypes.contains(row.type)) {
                if (categoryInfos.size() == 0) {
                    // A content tile before any category header stops
                    // collecting categories.
                    break;
                }
                if (!isTrue(row.scanCompleted) || !isTrue(row.receiptScanCompleted)) {
                    categoryInfos.get(categoryInfos.size() - 1).numScans++;
                    totalNumScans++;
                }
            }
            listPosition++;
        }

        // remove headers that don't have any scans
        List<Integer> categoryIndexsToRemove = new ArrayList<>();
        int categoryIndex = 0;
        for (CategoryInfo categoryInfo : categoryInfos) {
            if (categoryInfo.numScans == 0) {
                categoryIndexsToRemove.add(categoryIndex);
            }
            categoryIndex++;
        }
        Collections.sort(categoryIndexsToRemove, Collections.<Integer> reverseOrder());
        for (Integer index : categoryIndexsToRemove) {
            // intValue() selects remove(int), removing by position rather than by an equal Integer
            // element.
            categoryInfos.remove(index.intValue());
        }

        // Removed first on every rebuild so the decoration is never added twice; it is added back
        // only when there is no pseudo header (minIndex 0), reserving pickerHeight at the top of
        // the list.
        scanRecyclerView.removeItemDecoration(topSpacingItemDecoration);
        if (categoryInfos.size() >= MIN_JUMP_HEADER_CATEGORIES &&
                totalNumScans >= MIN_JUMP_HEADER_SCANS) {
            areShowingJumpHeader = true;
            jumpHeaderContainer.setVisibility(View.VISIBLE);
            categoryJumpHeader.setVisibility(View.VISIBLE);
            // Clearing the flag and the old footer makes the footer height be recomputed for the
            // new category count the next time the list opens.
            triedToAddFooter = false;
            if (dismissFooter != null) {
                categoryJumpList.removeFooterView(dismissFooter);
            }
            if (minIndex == 0) {
                scanRecyclerView.addItemDecoration(topSpacingItemDecoration);
            }
            scanCategoryJumpAdapter.setCategories(categoryInfos);
            scanCategoryJumpAdapter.notifyDataSetChanged();
            if (!didImpressionLog) {
                SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
                logRecord.action = 3;
                logRecord.element = 143;
                appScreen.eventLogger.detectedEvent(logRecord);
                didImpressionLog = true;
            }
        } else {
            areShowingJumpHeader = false;
            // Only the container is hidden; categoryJumpHeader keeps its visibility.
            jumpHeaderContainer.setVisibility(View.GONE);
        }
    }

    /**
     * A null Boolean counts as false.
     */
    private boolean isTrue(Boolean b) {
        return b != null && b == true;
    }

    /**
     * Closing the list first keeps it from covering the scan list while it scrolls.
     */
    public void scrollToPosition(int scrollPos) {
        // Set the category jump list to invisible as we scroll
        categoryJumpList.setVisibility(View.INVISIBLE);
        categoryJumpListIsShowing = false;

        // Scroll to the next item when it is laid out.
        if (scanRecyclerView.getChildAt(scrollPos + 1) != null) {
            scrollPos = scrollPos + 1;
        }
        scanRecyclerView.smoothScrollToPosition(scrollPos);
    }

    /**
     * Every observer callback ignores the changed range and rebuilds the whole picker from the
     * adapter's current filtered tiles.
     */
    public void onChanged() {
        setupJumpHeader(jumpCapableAdapter.getFilteredTiles());
    }

    public void onItemRangeChanged(int positionStart, int itemCount) {
        setupJumpHeader(jumpCapableAdapter.getFilteredTiles());
    }

    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        setupJumpHeader(jumpCapableAdapter.getFilteredTiles());
    }

    public void onItemRangeInserted(int positionStart, int itemCount) {
        setupJumpHeader(jumpCapableAdapter.getFilteredTiles());
    }

    public void onItemRangeRemoved(int positionStart, int itemCount) {
        setupJumpHeader(jumpCapableAdapter.getFilteredTiles());
    }

    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        setupJumpHeader(jumpCapableAdapter.getFilteredTiles());
    }

    @Override
    public void onItemActive(SKRecyclerView recyclerView, View v, int position) {
    }

    @Override
    public void onItemInactive(SKRecyclerView recyclerView, View v, int position) {
    }

    @Override
    public void onAttach(SKRecyclerView recyclerView) {}

    private float getYForHeaderDummy() {
        if (stickyHeaderDummy.getChildCount() > 0) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) stickyHeaderDummy.getChildAt(0).getLayoutParams();
            return dummyPosition - lp.topMargin;
        }
        return dummyPosition;
    }

    @Override
    public void onScrolled(SKRecyclerView rv, int dx, int dy) {
        // Clears the top margin on the first real content tile on each scroll.
        RecyclerView.ViewHolder firstTileHolder = rv.findViewHolderForAdapterPosition(minIndex);
        if (firstTileHolder != null) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) firstTileHolder.itemView.getLayoutParams();
            lp.topMargin = 0;
        }
        // While the pseudo header is still on screen the picker stays hidden; while the jump list
        // is open the picker is pinned fully shown.
        if (minIndex > 0 && rv.findFirstVisibleItemPosition() < minIndex) {
            jumpHeaderContainer.setVisibility(View.GONE);
        }
        else if (minIndex > 0 && categoryJumpListIsShowing) {
            jumpHeaderContainer.setY(0);
            jumpHeaderContainer.setVisibility(View.VISIBLE);
        }
        else {
            // If we are showing a pseudo header and the container is hidden,
            // show it placed just above the top.
            if (minIndex > 0 && jumpHeaderContainer.getVisibility() == View.GONE) {
                // Parked at -pickerHeight so it slides in from above instead of appearing at once.
                jumpHeaderContainer.setY(-pickerHeight);
                jumpHeaderContainer.setVisibility(View.VISIBLE);
            }
            if (areShowingJumpHeader) {
                int nextHeaderTileScrollPosition = getNextHeaderTileScrollPosition(rv);
                if (dy > 0) { //scrolling down
                    updateStickyHeaderTitle(rv);
                    // With the picker fully hidden, only the dummy moves: a next header whose Y
                    // lies in (0, dummyHeight] pushes it up. With pickerHeight 100, dummyHeight 80
                    // and the header at 30, dummyPosition is -(80 - 30) + 100 = 50.
                    if (containerPosition == -pickerHeight) {
                        if (nextHeaderTileScrollPosition > 0 && nextHeaderTileScrollPosition <= dummyHeight) {
                            dummyPosition = -(dummyHeight - nextHeaderTileScrollPosition) + pickerHeight;
                        }
                        else {
                            dummyPosition = pickerHeight;
                        }
                        stickyHeaderDummy.setY(getYForHeaderDummy());
                    } else {
                        // Apply dy without exceeding the limit of the container dimension
                        containerPosition = Math.min(0, Math.max(-pickerHeight, (int) jumpHeaderContainer.getY() - dy));
                        jumpHeaderContainer.setY(containerPosition);
                    }
                }
                if (dy < 0) { //scrolling up
                    int nextHeaderPosition = getNextHeaderTileScrollPosition(rv);
                    // Bottom edge of the dummy when it sits directly under the picker.
                    int topOfScreen = containerPosition + pickerHeight + dummyHeight;
                    // A header at or above the picker's bottom edge, or no visible header
                    // (Integer.MIN_VALUE), lets the picker slide down by -dy; from -100 with dy
                    // -30 it moves to -70.
                    if (nextHeaderPosition <= containerPosition + pickerHeight) {
                        containerPosition = Math.min(0, Math.max(-pickerHeight, containerPosition - dy));
                        dummyPosition = pickerHeight; // reset the sticky header position
                        jumpHeaderContainer.setY(containerPosition); // move the picker container
                        stickyHeaderDummy.setY(getYForHeaderDummy()); // reset to original position
                    }
                    else if (nextHeaderPosition < topOfScreen) {
                        updateStickyHeaderTitle(rv);
                        dummyPosition = nextHeaderPosition - dummyHeight - containerPosition;
                        stickyHeaderDummy.setY(getYForHeaderDummy());
                    }
                    else {
                        // No header near the top: slide the picker and park the dummy under it.
                        updateStickyHeaderTitle(rv);
                        containerPosition = Math.min(0, Math.max(-pickerHeight, containerPosition - dy));
                        dummyPosition = pickerHeight;
                        jumpHeaderContainer.setY(containerPosition);
                        stickyHeaderDummy.setY(getYForHeaderDummy());
                    }
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(SKRecyclerView rv, int scrollState) {
        // Runs only when scrolling stops with the picker part-way shown.
        if (areShowingJumpHeader && scrollState == RecyclerView.SCROLL_STATE_IDLE &&
                -containerPosition != pickerHeight && containerPosition != 0) {
            // idleHeaderOffset is the visible part of the picker. With pickerHeight 100, a
            // container at -30 shows 70, which is at least 50, so it opens fully and the list
            // scrolls by -30. At -70 it shows 30, so it hides and the list scrolls by 30, keeping
            // the content in step with the picker.
            int idleHeaderOffset = pickerHeight + containerPosition;
            int recyclerViewOffset = idleHeaderOffset;
            int snapDistance = pickerHeight/2;
            if (idleHeaderOffset >= snapDistance) {
                containerPosition = 0;
                recyclerViewOffset = idleHeaderOffset - pickerHeight;
            }
            else {
                containerPosition = -pickerHeight;
            }
            jumpHeaderContainer.setY(containerPosition);
            jumpHeaderContainer.requestLayout();
            rv.scrollBy(0, recyclerViewOffset);
        }
     }

    /**
     * Returns the on-screen Y of the first header tile among the visible positions, or
     * Integer.MIN_VALUE if none is visible or the adapter is not a JumpCapableAdapter. The probe
     * tile carries only a type, so this relies on isHeaderTile deciding from the type alone.
     */
    private int getNextHeaderTileScrollPosition(SKRecyclerView scanRecyclerView) {
        RecyclerView.Adapter tempAdapter = scanRecyclerView.getAdapter();
        if (tempAdapter != null && tempAdapter instanceof JumpCapableAdapter) {
            int firstVisibleItem = scanRecyclerView.findFirstVisibleItemPosition();
            int lastVisibleItem = scanRecyclerView.findLastVisibleItemPosition();
            JumpCapableAdapter scansListAdapter = (JumpCapableAdapter) tempAdapter;
            TileInfoV2 viewType = new TileInfoV2();
            for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                viewType.type = scansListAdapter.getItemViewType(i);
                if (scansListAdapter.isHeaderTile(viewType)) {
                    // The child index is the adapter position minus the first visible position.
                    return (int) scanRecyclerView.getChildAt(i - firstVisibleItem).getY();
                }
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Shows the category header covering the first visible position in the dummy, and hides the
     * dummy when there is none.
     */
    private void updateStickyHeaderTitle(SKRecyclerView scanRecyclerView) {
        RecyclerView.Adapter tempAdapter = scanRecyclerView.getAdapter();
        if (tempAdapter != null && tempAdapter instanceof JumpCapableAdapter) {
            JumpCapableAdapter scansListAdapter = (JumpCapableAdapter) tempAdapter;
            int firstVisibleItem = scanRecyclerView.findFirstVisibleItemPosition();
            TileInfoV2 currentTile = scansListAdapter.getCategoryTileForPosition(firstVisibleItem);
            if (currentTile == null) {
                stickyHeaderDummy.setVisibility(View.GONE);
            }
            else {
                // When the category tile type changes,
                // we re-inflate the dummy header.
                if (storedHeaderTile == null ||
                        currentTile.type != storedHeaderTile.type ||
                        stickyHeaderRendererConfigurator == null) {
                    stickyHeaderRendererConfigurator = scansListAdapter.getViewHolderConfigurator(currentTile.type);
                    storedHeaderTile = currentTile;

                    // Inflate the tile layout and wrap it in a view holder
                    stickyHeaderDummy.removeAllViewsInLayout();
                    LayoutInflater inflater = (LayoutInflater) scanRecyclerView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    inflater.inflate(stickyHeaderRendererConfigurator.getLayoutId(), stickyHeaderDummy, true);
                    stickyHeaderViewHolder = new TileViewHolder(stickyHeaderDummy);
                    updateContainerLayout();
                }
                // Once we have the stickyHeaderViewHolder, bind it to the current
                // category HeaderTile.
                if (stickyHeaderRendererConfigurator != null && stickyHeaderViewHolder != null) {
                    stickyHeaderRendererConfigurator.bindViewHolder(stickyHeaderViewHolder, currentTile);
                    stickyHeaderDummy.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
    }

    /**
     * Posted so both heights are read after the new content has been laid out; until then
     * pickerHeight keeps its previous value and dummyHeight may be 0.
     */
    private void updateContainerLayout() {
        stickyHeaderDummy.post(new Runnable() {
            @Override
            public void run() {
                pickerHeight = categoryJumpHeader.getHeight();
                dummyHeight = stickyHeaderDummy.getMeasuredHeight();
            }
        });
    }

    /**
     * When minIndex > 0, scrollToPosition clears categoryJumpListIsShowing first, so the toggle
     * below always opens the list; without a pseudo header it flips the current state the same way
     * a header tap does.
     */
    public void showJumpToCategoryList() {
        categoryJumpHeader.setVisibility(View.VISIBLE);
        //If there is a pseudo header, scroll past it
        if (minIndex > 0) {
            scrollToPosition(minIndex);
        }
        categoryJumpListIsShowing = !categoryJumpListIsShowing;
        categoryJumpList.setVisibility(categoryJumpListIsShowing ? View.VISIBLE : View.INVISIBLE);
        // we try to add the footer inside of a post so the list has been laid out
        // only try to add once though
        if (triedToAddFooter == false) {
            categoryJumpList.post(new Runnable() {
                @Override
                public void run() {
                    LayoutInflater inflater = (LayoutInflater) CategoryJumperController.this.appScreen.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    maybeAddCategoryJumpFooter(inflater);
                }
            });
            triedToAddFooter = true;

        }
    }
}
