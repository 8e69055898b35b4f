/*
 * Backs the deals list with a filter row at the top, an optional offline tile, and one row per
 * deal or scan-bonus tile. The screen feeds pages in through addDeals or addDealsWithErrorTile and
 * empties the list with clearDeals, and the shouldDisplayError flag shifts every list position
 * onto dealRows through getDealRowPosition. The row type at each position decides which
 * configurator builds the view. For each row it binds, the adapter asks the image controller to
 * fetch images; the controller gets URLs from urlsForPosition and hands bitmaps back through
 * responseReceived. The adapter also finds the first scan-bonus tile, starts its header countdown,
 * and reports that tile's list position.
 */
package com.melmetro.app.deals;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.flags.SKFlags;
import com.melmetro.app.controllers.IImageControllerCallback2;
import com.melmetro.app.controllers.ListImageController2;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.logging.UserEventListViewCoordinator;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.newUserBonusFlow.INewUserScanBonusHeaderAdapter;
import com.melmetro.app.newUserBonusFlow.NewUserScanBonusFlowController;
import com.melmetro.app.newUserBonusFlow.NewUserScanBonusHeaderTimerController;
import com.melmetro.app.tileViewConfigurators.DealTileConfigurator;
import com.melmetro.app.tileViewConfigurators.NewUserScanBonusTileConfigurator;
import com.melmetro.app.tileViewConfigurators.OfflineTileConfigurator;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.view.PagingReloadAdapter;
import com.melmetro.app.view.SKListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class DealsAdapter extends PagingReloadAdapter
                          implements IImageControllerCallback2, INewUserScanBonusHeaderAdapter {
    /**
     * Holds only tiles whose type is in SUPPORTED_TILE_TYPES, in arrival order across pages; list
     * positions map onto it with an offset of 1, or 2 when the error tile is shown.
     */
    private ArrayList<TileInfoV2> dealRows;
    private ListImageController2 imageController;
    private WeakReference<DealsScreen> dealsScreenRef;
    private DealTileConfigurator dealTileConfigurator;
    private OfflineTileConfigurator offlineTileConfigurator;
    private NewUserScanBonusTileConfigurator newUserScanBonusTileConfigurator;
    private Context context;
    private UserEventLogger eventLogger;
    private NewUserScanBonusHeaderTimerController newUserScanBonusHeaderTimerController;
    /**
     * Index into dealRows of the first type-15 tile, or null when none has been seen; set once and
     * reset only by clearDeals.
     */
    private Integer newUserScanBonusTileIndex;
    /**
     * Starts true, so onNextPageRequested fetches nothing until clearDeals sets it false.
     */
    private boolean noMorePages;

    /**
     * Tile types kept by addDealsHelper; the constructor adds 15 when the scan-bonus feature flag
     * is on, so without the flag those tiles are dropped.
     */
    private List<Integer> SUPPORTED_TILE_TYPES = new ArrayList<Integer>(Arrays.asList(
            13));

    // Used to decide if we should show the offline_tile
    private boolean shouldDisplayError;

    /**
     * The ordinals are used as the list view types, so getViewTypeCount stays correct only while
     * every row kind has a constant here.
     */
    private enum DealsListRowType {
        FILTER_ROW,
        NO_NETWORK_ROW,
        DEAL_TILE_ROW,
        NEW_USER_SCAN_BONUS_ROW
    }

    public DealsAdapter(Context context,
                        DealsScreen dealsScreen,
                        SKListView listView,
                        ImageManager imageManager,
                        FrameConfigurator frameConfigurator,
                        NewUserScanBonusFlowController newUserScanBonusFlowController,
                        NewUserScanBonusHeaderTimerController newUserScanBonusHeaderTimerController,
                        UserEventListViewCoordinator listViewCoordinator,
                        UserEventLogger userEventLogger, URLDispatcher dispatcher,
                        ClientFlagsManager clientFlagsManager,
                        DealsDataSource dealsDataSource) {
        this.context = context;
        this.dealsScreenRef = new WeakReference<DealsScreen>(dealsScreen);
        this.imageController = new ListImageController2(imageManager, listView, this);
        this.dealTileConfigurator =
                new DealTileConfigurator(context, imageManager, userEventLogger,
                        listViewCoordinator, dealsScreen,
                        dispatcher, frameConfigurator, clientFlagsManager, dealsDataSource);
        this.eventLogger = userEventLogger;
        this.pagingListViewRef = new WeakReference<>(listView);
        this.offlineTileConfigurator = new OfflineTileConfigurator(context, eventLogger, listViewCoordinator,
                dealsScreen);
        this.newUserScanBonusTileConfigurator = new NewUserScanBonusTileConfigurator(context,
                eventLogger, listViewCoordinator, frameConfigurator, newUserScanBonusFlowController,
                newUserScanBonusHeaderTimerController);
        this.newUserScanBonusHeaderTimerController = newUserScanBonusHeaderTimerController;
        if (SKFlags.getInstance().isFlagEnabled(
                "FEATURE_FLAG_NEW_USER_SCAN_BONUS_TILE")) {
            SUPPORTED_TILE_TYPES.add(15);
        }

        dealRows = new ArrayList<TileInfoV2>();
        // No pages may be requested until clearDeals sets noMorePages to false.
        this.noMorePages = true;
    }

    // Drops the rows and cancels all pending image fetches
    @Override
    public void destroyAdapter() {
        // Call this last: every method that reads dealRows relies on the list being non-null.
        this.dealRows = null;
        this.imageController.cancelAll();
    }

    @Override
    public int getViewTypeCount() {
        // Four view types, one per enum constant, so recycled views never cross row kinds.
        return DealsListRowType.values().length;
    }

    /**
     * First tile is always the filter row and the second tile is the offline tile(if
     * there was an error fetching deals). The deals/other tiles follow.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return DealsListRowType.FILTER_ROW.ordinal();
        } else if (position == 1) {
            return (shouldDisplayError) ? DealsListRowType.NO_NETWORK_ROW.ordinal()
                    : getTileType(position);
        } else {
            return getTileType(position);
        }
    }

    /**
     * Only type 13 maps to a deal tile; any other supported type renders as a scan-bonus tile.
     */
    private int getTileType(int position) {
        TileInfoV2 tileInfoV2 = dealRows.get(getDealRowPosition(position));
        return (tileInfoV2.type == 13)
                ? DealsListRowType.DEAL_TILE_ROW.ordinal()
                : DealsListRowType.NEW_USER_SCAN_BONUS_ROW.ordinal();
    }

    // +2 for the error tile and the filter tile when we've encountered an error
    // Otherwise just 1 for the filter tile.
    @Override
    public int getCount() {
        // For example, five stored tiles give 7 rows when the error tile is shown, and 6 when it
        // is not.
        return (shouldDisplayError) ? dealRows.size() + 2 : dealRows.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (position == 0) {
            return null;
        }
        if (position == 1) {
            // The error tile at position 1 has no data item.
            return (shouldDisplayError) ? null : dealRows.get(getDealRowPosition(position));
        }
        return dealRows.get(getDealRowPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getRowView(int position, View convertView, ViewGroup parent) {
        // Runs for every position, including the filter and error rows; urlsForPosition returns an
        // empty map for those, so nothing is fetched.
        imageController.fetchImages(position);
        if (position == 0) {
            return getFilterBarView(position, convertView, parent);
        }

        if (position == 1) {
            // Check if we encountered an error and the position of the error tile is 1.
            // Otherwise we have a regular tile.
            return (shouldDisplayError) ? getErrorTile(position, convertView, parent) :
                    getTileView(position, convertView, parent);
        }
        return getTileView(position, convertView, parent);
    }

    /**
     * The choice depends on getItemViewType, so this must only be called for positions that map to
     * a data row.
     */
    private View getTileView(int postition, View convertView, ViewGroup parent) {
        return (getItemViewType(postition) == DealsListRowType.DEAL_TILE_ROW.ordinal()) ?
                getDealTileView(postition, convertView, parent) :
                getNewUserScanBonusTileView(postition, convertView, parent);
    }

    private View getDealTileView(int postition, View convertView, ViewGroup parent) {
        int dataPosition = getDealRowPosition(postition);
        TileInfoV2 rowData = dealRows.get(getDealRowPosition(postition));
        return dealTileConfigurator.getView(rowData, postition, dataPosition, convertView, parent);
    }

    private View getFilterBarView(int position, View convertView, ViewGroup parent) {
        // A recycled view can be reused here because getItemViewType gives position 0 its own
        // type.
        if (convertView == null) {
            // view isn't cached, recreate it
            convertView = LayoutInflater.from(context).inflate(R.layout.deals_filter_row,
                    parent, false /* attachToRoot */);
        }
        TextView filterParamsTextView = (TextView) convertView.findViewById(R.id.filter_params);
        if (dealsScreenRef.get() != null) {
            filterParamsTextView.setText(dealsScreenRef.get().getFilterParams());
        }
        // A new listener is attached on each bind; it holds the adapter only weakly.
        convertView.setOnClickListener(new FilterClickListener(this));
        return convertView;
    }

    /**
     * With the error tile shown at position 1, the configurator receives data position 0 and a
     * null tile.
     */
    private View getErrorTile(int position, View convertView, ViewGroup parent) {
        // We need to do -1 because we don't have a data tile corresponding to the
        // error tile.
        return offlineTileConfigurator.getView(null, position, position - 1, convertView, parent);
    }

    private View getNewUserScanBonusTileView(int postition, View convertView, ViewGroup parent) {
        int dataPosition = getDealRowPosition(postition);
        TileInfoV2 rowData = dealRows.get(dataPosition);
        return newUserScanBonusTileConfigurator.getView(rowData, postition, dataPosition, convertView, parent);
    }

    @Override
    public void onNextPageRequested(int page) {
        // Paging ignores requests after the last page, or once the screen has been collected.
        if (!noMorePages && dealsScreenRef.get() != null) {
            dealsScreenRef.get().fetchNextDealsPage();
        }
    }

    @Override
    public void handleReloadClick() {
        if (dealsScreenRef.get() != null) {
            dealsScreenRef.get().fetchNextDealsPage();
        }
    }

    @Override
    public HashMap<ViewId, String> urlsForPosition(int position, View rowView) {
        HashMap<ViewId, String> viewElemsToUrls = new HashMap<ViewId, String>();
        // Position 0, and position 1 while the error tile is shown, map below zero and have no
        // images.
        if (getDealRowPosition(position) < 0) {
            return viewElemsToUrls;
        }
        TileInfoV2 rowData = dealRows.get(getDealRowPosition(position));
        viewElemsToUrls.put(new ViewId(R.id.deal_image),
                rowData.mainImageUrl);
        viewElemsToUrls.put(new ViewId(R.id.chain_logo_image),
                rowData.chainImageUrl);
        return viewElemsToUrls;
    }

    @Override
    public void responseReceived(int position, ViewId elemId, View rowView,
            String urlString, Bitmap image) {

        // A failed fetch leaves the view as it was.
        if (image == null) {
            return;
        }

        ImageView elem = (ImageView) rowView.findViewById(elemId.intValue());
        elem.setImageBitmap(image);
        // Only the chain logo is made visible here, once its bitmap has arrived.
        if (elemId.intValue() == R.id.chain_logo_image) {
            elem.setVisibility(View.VISIBLE);
        }
    }

    public void addDeals(ArrayList<TileInfoV2> deals, boolean noMorePages) {
        // Clearing the flag before the helper runs keeps row offsets consistent with the rows
        // being added.
        shouldDisplayError = false;
        addDealsHelper(deals, noMorePages);
    }

    public void addDealsWithErrorTile(ArrayList<TileInfoV2> savedDeals) {
        // Saved deals are shown under the error tile and marked as the final page, so paging
        // stops.
        shouldDisplayError = true;
        addDealsHelper(savedDeals, true);
    }

    /**
     * Appends a page after filtering, locates the scan-bonus tile, updates paging state, then
     * refreshes the list.
     */
    private void addDealsHelper(ArrayList<TileInfoV2> deals, boolean noMorePages) {
        // Filtering works on a copy, so the caller's list is not changed.
        ArrayList<TileInfoV2> dealsWithSupportedTypes =
                new ArrayList<TileInfoV2>(deals);
        // Iterating backwards keeps the unvisited indices valid while items are removed.
        for (int i = (dealsWithSupportedTypes.size() - 1); i >= 0; i--) {
            if (!SUPPORTED_TILE_TYPES.contains(dealsWithSupportedTypes.get(i).type)) {
                dealsWithSupportedTypes.remove(i);
            }
        }
        dealRows.addAll(dealsWithSupportedTypes);

        // Scans all rows, not just the new page, but only until a scan-bonus tile is found; later
        // pages never restart the timer.
        if (newUserScanBonusTileIndex == null) {
            for (int i = 0; i < dealRows.size(); i++) {
                TileInfoV2 tileInfo = dealRows.get(i);
                if (tileInfo.type == 15) {
                    newUserScanBonusTileIndex = i;
                    newUserScanBonusHeaderTimerController.setExpiryTs(tileInfo.expirationTimestampMs);
                    newUserScanBonusHeaderTimerController.start();
                    break;
                }
            }
        }

        // Notifying the paging view before notifyDataSetChanged lets it stop asking for pages
        // before the list redraws.
        this.noMorePages = noMorePages;
        if (this.noMorePages) {
            notifyNoMorePages();
        }
        notifyDataSetChanged();
    }

    /**
     * Resets to an empty, pageable state: clears the tile index and timer so the next page can
     * locate the scan-bonus tile again, and cancels image fetches for rows that no longer exist.
     */
    public void clearDeals() {
        this.noMorePages = false;
        dealRows.clear();
        this.newUserScanBonusTileIndex = null;
        this.newUserScanBonusHeaderTimerController.clear();
        imageController.cancelImageFetches();
        notifyMayHaveMorePages();
    }

    // We need to subtract the position by 1 if we are not showing the error tile.
    // Else we need to subtract by 2.
    private int getDealRowPosition(int position) {
        // For example, position 3 maps to dealRows index 1 with the error tile and index 2 without
        // it; positions above the data rows give negative results.
        return shouldDisplayError ? position - 2 : position - 1;
    }

    // Handles clicks on the filter row
    private static class FilterClickListener implements View.OnClickListener {
        private WeakReference<DealsAdapter> dealsAdapterRef;

        public FilterClickListener(DealsAdapter dealsAdapter) {
            dealsAdapterRef = new WeakReference<DealsAdapter>(dealsAdapter);
        }

        @Override
        public void onClick(View v) {
            final DealsAdapter dealsAdapter = dealsAdapterRef.get();
            if (dealsAdapter == null) {
                return;
            }

            // scroll to top immediately
            dealsAdapter.pagingListViewRef.get().setSelectionFromTop(0, 0);

            final DealsScreen dealsScreen = dealsAdapter.dealsScreenRef.get();
            if (dealsScreen != null) {
                // Only a click that opens the filter list is logged; closing it is not.
                if (!dealsScreen.isFilterListVisible())  {
                    dealsAdapter.logFilterRowClick();
                }
                dealsScreen.toggleFilterList();
            }
        }
    }

    /**
     * Sends a client log record with fixed element and action codes through the shared event
     * logger.
     */
    private void logFilterRowClick(){
        SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
        logRecord.element = 99;
        logRecord.action = 4;
        eventLogger.detectedEvent(logRecord);
    }

    @Override
    public Integer getNewUserScanBonusTilePosition() {
        if (newUserScanBonusTileIndex == null) {
            return null;
        }

        if (shouldDisplayError) {
            // 2 because the first item is a filter row, second item is an error row
            return newUserScanBonusTileIndex + 2;
        }

        // 1 because the first item is a filter row
        return newUserScanBonusTileIndex + 1;
    }
}
