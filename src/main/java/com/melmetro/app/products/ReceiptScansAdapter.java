/*
 * Shows receipt-rule tiles in the shared feed adapter while leaving out products the user has
 * hidden through ReceiptScanDataSource. setTiles first unhides products of type-44 tiles whose
 * receipt scan is not completed, then drops every incoming tile whose product family id is still
 * hidden, removes the type-22 header if the count of type-44 tiles falls to zero, and appends what
 * remains. removeTile takes a product's tiles off screen with per-item notifications and records
 * the product as hidden, so later setTiles calls filter it out until it is unhidden or expires.
 */
package com.melmetro.app.products;


import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.receipts.ReceiptRulesScreen;
import com.melmetro.app.tileViewHolderConfigurators.ReceiptRulesKickBateItemTileConfigurator;
import com.melmetro.app.view.SKRecyclerView.SKRecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class ReceiptScansAdapter extends FeedRecyclerViewAdapter implements
        ReceiptRulesKickBateItemTileConfigurator.RemovableTileAdapter {

    private SKRecyclerView skRecyclerView;
    private ReceiptScanDataSource receiptScanDataSource;

    public ReceiptScansAdapter(ScreenGlobals screenGlobals,
                         ReceiptRulesScreen appScreen, FeedRecyclerViewAdapter.IFeedRecyclerViewAdapterCallback callback, SKRecyclerView skRecyclerView, Collection<Integer> supportedTileTypes) {
        super(screenGlobals, appScreen, callback, skRecyclerView, supportedTileTypes, null);

        this.skRecyclerView = skRecyclerView;
        // The data source comes from screenGlobals, so the hidden set is shared with other holders
        // of those globals.
        receiptScanDataSource = screenGlobals.receiptScanDataSource;
    }

    public SKRecyclerView getSKRecyclerView() {
        return skRecyclerView;
    }

    /**
     * The parameter shadows the field: this.feedTiles is the adapter's list, while feedTiles is
     * the caller's list, which this method changes in place.
     */
    public void setTiles(List<TileInfoV2> feedTiles) {
            // Clearing first makes setTiles replace the shown tiles instead of adding to them.
            this.feedTiles.clear();
        TileInfoV2 headerTile = null;
        int numKickbateTiles = 0;
        List<String> productsToUnhide = new ArrayList<String>();
        for (TileInfoV2 tile : feedTiles) {
            if (tile.type == 44) {
                if (!tile.receiptScanCompleted) {
                    // Unhiding happens before filtering, so a tile with an unfinished scan is
                    // never filtered out because of its own product id.
                    productsToUnhide.add(tile.productFamilyId);
                    numKickbateTiles += 1;
                } else {
                    numKickbateTiles += 1;
                }
            } else if (tile.type == 22) {
                headerTile = tile;
            }
        }
        receiptScanDataSource.unhideProducts(productsToUnhide);
        List<Integer> positionsToRemove = new ArrayList(getPositionsToRemove(receiptScanDataSource.getHiddenProducts(), feedTiles));
        // Removing in descending order keeps the indexes still to be removed valid; removing 1
        // before 3 would shift the tile at 3 down to 2.
        Collections.sort(positionsToRemove, Collections.<Integer>reverseOrder());
        
        for (Integer toRemove : positionsToRemove) {
        	// intValue selects List.remove(int); passing the Integer itself would call
        	// remove(Object) and search for an equal element instead.
        	feedTiles.remove(toRemove.intValue());
        	// Every removed tile lowers the count, whatever its type.
        	--numKickbateTiles;
        }

        // if we no longer have any kickbate tiles, we shouldn't have a header either!
        if (numKickbateTiles == 0 && headerTile != null) {
            feedTiles.remove(headerTile);
        }

        // A copy of the filtered list is handed to appendTiles.
        appendTiles(new ArrayList<>(feedTiles));
       notifyDataSetChanged();
    }

    /**
     * Looks up the product's positions in the adapter's current list, not in an incoming one.
     */
    private HashSet<Integer> getPositionsToRemove(TileInfoV2 productToRemove) {
        HashSet<String> toRemove = new HashSet();
        toRemove.add(productToRemove.productFamilyId);
        return getPositionsToRemove(toRemove, feedTiles);
    }

    /**
     * Returns the index of every tile whose product family id is in the set; a product with
     * several tiles yields several indexes.
     */
    private static HashSet<Integer> getPositionsToRemove(Set<String> tileInfo, List<TileInfoV2> tiles) {
        HashSet<Integer> allPositionsToRemove = new HashSet();
        int i = 0;
        for (TileInfoV2 tile : tiles) {
            if (tileInfo.contains(tile.productFamilyId)) {
                allPositionsToRemove.add(i);
            }
            i ++;
        }
        return allPositionsToRemove;
    }

    private void removeAll(Set<Integer> positionsToRemove) {
        List<Integer> positionsToRemoveInOrder = new ArrayList(positionsToRemove);
        // Descending order means each notifyItemRemoved position is correct for the list at the
        // moment that tile is removed.
        Collections.sort(positionsToRemoveInOrder, Collections.<Integer>reverseOrder());
        for (Integer toRemove : positionsToRemoveInOrder) {
            feedTiles.remove(toRemove.intValue());
            notifyItemRemoved(toRemove.intValue());
        }
    }

    @Override
    public void removeTile(TileInfoV2 tileInfo) {
        removeAll(getPositionsToRemove(tileInfo));
        // Hiding is persisted after the tiles leave the screen, so later setTiles calls filter the
        // product out as well.
        receiptScanDataSource.hideProduct(tileInfo.productFamilyId);
    }
}
