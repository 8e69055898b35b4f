package com.melmetro.app.url;

import java.util.List;
import java.util.Map;

public interface IURLDispatcherCallback {
	/**
	 * Called before handling any URL.
	 * @param urlKey can be used for matching.  Don't change any URL matching logic!
	 * @param urlPathComponents  Path segments will include everything after the url key, up to but not including the "?".
	 * @return   true to abort normal handling, false to continue.
	 */
	boolean handleLink(String urlKey, List<String> urlPathComponents, Map<String, String> params);
}
