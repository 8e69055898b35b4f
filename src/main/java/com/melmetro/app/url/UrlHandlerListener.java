package com.melmetro.app.url;

/**
 * Listener interface for URL handlers.
 */
public interface UrlHandlerListener {

	/**
	 * Called when the active async handler has been removed from the router.
	 */
	void onHandlerRemoved();
}
