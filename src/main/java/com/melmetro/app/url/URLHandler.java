package com.melmetro.app.url;

import java.util.List;

/**
 * A handler that URLDispatcher runs for one sk:// key. Shares the web view, params and JavaScript
 * callback machinery of UrlHandler; an async handler reports its end to the dispatcher through
 * {@link #callback} by calling {@link #finish()}.
 */
public abstract class URLHandler extends UrlHandler {

	/**
	 * Told when an async handler has finished; set by the dispatcher on the running clone.
	 */
	public IURLHandlerCallback callback;

	/**
	 * input url host's path components
	 * example: host/path1/path2
	 */
	public List<String> urlPathComponents;

	/**
	 * Async handlers must override this to return a new instance; the base
	 * returns null for async handlers and this instance otherwise.
	 */
	@Override
	public URLHandler clone() {
		if (this.isAsync) {
			return null;
		}
		return this;
	}

	/**
	 * Stops the handler's work; the dispatcher calls it when it is destroyed while the handler runs.
	 */
	public void cancel() {
		this.callback = null;
	}

	/**
	 * Tells the dispatcher, or the app's router that runs it, that this handler is done.
	 */
	public void finish() {
		IURLHandlerCallback cb = this.callback;
		if (cb != null) {
			cb.handlerDidFinish(this);
		}
		unregisterFromRouter();
	}

	/**
	 * Calls the web view's JavaScript function named by the url parameter {@code key}.
	 */
	public void invokeWebViewCallback(String key, Object... params) {
		evaluateCallback(key, params);
	}

	public void finishWithWebViewCallback(String key, Object... params) {
		invokeWebViewCallback(key, params);
		finish();
	}
}
