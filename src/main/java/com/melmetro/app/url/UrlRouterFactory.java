/*
 * Singleton that keeps one handler map keyed by URL host. It passes that same map to every
 * DeepLinkRouter it creates, so all routers see handlers registered or removed later.
 */
package com.melmetro.app.url;

import android.util.Log;
import android.webkit.WebView;

import java.util.HashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Factory class for creating {@link DeepLinkRouter} instances.
 */
@Singleton
public class UrlRouterFactory {

	public HashMap<String, UrlHandler> map;

	@Inject
	public UrlRouterFactory() {
		this.map = new HashMap<String, UrlHandler>();
	}

	public void registerHandler(String key, UrlHandler handler) {
		// The first handler for a key wins. A duplicate is logged and dropped.
		if (map.containsKey(key)) {
			Log.e(DeepLinkRouter.class.getName(), "Error: duplicate handler added for key " + key);
			return;
		}
		map.put(key, handler);
	}

	public DeepLinkRouter createRouter() {
		return new DeepLinkRouter(null, map);
	}

	public DeepLinkRouter createRouterWithView(WebView view) {
		return new DeepLinkRouter(view, map);
	}

	public void unregisterHandler(String key) {
		map.remove(key);
	}
}
