package com.melmetro.app.receipts;

import com.melmetro.app.fetchers.api.SKAPI;

import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

/**
 * This callback should be implemented by classes who ask for data from a DataSource.
 * This will notify the callback class each time a new page is done appending data.
 */
public interface DataSourcePageCompletedCallback {

    /**
     * @param newTiles The list of newly fetched tiles
     * @param fetchDataRequirements The params used to fetch this.
     */
    void pageLoaded(ArrayList<TileInfoV2> newTiles, HashMap<String, Object> fetchDataRequirements);
}
