package com.melmetro.app.products;

import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

/**
 * Receives taps on tiles shown in the new scan flow.
 */
public interface INewScanFlowDelegate {
	
	/*
	 * Called when a tile is tapped.
	 */
	public void tileTapped(TileInfoV2 tileInfo);

}
