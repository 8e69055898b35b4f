package com.melmetro.fetchers.api;

import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.fetchers.DataResponse;

/**
 * Told before a page request goes out (it may still change the request) and when its response
 * has arrived.
 */
public interface IDataFetcherCallback {
    void onPreFetch(IDataFetcher fetcher, IAPIObject request);

    void onPostFetch(IDataFetcher fetcher, IAPIObject request, DataResponse response);
}
