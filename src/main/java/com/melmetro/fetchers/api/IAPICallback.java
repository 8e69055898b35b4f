package com.melmetro.fetchers.api;

import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.fetchers.DataResponse;

/**
 * Receives the result of an APIManager fetch: receivedResponse on the fetching thread as soon as
 * the response is parsed, completedResponse once every common handler has seen it.
 */
public interface IAPICallback {
    void completedResponse(IAPIObject request, DataResponse response);

    void receivedResponse(IAPIObject request, DataResponse response);
}
