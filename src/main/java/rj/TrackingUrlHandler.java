/*
 * Runs on an intercepted common API response and passes each tracking URL in it, in list order, to
 * the tracking URL manager.
 */
package rj;

import com.melmetro.app.fetchers.api.IAPICommonHandler;
import com.melmetro.app.fetchers.api.IAPICommonHandlerCallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.skapi.CommonResponseData;
import com.melmetro.app.fetchers.api.skapi.CommonTrackingURLResponse;
import com.melmetro.app.tracking.TrackingUrlManager;

import java.util.List;

/**
 * TrackingUrlHandler class will be invoked on interception of common response received from the server
 * if required.
 */
public class TrackingUrlHandler implements IAPICommonHandler {

	public TrackingUrlManager trackingUrlManager;

	public TrackingUrlHandler(TrackingUrlManager trackingUrlManager) {
		this.trackingUrlManager = trackingUrlManager;
	}

	@Override
	public boolean handle(IAPICommonHandlerCallback commonHandlerCallback,
						  IAPIObject commonResponse, IAPIObject request,
						  boolean isBackgroundRequest) {

		// The cast assumes the common response is a CommonResponseData; any other IAPIObject
		// throws ClassCastException.
		CommonResponseData responseData = (CommonResponseData) commonResponse;
		CommonTrackingURLResponse trackingUrlResponse = responseData.trackingUrlResponse;
		// A missing tracking response or a null URL list sends nothing; an empty list also sends
		// nothing.
		if (trackingUrlResponse != null) {
			final List<String> trackingUrls = trackingUrlResponse.trackingUrls;
			if (trackingUrls != null) {
				for (String trackingUrl : trackingUrls) {
					trackingUrlManager.sendTrackingUrl(trackingUrl);
				}
			}
		}
		// Returns false whether or not any URL was sent; the callback, request and background flag
		// are never read.
		return false;
	}
}
