/*
 * Loads the image bytes a popup spec asks for, then shows the spec's dialog and reports load,
 * failure and close to its callback. load() takes the spec's key map and fetches each key through
 * ImageManager with this object as the callback. receivedResponse fills in bytes until
 * checkIfLoaded finds no null entry and sets loaded. show() builds the dialog from the filled map,
 * and onDismiss clears showing so the dialog can be shown again. The callback must be set before
 * load() to hear about loading.
 */
package com.melmetro.app.popups;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class PopupOverlayController implements DialogInterface.OnDismissListener, IImageCallback {
	public boolean loaded;
	public IPopupOverlayControllerCallback callback;
	
	ImageManager imageManager;
	HashMap<String, byte[]> assetMap;
	IPopupOverlaySpec popupOverlaySpec;
	public boolean showing;
	
	public PopupOverlayController(ImageManager imageManager, IPopupOverlaySpec popupOverlaySpec) {
		this.imageManager = imageManager;
		this.popupOverlaySpec = popupOverlaySpec;
		assetMap = new HashMap<String, byte[]>();
	}
	
	public void load() {
		assetMap = popupOverlaySpec.createEmptyAssetMap();

		if (null == assetMap) {
			assetMap = new HashMap<String, byte[]>();
		}
		
		// An empty spec map needs no fetches, so the controller counts as loaded at once.
		if (assetMap.size() <= 0) {
			loaded = true;
			if (null != callback) {
				callback.onOverlayControllerLoaded(this);
			}
			return;
		}
		
		Set<String> urls = assetMap.keySet();
		Iterator<String> urlIter = urls.iterator();
		while (urlIter.hasNext()) {
			String url = urlIter.next();
			imageManager.fetch(url, this);
		}
		
		// Rechecks in case every fetch has already filled its entry.
		checkIfLoaded();
	}
	
	// IImageCallback implementation
	
	@Override
	public void receivedResponse(String url, DataResponse response) {
		if (response.success) {
			// Responses for keys not in the map are ignored, so an unrelated URL cannot add an
			// entry.
			if (assetMap.containsKey(url)) {
				byte[] imageBytes = (byte[])response.responseData;
				assetMap.put(url, imageBytes);

				checkIfLoaded();
			}
		} else {
			// One failed image fails the whole popup: the remaining fetches for this controller
			// are cancelled before the failure is reported.
			imageManager.cancel(this);
			if (null != callback) {
				callback.onOverlayControllerLoadFailed(this);
			}
		}
	}
	
	// Loading
	
	protected void checkIfLoaded() {
		// The loaded guard keeps onOverlayControllerLoaded from firing twice.
		if (loaded || (assetMap.size() <= 0)) { return; }
		
		Set<String> urls = assetMap.keySet();
		boolean shouldShow = true;
		Iterator<String> urlIter = urls.iterator();
		while (urlIter.hasNext()) {
			String url = urlIter.next();
			byte[] imageBytes = assetMap.get(url);
			if (imageBytes == null) {
				shouldShow = false;
				break;
			}
		}
		
		if (shouldShow) {
			loaded = true;
			if (null != callback) {
				callback.onOverlayControllerLoaded(this);
			}
		}
	}
	
	// Showing the overlay
	
	public void show(Context context) {
		if (!showing) {
			showing = true;
			Dialog overlay = popupOverlaySpec.createOverlay(context, assetMap);
			overlay.setOnDismissListener(this);
			overlay.show();
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (showing) {
			showing = false;
			if (null != callback) {
				callback.onOverlayControllerClosed(this);
			}
		}
	}
}
