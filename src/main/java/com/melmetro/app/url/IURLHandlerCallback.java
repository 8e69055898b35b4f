/*
 * URLDispatcher implements this callback, and an async URLHandler calls it with itself when it
 * finishes.
 */
package com.melmetro.app.url;

public interface IURLHandlerCallback {
	void handlerDidFinish(URLHandler urlHandler);
}
