package com.melmetro.fetchers.image;

import com.melmetro.fetchers.DataResponse;

/**
 * Interface that objects must implement in order to receive {@link DataResponse} callbacks.
 * The only method to implement is {@link #receivedResponse}.
 */
public interface IImageCallback {
	
	/**
	 * Method called with the fetch response
	 * @param fetchRequestId: the url that was passed into the fetch call
	 * @param fetchResponse: The data response from the fetch
	 */
	public void receivedResponse(String fetchRequestId, DataResponse fetchResponse);
}
