package com.melmetro.app.receipts;

import android.graphics.Bitmap;
import androidx.recyclerview.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.products.JumpCapableAdapter;
import com.melmetro.app.products.ScansHiddenTilesManager;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.tileViewHolderConfigurators.ReceiptRulesKickBateItemTileConfigurator;
import com.melmetro.app.tileViewHolderConfigurators.ScanV3ViewHolderConfigurator;
import com.melmetro.app.tileViewHolderConfigurators.SectionHeaderScanMissionViewHolderConfigurator;
import com.melmetro.app.view.SKRecyclerView.SKRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GenericCategoryJumpAdapter extends FeedRecyclerViewAdapter implements
        ScanV3ViewHolderConfigurator.IScanV3TileAdapter,
        SectionHeaderScanMissionViewHolderConfigurator.IScanMissionTileAdapter,
        JumpCapableAdapter,
        DataSourcePageCompletedCallback,
        ReceiptRulesKickBateItemTileConfigurator.RemovableTileAdapter{

    /**
     * Tiles of these types get no dataPos when positions are assigned in insertTiles.
     */
    protected Set<Integer> positionIgnoredTileTypes = new HashSet<>(Arrays.asList(
            22,
            24));
    protected Set<Integer> headerTileTypes = new HashSet<>(48);
    protected Set<Integer> countIgnoredTileTypes = new HashSet<>();
    private WeakReference<AppScreen> screenRef;
    private List<TileInfoV2> unfilteredFeedTiles;
    private SparseArray<TileInfoV2> positionToCategoryTile;
    private SKRecyclerView skRecyclerView;
    private String locationId;
    KickbateItemDataSource dataSource;
    // Held here because the adapter keeps its page source only weakly.
    private PageSource dataSourcePages;
    private ScansHiddenTilesManager scansHiddenTilesManager;
    // The callback for the state of the items
    private WeakReference<IItemStateCallback> itemStateCallbackRef;


    /**
     * This interface will allow clients to define behavior when an item in this adapter toggles state.
     */
    public interface IItemStateCallback {
        /**
         * Toggles the state of the ID.
         * @param suffix - Used to differentiate things beyond the basic product ID
         * @param receiptId the single ID that should be toggled
         * @return the current state of the ID
         */
        boolean toggle(String suffix, String receiptId);

        /**
         * Receipt kicks value; used for header update.
         * @param receiptKicks - the current number of receipt kicks
         */
        void setReceiptKicks(Integer receiptKicks);
    }

    @Override
    public void pageLoaded(ArrayList<TileInfoV2> newTiles, HashMap<String, Object> fetchDataRequirements) {
        // Replaces all tiles with this page rather than appending, then hands the full list to a
        // jump-capable screen.
        setTiles(newTiles);
        // Update the jump header if it exists
        if(screenRef.get() != null && screenRef.get() instanceof JumpCapableScreen) {
            ((JumpCapableScreen)screenRef.get()).onTilesLoaded(feedTiles, fetchDataRequirements);
        }
    }
    /**
     * Implemented by screens that set up a jump header from the feed tiles.
     */
    public interface IScanJumpHeader {
        void setupJumpHeader(List<TileInfoV2> feedTiles);
    }

    /**
     * @param fragment            the screen showing this adapter
     * @param skRecyclerView      SKRecyclerView being used to show the feed
     * @param itemStateCallback   The callback meant to update the state of the current items
     */
    public GenericCategoryJumpAdapter(ScreenGlobals screenGlobals, AppScreen fragment, String locationId,
                                      SKRecyclerView skRecyclerView, Collection<Integer> supportedTileTypes, IItemStateCallback itemStateCallback) {
        super(screenGlobals, fragment, null, skRecyclerView, supportedTileTypes, null);
        this.screenRef = new WeakReference<>(fragment);
        this.feedTiles = new ArrayList<>();
        this.unfilteredFeedTiles = new ArrayList<>();
        this.positionToCategoryTile = new SparseArray<>();
        this.skRecyclerView = skRecyclerView;
        this.locationId = locationId;
        this.dataSource = new KickbateItemDataSource(this, this.locationId, supportedTileTypes);
        this.scansHiddenTilesManager = screenGlobals.scansHiddenTilesManager;
        this.scansHiddenTilesManager.queueUpdatedFromDisk();

        if(itemStateCallback != null) {
            this.itemStateCallbackRef = new WeakReference<>(itemStateCallback);
        }
        this.dataSourcePages = new CallbackPageSource(dataSource);
        this.pageSourceRef = new WeakReference<>(dataSourcePages);
    }

    public void setItemStateCallbackRef(WeakReference<IItemStateCallback> itemStateCallbackRef) {
        this.itemStateCallbackRef = itemStateCallbackRef;
    }

    public boolean getStateForID(String suffix, String receiptId) {
        // Despite the getter name this calls toggle, so each call flips the state; with no
        // callback set, or one already collected, it returns false.
        return itemStateCallbackRef != null && itemStateCallbackRef.get() != null ? itemStateCallbackRef.get().toggle(suffix, receiptId) : false;
    }
    public void addReceiptKicks(Integer kicks) {
        if(itemStateCallbackRef != null && itemStateCallbackRef.get() != null) {
            itemStateCallbackRef.get().setReceiptKicks(kicks);
        }
    }
    public void removeJumpHeaderTile() {
        // Walks backwards so removing an entry does not shift the indexes still to be visited.
        for(int i = feedTiles.size()-1; i >=0; i--) {
            TileInfoV2 info = feedTiles.get(i);
            if(info.type.intValue() == -40) {
                feedTiles.remove(i);
                notifyItemRemoved(i);
            }
        }
        resetPositionToCategoryTileMap();
    }
    @Override
    protected Set<Integer> getPositionIgnoredTileTypes() {
        return this.positionIgnoredTileTypes;
    }

    @Override
    public void insertTiles(ArrayList<TileInfoV2> tiles, int position) {
        if(tiles == null || tiles.isEmpty()){
            return;
        }

        // The unfiltered list keeps hidden tiles too; numUnscannedScansInScanMission counts over
        // it.
        unfilteredFeedTiles.addAll(tiles);

        ArrayList<String> productFamiliesToUnhide = new ArrayList<>();
        Set<String> hiddenProductFamilies = scansHiddenTilesManager.getHiddenProductFamilies();

        for (TileInfoV2 tile : tiles) {
            String productFamilyId = tile.productFamilyId + this.dataSource.getSuffix();
            // If receipt not scanned and is in hidden list, then remove from hidden list since it's not completed
            if (tile.type.intValue() == 44 && !tile.receiptScanCompleted && hiddenProductFamilies.contains(productFamilyId)) {
                productFamiliesToUnhide.add(productFamilyId);
            }
        }
        // Unhide any hidden items that need to be unhidden, then pull the correct list
        scansHiddenTilesManager.unhideProductFamilies(productFamiliesToUnhide);
        // Re-read after unhiding so the removal pass only drops families still hidden.
        hiddenProductFamilies = scansHiddenTilesManager.getHiddenProductFamilies();

        List<Integer> orderedPositionsToRemove = new ArrayList<>(getPositionsToRemove(hiddenProductFamilies, tiles));
        // Removed from the highest index down so earlier removals do not shift later positions;
        // this also mutates the caller's list.
        Collections.sort(orderedPositionsToRemove, Collections.reverseOrder());
        for(Integer posToRemove : orderedPositionsToRemove) {
            tiles.remove(posToRemove.intValue());
        }

        ArrayList<TileInfoV2> filteredTiles = new ArrayList<>();
        // assign the dataPos for all tiles and
        // filter unsupported tiles and assign a valid dataPos
        int pos = 0;
        for (TileInfoV2 tileInfo : tiles) {
            if (!isPositionIgnoredTile(tileInfo)) {
                // dataPos counts only non-ignored tiles, e.g. types [22, 23, 23] get dataPos -, 0,
                // 1.
                tileInfo.dataPos = pos++;
            }

            if (getSupportedTileTypes().contains(tileInfo.type)) {
                filteredTiles.add(tileInfo);
            }
        }
        for(pos = 0; pos < tiles.size(); pos++) {
            TileInfoV2 currentTile = tiles.get(pos);
            if(isHeaderTile(currentTile)) {
                break;
            }
        }

        // All remaining tiles are inserted, and all of them are announced as inserted.
        feedTiles.addAll(position, tiles);
        resetPositionToCategoryTileMap();
        notifyItemRangeInserted(position, tiles.size());
        // Everything from the insertion point to the end is refreshed because their positions and
        // categories may have moved.
        notifyItemRangeChanged(position, feedTiles.size() - position);
    }
    public SKRecyclerView getSKRecyclerView() {
        return skRecyclerView;
    }
    public TileInfoV2 getFilteredTile(int ix) {
        return ix >= feedTiles.size() ? null : feedTiles.get(ix);
    }
    @Override
    public List<TileInfoV2> getFilteredTiles() {
        return feedTiles;
    }
    public void setTiles(ArrayList<TileInfoV2> tiles) {
        unfilteredFeedTiles.clear();
        feedTiles.clear();
        appendTiles(tiles);
    }
    public void setLocationId(String locationId) {
        this.locationId = locationId;
        dataSource.setLocation(locationId);
    }


    private void resetPositionToCategoryTileMap() {
        TileInfoV2 currentCategoryTile = null;
        positionToCategoryTile.clear();
        int i = 0;
        for (TileInfoV2 tile : feedTiles) {
            if (isHeaderTile(tile)) {
                currentCategoryTile = tile;
            }
            // Each position maps to the last header at or before it; positions before the first
            // header map to null.
            positionToCategoryTile.put(i++, currentCategoryTile);
        }
    }

    /**
     * Get all position of the given product family id in the feedTiles data set.
     */
    private HashSet<Integer> getPositionsToRemove(String familyId) {
        HashSet<String> familyIdsToRemove = new HashSet<>();
        familyIdsToRemove.add(familyId + dataSource.getSuffix());

        return getPositionsToRemove(familyIdsToRemove, feedTiles);
    }

    /**
     * Return all position in the given tiles that should be removed.
     * Will get all tiles that either corresponds to a product family in familyIdsToRemove or would result in empty
     * section once the given tiles are removed.
     */
    private HashSet<Integer> getPositionsToRemove(Set<String> familyIdsToRemove, List<TileInfoV2> tiles) {
        // -1 means no header seen yet, so leading tiles without a header never mark anything.
        int previousCategoryPosition = -1;
        int currentPosition = 0;
        int tilesInCategory = 0;
        HashSet<Integer> positionsToRemove = new HashSet<>();

        for (TileInfoV2 currentTile: tiles) {
            if (isHeaderTile(currentTile)) {
                // At header so if nothing is left in the previous section, mark its header to remove
                if (tilesInCategory == 0 && previousCategoryPosition >= 0) {
                    positionsToRemove.add(previousCategoryPosition);
                } else {
                    // Prepare for the next category
                    tilesInCategory = 0;
                }
                previousCategoryPosition = currentPosition;
            } else {
                // At a regular tile, so only mark for removal if familyIds contains id and its receipt scan is completed
                if (familyIdsToRemove.contains(currentTile.productFamilyId + dataSource.getSuffix()) && currentTile.receiptScanCompleted) {
                    positionsToRemove.add(currentPosition);
                } else if (!isCountIgnoredTile(currentTile)) {
                    tilesInCategory++;
                }
            }
            currentPosition++;
        }

        // If the last category has nothing left in it, remove its header.
        if (tilesInCategory == 0 && previousCategoryPosition >= 0) {
            positionsToRemove.add(previousCategoryPosition);
        }

        return positionsToRemove;
    }

    /**
     * Remove all items in the given set of positions, then update the tiles that are on the screen.
     * Visible scan tiles below a removed tile get their click listeners set up again with the position
     * after removal so the scan flow is intact.
     */
    private void removeAll(Set<Integer> positionsToRemove) {
        List<Integer> orderedPositionsToRemove = new ArrayList<>(positionsToRemove);
        // Descending order keeps the remaining indexes valid while removing one by one.
        Collections.sort(orderedPositionsToRemove, Collections.reverseOrder());

        ScanV3ViewHolderConfigurator configurator = (ScanV3ViewHolderConfigurator) configuratorMap.get(23);
        // Iterate through all the visible views and handle updating them. Only need to handle scan tiles.
        int firstVisiblePosition = skRecyclerView.findFirstVisibleItemPosition();
        int lastVisiblePosition = skRecyclerView.findLastVisibleItemPosition();
        // Listeners on visible scan tiles hold their position; each is rebound to its index after
        // the removals, e.g. a tile at 10 with two removals above it becomes 8.
        for (int visPosition = firstVisiblePosition; visPosition <= lastVisiblePosition; visPosition++) {
            int rem = 0;
            for(Integer pos : orderedPositionsToRemove) {
                if(visPosition > pos) {
                    rem++;
                }
            }
            // Read before the removals below, so visPosition still refers to the old data set.
            TileInfoV2 tile = feedTiles.get(visPosition);
            if (rem > 0 && tile.type.intValue() == 23) {
                View scanCell = skRecyclerView.getChildAt(visPosition - firstVisiblePosition).findViewById(R.id.scan_cell);
                if (!tile.scanCompleted) {
                    configurator.setupGoToScanClickListener(scanCell, feedTiles.get(visPosition), visPosition - rem);
                } else if (ScanV3ViewHolderConfigurator.isReceiptScanEnabled(tile) &&
                            !tile.receiptScanCompleted) {
                    configurator.setupGoToReceiptScanClickListener(scanCell, feedTiles.get(visPosition), visPosition - rem);
                }
            }
        }
        // Remove from the data set and notify the recycler view.
        for(Integer i : orderedPositionsToRemove) {
            feedTiles.remove(i.intValue());
            notifyItemRemoved(i);
        }
    }

    public void setPositionIgnoredTileTypes(Set<Integer> positionIgnoredTileTypes) {
        this.positionIgnoredTileTypes = positionIgnoredTileTypes;
    }

    public void setHeaderTileTypes(Set<Integer> headerTileTypes) {
        this.headerTileTypes = headerTileTypes;
    }

    public void setCountIgnoredTileTypes(Set<Integer> countIgnoredTileTypes) {this.countIgnoredTileTypes = countIgnoredTileTypes;}

    /**
     * @return true if the tile should be ignored when determining position
     */
    public boolean isPositionIgnoredTile(TileInfoV2 tile) {
        return positionIgnoredTileTypes.contains(tile.type);
    }


    @Override
    public boolean isHeaderTile(TileInfoV2 tile) {
        return headerTileTypes.contains(tile.type);
    }

    public boolean isCountIgnoredTile(TileInfoV2 tile) {
        return countIgnoredTileTypes.contains(tile.type);
    }

    @Override
    public void removeTile(TileInfoV2 tileInfo) {
        String productFamilyId = tileInfo.productFamilyId;
        removeAll(getPositionsToRemove(productFamilyId));
        // Hiding is stored with the data source suffix so it matches the keys checked in
        // insertTiles.
        scansHiddenTilesManager.hideProductFamily(productFamilyId + dataSource.getSuffix());
        AppScreen screen = screenRef.get();
        if (screen != null && screen instanceof  IScanJumpHeader) {
            ((IScanJumpHeader) screen).setupJumpHeader(feedTiles);
        }
        // The data may have changed which changes the category for all of the tiles, reassess the entire data set
        resetPositionToCategoryTileMap();

        // Unless the removed tile is the jump header tile, let the screen check its jump header tile
        if (screenRef.get() != null && screenRef.get() instanceof JumpCapableScreen && tileInfo.type.intValue() != -40) {
            ((JumpCapableScreen) screenRef.get()).checkJumpHeaderTile();
        }
    }

    @Override
    public boolean areShowingCoachMark() {
        // coach marks are not used here
        return false;
    }


    /**
     * Get the category tile that the tile in the given position is present in
     */
    @Override
    public TileInfoV2 getCategoryTileForPosition(int position) {
        return positionToCategoryTile.get(position);
    }

    /**
     * Get the first category tile in the data set.
     */
    public TileInfoV2 getFirstCategoryTile() {
        // First values may be null if there are items before the first category
        TileInfoV2 firstCategoryTile = null;
        // SparseArray.get(i) here is a key lookup, which lines up with index because keys are put
        // as 0..n-1.
        for (int i = 0; i < positionToCategoryTile.size(); i++) {
            firstCategoryTile = positionToCategoryTile.get(i);
            if (firstCategoryTile != null) {
                break;
            }
        }
        return firstCategoryTile;
    }


    /**
     * Returns the number of scans in the scan mission that contains the scan mission header
     * with the given id and which are not completed.
     */
    @Override
    public int numUnscannedScansInScanMission(String scanMissionId) {
        int count = 0;
        boolean reachedScanMission = false;

        for (TileInfoV2 tile: unfilteredFeedTiles) {
            // Counting starts after the tile carrying this mission id and stops at the first tile
            // that is not type 23; completed type 23 tiles are skipped.
            if (!reachedScanMission && tile.scanMissionId != null && tile.scanMissionId.equals(scanMissionId)) {
                reachedScanMission = true;
            } else if (!reachedScanMission) {
                continue;
            } else if (tile.type.intValue() == 23 && !tile.scanCompleted) {
                count++;
            } else if (tile.type.intValue() != 23) {
                break;
            }
        }

        return count;
    }

    @Override
    public HashMap<ViewId, String> urlsForViewHolder(RecyclerView.ViewHolder viewHolder) {
        return viewHolder == null ? null : super.urlsForViewHolder(viewHolder);
    }

    @Override
    public void responseReceived(String resolvedUrl, RecyclerView.ViewHolder viewHolder, ViewId viewId, Bitmap bitmap) {
        // A null bitmap is dropped so the base class never sees a failed load.
        if(bitmap != null){
            super.responseReceived(resolvedUrl, viewHolder, viewId, bitmap);
        }
    }
}
