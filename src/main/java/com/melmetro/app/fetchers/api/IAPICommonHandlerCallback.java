/*
 * A common handler passes a processed response object back through this callback.
 */
package com.melmetro.app.fetchers.api;

public interface IAPICommonHandlerCallback {
	public void finishedProcessing(IAPIObject responseData);
}
