/*
 * Turns a common API response into overlay specs and hands them to the OverlaysManager singleton.
 * handle gathers specs into one list, popups first (converted by PopupToOverlayConverter) and then
 * the overlays that the OverlayInfo registry marks as server-supported. It then fills each spec's
 * preloadUrls using the overlay class its type maps to. The manager is called only when the list
 * is non-empty, and its result becomes handle's return value.
 */
package com.melmetro.app.overlays;

import com.melmetro.app.fetchers.api.IAPICommonHandler;
import com.melmetro.app.fetchers.api.IAPICommonHandlerCallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;

import java.util.ArrayList;
import com.melmetro.app.fetchers.api.skapi.CommonOverlaysResponse;
import com.melmetro.app.fetchers.api.skapi.CommonPopupsResponse;
import com.melmetro.app.fetchers.api.skapi.CommonResponseData;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.fetchers.api.skapi.Popup;

/**
 * Extracts overlays from the CommonResponseData and passes
 * them to the OverlaysManager.
 */
public class OverlaysResponseHandler implements IAPICommonHandler {
  private static final String LOG_TAG = OverlaysResponseHandler.class.getSimpleName();
  private static final boolean DEBUG = false;
  
  /**
   * Returns false when the response is null or yields no specs; otherwise returns what addOverlays
   * reports. For example, two convertible popups and one supported overlay give a three-element
   * list, popups first, sent in a single addOverlays call.
   */
  @Override
  public boolean handle(
      IAPICommonHandlerCallback callback, IAPIObject commonResponseData, IAPIObject apiRequest, boolean isBackgroundRequest) {
    CommonResponseData cdata = (CommonResponseData)commonResponseData;
    boolean added = false;
    if (cdata != null) {
      ArrayList<OverlaySpec> specs = new ArrayList<OverlaySpec>();
      getOverlaysFromPopupsResponse(cdata.popupsResponse, specs);
      getOverlaysFromOverlaysResponse(cdata.overlaysResponse, specs);
      for (OverlaySpec spec : specs) {
        Class<? extends SKOverlay> overlayClass = OverlayInfo.getInstance().classForKey(spec.overlayType);
        // Only these three classes compute preloadUrls; a spec of any other class keeps the
        // preloadUrls it already had.
        if (overlayClass.equals(LayeredSKOverlay.class)) {
          spec.preloadUrls = LayeredSKOverlay.getPreloadUrlsFromOverlaySpec(spec);
        } else if (overlayClass.equals(BallSKOverlay.class)) {
          spec.preloadUrls = BallSKOverlay.getPreloadUrlsFromOverlaySpec(spec);
        } else if (overlayClass.equals(SaveProductOverlay.class)) {
          spec.preloadUrls = SaveProductOverlay.getPreloadUrlsFromOverlaySpec(spec);
        }
      }
      if (specs.size() > 0) {
        added = OverlaysManager.
          getInstance().addOverlays(specs, apiRequest, callback);
      }
    }
    return added;
  }
  
  /**
   * Converted popups are appended in response order; any popup the converter returns null for is
   * dropped rather than added.
   */
  private void getOverlaysFromPopupsResponse(
      CommonPopupsResponse popupsResponse, ArrayList<OverlaySpec> overlaySpecs) {
    if (popupsResponse != null && popupsResponse.popups != null && popupsResponse.popups.size() > 0) {
      for (Popup popup : popupsResponse.popups) {
        OverlaySpec overlaySpec = PopupToOverlayConverter.convert(popup);
        if (overlaySpec != null) {
          overlaySpecs.add(overlaySpec);
        }
      }
    }
  }
  
  private void getOverlaysFromOverlaysResponse(
      CommonOverlaysResponse overlaysResponse, ArrayList<OverlaySpec> overlaySpecs) {
    if (overlaysResponse != null && overlaysResponse.overlays != null && overlaysResponse.overlays.size() > 0) {
      for (OverlaySpec overlaySpec : overlaysResponse.overlays) {
        // Null entries and types the registry does not report as server-supported are skipped, so
        // the manager never receives them.
        if (overlaySpec != null && OverlayInfo.getInstance().isServerSupportedKey(overlaySpec.overlayType)) {
          overlaySpecs.add(overlaySpec);
        }
      }
    }
  }
}
