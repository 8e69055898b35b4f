/*
 * Callback through which APIManagerFetchRetryHandler reports a successful reply, or gives up after
 * its retries.
 */
package com.melmetro.app.offline;

import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.IAPIObject;

public interface IRetryHandlerCallback {
    
    public void onReceivedResponseSuccess(IAPIObject request, DataResponse response);
    public void onRetriesFailed(IAPIObject request);
}
