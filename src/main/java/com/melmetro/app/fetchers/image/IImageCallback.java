package com.melmetro.app.fetchers.image;

import com.melmetro.app.fetchers.DataResponse;

/**
 * Implemented by whatever displays an image; the nonce lets the implementer match each response to
 * its own request.
 */
public interface IImageCallback
{
	/** When this is called, use the DataResponse gotten to
	 * update the display of an image.
	 * 
	 * @param aRequestNonce is the same request nonce given
	 * to the image requester at the time of the request.
	 * @param aResponse is the data response that contains
	 * the bitmap for the image that was requested.
	 */
	public void receivedResponse(String aRequestNonce, DataResponse aResponse);
}
