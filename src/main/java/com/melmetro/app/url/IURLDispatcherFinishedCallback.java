package com.melmetro.app.url;

/**
 * Can be set on URLDispatcher to listen for the end of URLHandler async
 * execution.
 */
public interface IURLDispatcherFinishedCallback {
	public void dispatcherDidFinish();
}
