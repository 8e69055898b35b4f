/*
 * Handles a request/response pair plus success flag, reporting through a callback.
 */
package com.melmetro.app.fetchers.api;

public interface IAPICommonHandler {		
	public boolean handle(IAPICommonHandlerCallback callback, IAPIObject requestData, IAPIObject responseData, boolean success);
}
