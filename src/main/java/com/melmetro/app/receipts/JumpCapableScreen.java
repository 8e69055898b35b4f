/*
 * Contract for a screen that can check its jump header tile, show a jump-to-category view, and
 * receive extra tiles with API parameters.
 */
package com.melmetro.app.receipts;

import com.melmetro.app.fetchers.api.SKAPI;

import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public interface JumpCapableScreen {
	   public void checkJumpHeaderTile();
	   public void showJumpToCategory();
	   public void onTilesLoaded(ArrayList<TileInfoV2> additionalTiles, HashMap<String, Object> parametersFromAPI);
}
