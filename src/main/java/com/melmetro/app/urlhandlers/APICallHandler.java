/*
 * Sends the "data" URL parameter to the API layer: execute wraps it in a WhateverCallRequest and
 * hands it to the APIManager with this handler as the callback. Both callback methods ignore the
 * response, so no result is passed back to the caller.
 */
package com.melmetro.app.urlhandlers;

import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.url.URLHandler;
import com.melmetro.app.fetchers.api.skapi.WhateverCallRequest;

public class APICallHandler extends URLHandler implements IAPICallback{
	
	public final static String DISPATCHER_KEY = "apicall";
	private final static String PARAM_DATA = "data";

	private APIManager apiManager;
	
	public APICallHandler(APIManager apiManager) {
		this.apiManager = apiManager;
	}
	
	public void execute() {
		WhateverCallRequest whateverRequest = new WhateverCallRequest();
		whateverRequest.data = params.get(PARAM_DATA);
		// This object goes in as the IAPICallback, so the request's replies arrive in
		// receivedResponse and completedResponse below.
		apiManager.fetch(whateverRequest, this);
	}
	
	public void cancel() {
		super.cancel();
		// TODO-MEDIUM: Actually cancel the APIRequest
	}


	@Override
	public void receivedResponse(IAPIObject request, DataResponse response) {
		// Do nothing
	}

	@Override
	public void completedResponse(IAPIObject request, DataResponse response) {
		// Do nothing
	}
}
