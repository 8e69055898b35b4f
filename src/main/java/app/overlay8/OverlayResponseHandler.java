/*
 * Collects overlays from an API response and hands them to the overlay manager's queue. Popups are
 * converted to specs first, then overlays are added, and each spec whose type resolves to one of
 * three known overlay classes gets its list of image URLs to preload. An empty result or a null
 * response returns false; otherwise the result of enqueueAll is returned.
 */
package app.overlay8;

import app.overlay.SaveProductOverlay;
import app.overlay6.AbstractOverlay;
import app.overlay6.OverlaysManager;

import com.melmetro.app.fetchers.api.IAPICommonHandler;
import com.melmetro.app.fetchers.api.IAPICommonHandlerCallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.skapi.CommonOverlaysResponse;
import com.melmetro.app.fetchers.api.skapi.CommonPopupsResponse;
import com.melmetro.app.fetchers.api.skapi.CommonResponseData;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.fetchers.api.skapi.Popup;

import java.util.ArrayList;

import app.overlay9.ServiceLocator;

import app.bravanix.LayeredOverlay;
import app.bravanix.PopupOverlayUrlCollector;

import ui.PopupOverlayConverter;

/**
 * A {@link IAPICommonHandler} that handles overlays in {@link CommonResponseData#overlaysResponse}
 * and {@link CommonResponseData#popupsResponse}
 */
public class OverlayResponseHandler implements IAPICommonHandler {

    public static final String TAG = "d";
    public static final boolean DEBUG = false;

    @Override
    public boolean handle(IAPICommonHandlerCallback screen, IAPIObject data, IAPIObject request, boolean isBackground) {
        // The cast assumes the response is a CommonResponseData; a null response reports that
        // nothing was handled.
        CommonResponseData responseData = (CommonResponseData) data;
        if (responseData == null) {
            return false;
        }

        ArrayList<OverlaySpec> overlaySpecList = new ArrayList<>();
        // Popups go in before overlays, so the list passed to enqueueAll keeps that order.
        addPopups(responseData.popupsResponse, overlaySpecList);
        addOverlays(responseData.overlaysResponse, overlaySpecList);

        // Get the urls to preload for each mika overlay
        for (OverlaySpec spec : overlaySpecList) {
            // The overlay type name is mapped to a class through the service locator, and that
            // class decides which helper builds the preload URLs. Specs of other types keep their
            // existing preloadUrls.
            Class<? extends AbstractOverlay> overlayClass = ServiceLocator.getInstance().getClassForName(spec.overlayType);
            if (overlayClass.equals(LayeredOverlay.class)) {
                spec.preloadUrls = LayeredOverlay.collectImageUrls(spec);
            } else if (overlayClass.equals(PopupOverlayUrlCollector.class)) {
                spec.preloadUrls = PopupOverlayUrlCollector.collectImageUrls(spec);
            } else if (overlayClass.equals(SaveProductOverlay.class)) {
                spec.preloadUrls = SaveProductOverlay.buildImageUrlList(spec);
            }
        }

        // Returns false when no popup converted and no overlay type resolved.
        if (overlaySpecList.size() <= 0) {
            return false;
        }

        OverlaysManager manager = OverlaysManager.getInstance();
        return manager.enqueueAll(overlaySpecList, request, screen);

    }

    /**
     * Add any overlays to our list to enqueue
     * @param overlaysResponse the response object
     * @param specs The list to enqueue
     */
    public final void addOverlays(CommonOverlaysResponse overlaysResponse,
                             ArrayList<OverlaySpec> specs){
        if (overlaysResponse == null || overlaysResponse.overlays == null)
            return;

        // Skips null entries and any overlay whose type name the service locator cannot map to a
        // class.
        for (OverlaySpec spec: overlaysResponse.overlays) {
            if (spec != null && ServiceLocator.getInstance().getClassForName(spec.overlayType) != null) {
                specs.add(spec);
            }
        }
    }

    /**
     * Add any popups to our list to enqueue
     * @param popupsResponse the response object
     * @param specs the list to enqueue
     */
    public final void addPopups(CommonPopupsResponse popupsResponse,
                           ArrayList<OverlaySpec> specs) {
        if (popupsResponse == null || popupsResponse.popups == null)
            return;

        for (Popup popup : popupsResponse.popups) {
            // Popups that the converter cannot turn into a spec (it returns null) are dropped.
            OverlaySpec overlaySpec = PopupOverlayConverter.toOverlaySpec(popup);
            if (overlaySpec != null) {
                specs.add(overlaySpec);
            }
        }
    }


}
