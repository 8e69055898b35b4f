package com.melmetro.app.ui.receipts;

import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lets the tile loader report back to the selector screen.
 */
public interface ReceiptSelectorCallbacks {
    void onClearSelection();

    /**
     * Called when tiles have been loaded.
     *
     * @param tiles   loaded tiles
     * @param infoMap extra data keyed by name
     */
    void onTilesLoaded(ArrayList<TileInfoV2> tiles, HashMap<String, Object> infoMap);

    /**
     * Asks the screen to reload its contents.
     */
    void onRefresh();

    /**
     * Asks the screen to turn off its action button.
     */
    void disableActionButton();
}
