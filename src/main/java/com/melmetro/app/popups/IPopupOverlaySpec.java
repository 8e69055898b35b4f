package com.melmetro.app.popups;

import android.app.Dialog;
import android.content.Context;

import java.util.HashMap;

/**
 * Describes one popup overlay: the image assets it needs and how to build its dialog once they are
 * fetched.
 */
public interface IPopupOverlaySpec {
	// The returned hashmap can have a null value, which shows we are still waiting
	// for that asset to be loaded.
	public HashMap<String, byte[]> createEmptyAssetMap();
	
	/**
	 * Called only after every entry in the asset map holds bytes, unless the map was empty.
	 */
	public Dialog createOverlay(Context context, HashMap<String, byte[]> assetMap);
}
