package com.melmetro.fetchers.network;

import com.melmetro.app.fetchers.api.IAPIObject;

public interface INetworkResponseParseCallback{
	
	/*
	 * Based on the request, process the response bytes - called on a BACKGROUND thread.
	 *
	 * param networkRequest - the original request
	 * param responseBytes  - the response byte array
	 *
	 * return the resulting fetcher object
	 */
	public IAPIObject parseResponse(NetworkRequest networkRequest, byte[] responseBytes);
	/*
	 * Parse the 401 response error from the API server.
	 *
	 * param responseBytes  - the response byte array
	 *
	 * return the resulting fetcher object
	 */
	public IAPIObject parse401Response(byte[] responseBytes);
}
