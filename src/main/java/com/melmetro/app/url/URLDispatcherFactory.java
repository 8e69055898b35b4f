/*
 * Keeps URLHandler instances by key. Every dispatcher it creates shares the same map, so handlers
 * added or removed later are seen by dispatchers that already exist. A duplicate key is logged,
 * and the first handler is kept.
 */
package com.melmetro.app.url;

import android.util.Log;
import android.webkit.WebView;

import java.util.HashMap;

public class URLDispatcherFactory {
	
	private HashMap<String, URLHandler> handlersByKey;
	
	public URLDispatcherFactory() {
		this.handlersByKey = new HashMap<String, URLHandler>();
	}
	
	public URLDispatcher dispatcherForWebView(WebView webView) {
		return new URLDispatcher(webView, handlersByKey);
	}
	
	/**
	 * Handlers run by this dispatcher get a null webView.
	 */
	public URLDispatcher dispatcher() {
		return new URLDispatcher(null, handlersByKey);
	}
	
	public void addHandler(String key, URLHandler handler) {
		if (handlersByKey.containsKey(key)) {
			Log.e(URLDispatcher.class.getName(), "Error: duplicate handler added for key " + key);
		} else {
			handlersByKey.put(key, handler);
		}
	}
	
	public void removeHandler(String key) {
		handlersByKey.remove(key);
	}
	
}
