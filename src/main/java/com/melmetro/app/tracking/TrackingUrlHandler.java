/*
 * Sends each tracking URL found in a common API response through TrackingUrlManager, which sends
 * it at once or queues it.
 */
package com.melmetro.app.tracking;

import com.melmetro.app.fetchers.api.IAPICommonHandler;
import com.melmetro.app.fetchers.api.IAPICommonHandlerCallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.api.skapi.CommonResponseData;

public class TrackingUrlHandler implements IAPICommonHandler {
    private TrackingUrlManager trackingUrlManager;

    public TrackingUrlHandler(TrackingUrlManager trackingUrlManager) {
        this.trackingUrlManager = trackingUrlManager;
    }

    @Override
    public boolean handle(IAPICommonHandlerCallback callback, IAPIObject response, IAPIObject request, boolean wasBackgroundRequest) {
        // The cast assumes every response given to this handler is CommonResponseData; a missing
        // tracking section or URL list sends nothing.
        CommonResponseData commonResponseData = (CommonResponseData) response;
        if ((commonResponseData.trackingUrlResponse != null) &&
                (commonResponseData.trackingUrlResponse.trackingUrls != null)) {
            for (String trackingUrl : commonResponseData.trackingUrlResponse.trackingUrls) {
                trackingUrlManager.sendTrackingUrl(trackingUrl);
            }
        }
        // Returns false in every case, whether or not URLs were sent.
        return false;
    }
}
