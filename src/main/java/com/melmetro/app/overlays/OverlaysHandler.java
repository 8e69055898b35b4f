/*
 * Turns the popups and overlay specs in an API response into one list of overlay specs and passes
 * it to the app's current screen activity for display. handle reaches the activity through the app
 * it was built with. It converts popups first, then adds the server's overlay specs whose type the
 * activity's overlay info supports. It fills preload URLs for the layered and ball overlay
 * classes, then calls addOverlays with the callback last set on this handler.
 */
package com.melmetro.app.overlays;

import com.melmetro.app.activity.AppScreenActivity;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.fetchers.api.IAPICommonHandler;
import com.melmetro.app.fetchers.api.IAPICommonHandlerCallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import com.melmetro.app.fetchers.api.skapi.CommonOverlaysResponse;
import com.melmetro.app.fetchers.api.skapi.CommonPopupsResponse;
import com.melmetro.app.fetchers.api.skapi.CommonResponseData;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.fetchers.api.skapi.Popup;

/*
 * This handler converts any overlay-related entities in the response (both Popups and OverlaySpecs) to
 *   OverlaySpecs and adds them to the app screen activity.
 */
public class OverlaysHandler implements IAPICommonHandler {
	private static final String LOG_TAG = OverlaysHandler.class.getSimpleName();
	private static final boolean DEBUG = false;
	
	/**
	 * A weak reference keeps this handler from holding the app alive; once the app is gone,
	 * getAppScreenActivity yields null and handle returns false without doing anything.
	 */
	private WeakReference<SKApp> skappRef = null;
	
	/**
	 * Starts null; the four-argument handle sets it on each call, while the three-argument handle
	 * passes whatever value was set last.
	 */
	private IAPICommonHandlerCallback apiManagerCallback = null;
	
	public OverlaysHandler(SKApp skapp_) {
		skappRef = new WeakReference<SKApp>(skapp_);
	}

	public void destroy() {
		skappRef = null;
	}

	public void setCallback(IAPICommonHandlerCallback apiManagerCallback_) {
		apiManagerCallback = apiManagerCallback_;
	}
	
	@Override
	public boolean handle(IAPICommonHandlerCallback callback, IAPIObject response_, IAPIObject request_, boolean isBackgroundPoll_) {
		setCallback(callback);
		return handle(response_, request_, isBackgroundPoll_);
	}

	/**
	 * Returns true only when addOverlays reports it showed something; a null response, a missing
	 * activity or an empty collected list all give false.
	 */
	public boolean handle(IAPIObject response_, IAPIObject request_, boolean isBackgroundPoll_) {
		CommonResponseData responseData = (CommonResponseData)response_;
		
		ArrayList<OverlaySpec> fullOverlaySpecs = new ArrayList<OverlaySpec>();  // the ones to be used
		boolean showedSomeOverlays = false;
		if (responseData != null) {
			AppScreenActivity activity = getAppScreenActivity();
			if (activity != null) {
				OverlayInfo overlayInfo = activity.screenGlobals.overlayInfo;
				// Popup-derived specs are added first, so they come before the server's own
				// overlay specs in the list given to addOverlays.
				getOverlaysFromPopupsResponse(responseData.popupsResponse, fullOverlaySpecs);
				getOverlaysFromOverlaysResponse(responseData.overlaysResponse, fullOverlaySpecs, overlayInfo);

				// special-case image preloading
				for (OverlaySpec overlaySpec : fullOverlaySpecs) {
					// The preloading helper is chosen by the class mapped to the spec's type;
					// specs of any other class keep their preloadUrls unchanged.
					Class<? extends SKOverlay> overlayClass = overlayInfo.classForKey(overlaySpec.overlayType);
					if (overlayClass.equals(LayeredSKOverlay.class)) {
						overlaySpec.preloadUrls = LayeredSKOverlay.getPreloadUrlsFromOverlaySpec(overlaySpec);
					} else if (overlayClass.equals(BallSKOverlay.class)) {
						overlaySpec.preloadUrls = BallSKOverlay.getPreloadUrlsFromOverlaySpec(overlaySpec);
					}
				}

				if (fullOverlaySpecs.size() > 0) {
					showedSomeOverlays = getAppScreenActivity().addOverlays(fullOverlaySpecs, request_, apiManagerCallback);
				}
			}
		}
		return showedSomeOverlays;
	}
	
	private AppScreenActivity getAppScreenActivity() {
		SKApp skapp = skappRef.get();
		return skapp == null ? null : skapp.appScreenActivity;
	}
	
	private void getOverlaysFromPopupsResponse(CommonPopupsResponse popupsResponse_, ArrayList<OverlaySpec> output_) {
		if (popupsResponse_ != null && popupsResponse_.popups != null && popupsResponse_.popups.size() > 0) {
			for(Popup popup : popupsResponse_.popups) {
				OverlaySpec converted = PopupToOverlayConverter.convert(popup);
				// The converter may return null, and such popups are skipped rather than added.
				if(converted != null) {
					output_.add(converted);
				}
			}
		}
	}
	
	private void getOverlaysFromOverlaysResponse(CommonOverlaysResponse overlaysResponse_, ArrayList<OverlaySpec> output_, OverlayInfo overlayInfo_) {
		if (overlaysResponse_ != null && overlaysResponse_.overlays != null && overlaysResponse_.overlays.size() > 0) {
			for(OverlaySpec overlaySpec : overlaysResponse_.overlays) {
				// filter out any that the android client doesn't know about
				if(overlaySpec != null && overlayInfo_.isServerSupportedKey(overlaySpec.overlayType)) {
					output_.add(overlaySpec);
				}
			}
		}
	}

}
