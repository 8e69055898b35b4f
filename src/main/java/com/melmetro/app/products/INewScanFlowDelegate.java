package com.melmetro.app.products;

import com.melmetro.app.fetchers.api.SKAPI;

/**
 * Receives taps on tiles shown in the new scan flow.
 */
public interface INewScanFlowDelegate {
	
	/*
	 * Called when a tile is tapped.
	 */
	public void tileTapped(SKAPI.TileInfoV2 tileInfo);

}
