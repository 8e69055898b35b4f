/*
 * Callbacks that receive a fetched request and its ApiResponse2; PagedFetchTask passes itself as
 * one to APIManager.fetch.
 */
package app.api;

import com.melmetro.app.fetchers.api.IAPIObject;

import network.ApiResponse2;

public interface FetchResultListener {
    void onFailure(IAPIObject request, ApiResponse2 response);

    void onResponse(IAPIObject request, ApiResponse2 response);
}
