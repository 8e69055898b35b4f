/*
 * Callback contract split into parsing a request's raw response stream and receiving its finished
 * DataResponse.
 */
package com.melmetro.app.fetchers.network;

import com.melmetro.app.fetchers.DataResponse;

import java.io.InputStream;

public interface INetworkCallback 
{
	public void receivedResponse(NetworkRequest request, DataResponse response);
	
	public Object parseResponse(NetworkRequest request, InputStream is);
}
