/*
 * Reports back when a response handler has no popups left to show.
 */
package com.melmetro.app.popups;

import com.melmetro.app.fetchers.api.IAPIObject;

public interface IPopupsResponseHandlerCallback {
	public void finishedHandlingPopupResponse(IAPIObject apiRequest, PopupsResponseHandler popupsResponseHandler);
}
