/*
 * Forwards the "data" parameter of an apicall link to the API in a WhateverCallRequest and passes
 * itself as the listener for the reply.
 */
package app.deeplink;

import app.api.FetchResultListener;

import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.WhateverCallRequest;
import com.melmetro.app.url.UrlHandler;

import network.ApiResponse2;

public class ApiCallAction extends UrlHandler implements FetchResultListener {
    public static final String ACTION_NAME = "apicall";
    public static final String DATA_KEY = "data";

    @Override
    public void detachWebView() {
        super.detachWebView();
    }

    @Override
    public void execute() {
        WhateverCallRequest request = new WhateverCallRequest();
        request.data = params.get(DATA_KEY);
        // The request goes out through the shared Retrofit helper. The reply comes back to this
        // handler through its FetchResultListener methods.
        SKAPIRetrofit.whateverCall(request, this);
    }

    @Override
    public void onResponse(IAPIObject request, ApiResponse2 response) {

    }

    @Override
    public void onFailure(IAPIObject request, ApiResponse2 response) {

    }
}
