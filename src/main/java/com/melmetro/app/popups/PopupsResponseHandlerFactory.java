/*
 * Builds a PopupsResponseHandler for each popup response, supplying the API manager, activity
 * manager and overlay controller factory it was constructed with. PopupsHandler then needs to pass
 * only the response, the request and the background flag.
 */
package com.melmetro.app.popups;

import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.api.skapi.CommonPopupsResponse;

public class PopupsResponseHandlerFactory {
	APIManager apiManager;
	AppActivityManager appActivityManager;
	PopupOverlayControllerFactory popupOverlayFactory;
	
	public PopupsResponseHandlerFactory(APIManager apiManager, AppActivityManager appActivityManager,
			PopupOverlayControllerFactory popupOverlayFactory) {
		this.apiManager = apiManager;
		this.appActivityManager = appActivityManager;
		this.popupOverlayFactory = popupOverlayFactory;
	}
	
	/**
	 * Returns a new handler on every call; the caller must set its callback before showPopups can
	 * finish it.
	 */
	public PopupsResponseHandler responseHandler(CommonPopupsResponse popupsResponse, IAPIObject apiRequest, boolean isBackgroundRequest) {
		PopupsResponseHandler responseHandler = new PopupsResponseHandler(apiManager, appActivityManager,
				popupOverlayFactory, popupsResponse, apiRequest, isBackgroundRequest);
		return responseHandler;
	}
}
