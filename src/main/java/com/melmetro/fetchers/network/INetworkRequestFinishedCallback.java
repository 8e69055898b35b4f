package com.melmetro.fetchers.network;

import com.melmetro.fetchers.DataResponse;

public interface INetworkRequestFinishedCallback{
	
	/*
	 * Finish processing the network response - called on the MAIN thread.
	 *
	 * param networkRequest - the original request
	 * param response       - the response
	 */
	public void receivedResponse(NetworkRequest networkRequest, DataResponse response);

}
