package com.melmetro.app.url;

import java.util.List;
import java.util.Map;

/**
 * Interface to allow an intermediary to intercept urls.
 */
public interface UrlInterceptor {
	/**
	 * Returns true to consume the url; dispatch then runs no handler.
	 */
	boolean onBeforeHandle(String host, List<String> pathComponents, Map<String, String> params);
}
