/*
 * Lets a FetchTask's owner hear when each request starts and when its response arrives.
 */
package app.api;

import com.melmetro.app.fetchers.api.IAPIObject;

import network.ApiResponse2;

public interface FetchTaskListener {
    void onTaskResponse(FetchTask task, IAPIObject request, ApiResponse2 response);

    void onTaskStarted(FetchTask task, IAPIObject request);
}
