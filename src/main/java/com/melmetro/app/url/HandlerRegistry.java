package com.melmetro.app.url;

/**
 * Registry interface for managing URL handlers.
 */
public interface HandlerRegistry {
	/**
	 * Called by an async handler when it finishes, to release the router's active slot.
	 */
	void unregister(UrlHandler handler);
}
