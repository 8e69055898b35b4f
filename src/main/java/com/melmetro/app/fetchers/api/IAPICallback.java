/*
 * Lets a request object receive its DataResponse through separate received and completed
 * notifications.
 */
package com.melmetro.app.fetchers.api;

import com.melmetro.app.fetchers.DataResponse;

public interface IAPICallback {
	public void completedResponse(IAPIObject request, DataResponse response);
	
	public void receivedResponse(IAPIObject request, DataResponse response);
}
