package com.melmetro.app.url;

import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * URLDispatcher provides an API for parsing URLs and routing them to handlers
 * that have been specified for a particular URL key.  The handler then executes
 * the desired logic for that key.  Handlers must be specified in URLDispatcherFactory.
 * 
 * Used for explicitly handling our "sk" scheme.
 */
public class URLDispatcher implements IURLHandlerCallback {
	private static final String LOG_TAG = URLDispatcher.class.getSimpleName(); 

	public static final String SCHEME_HEADER = "sk";
	
	private WebView webView;
	private Map<String, URLHandler> handlersByKey;
	
	private URLHandler activeAsyncHandler;
	private IURLDispatcherCallback customHandlerCallback;
	
	private IURLDispatcherFinishedCallback urlDispatcherFinishedCallback;
	
	// Use URLDispatcherFactory to create instances.
	public URLDispatcher(WebView webView, Map<String, URLHandler> handlers) {
		this.webView = webView;
		handlersByKey = handlers;
	}
	
	//****************************************************************  
	// Lifecycle Methods
	//****************************************************************
	
	public void destroy() {
		if (this.activeAsyncHandler != null) {
			this.activeAsyncHandler.cancel();
		}
		this.activeAsyncHandler = null;
		this.webView = null;
	}
	
	//****************************************************************  
	// Public APIs
	//****************************************************************
	
	public void dispatchURL(String url) {
		dispatchURL(url, (Map<String, String>)null);
	}
	
	public void dispatchURL(String url, Integer originScreen, Integer originOverlay, Integer originElement, String originElementId) {
		dispatchURL(url, null, originScreen, originOverlay, originElement, originElementId);
	}
	
	public void dispatchURL(String url, Map<String, String> clientParams, 
			Integer originScreen, Integer originOverlay, Integer originElement, String originElementId) {
		
		if (clientParams == null) {
			clientParams = new HashMap<String, String>();
		}
		if (originScreen != null) {
			clientParams.put("origin_screen", String.valueOf(originScreen));
		}
		if (originOverlay != null) {
			clientParams.put("origin_overlay", String.valueOf(originOverlay));
		}
		if (originElement != null) {
			clientParams.put("origin_element", String.valueOf(originElement));
		}
		if (originElementId != null) {
			clientParams.put("origin_element_id", originElementId);
		}
		
		dispatchURL(url, clientParams);
	}
	
	public void dispatchURL(String url, Map<String, String> clientParams) {
		if (url == null) {
			return;
		}
		
		Uri uri = Uri.parse(url);
		final String key = getUriKey(uri);
		if (key == null) {
			return;
		}
		
		final List<String> urlPathComponents = uri.getPathSegments();
		Map<String, String> params = UriUtils.paramMap(url);
		if (clientParams != null) {
			params.putAll(clientParams);
		}
		
		if (customHandlerCallback != null) {
			boolean abortHandling = customHandlerCallback.handleLink(key, urlPathComponents, params);
			if (abortHandling) {
				return;
			}
		}
		
		URLHandler handler = handlersByKey.get(key);
		if (handler == null) {
			return;
		}
		
		// If there's already an async handler in progress, don't start another one!
		if (activeAsyncHandler != null && handler.isAsync) {
			return;
		}

		if (handler.isAsync) {
			handler = handler.clone();
			handler.callback = this;
			activeAsyncHandler = handler;
		}
		
		handler.webView = webView;
		handler.urlPathComponents = urlPathComponents;
		handler.params = params;
		handler.execute();
	}
	
	@Override
	public void handlerDidFinish(URLHandler handler) {
		if (handler == activeAsyncHandler) {
			activeAsyncHandler.callback = null;
			activeAsyncHandler = null;
			if (urlDispatcherFinishedCallback != null) {
				urlDispatcherFinishedCallback.dispatcherDidFinish();
			}
		}
	}
	
	/*
	 * The callback allows users of URLDispatcher to handle (or override) handling
	 * of a specific url.
	 */
	public void setCallback(IURLDispatcherCallback callback) {
		customHandlerCallback = callback;
	}
	
	public URLHandler getActiveAsyncHandler() {
		return activeAsyncHandler;
	}
	
	public void setUrlDispatcherFinishedCallback(IURLDispatcherFinishedCallback callback) {
		urlDispatcherFinishedCallback = callback;
	}
	
	//****************************************************************  
	// Static Methods
	//****************************************************************

	/**
	 * Helper for absolute entry points besides webviews.
	 */
	public static String getUriKey(String uriString) {
		return getUriKey(Uri.parse(uriString));
	}
	
	/**
	 * getUriKey returns the handler key, which is "visible" so that it can be used
	 * externally for fire-and-forget handling.
	 */
	public static String getUriKey(Uri uri) {
		String key = null;

		if (!SCHEME_HEADER.equals(uri.getScheme())) {
			Log.e(LOG_TAG, "url scheme must be 'sk:'.");
		} else {
			key = uri.getHost();
		}

		return key;
	}
	
	/**
	 * Builds a sk:// URL that will trigger the provided URL key.
	 */
	public static String createSkURL(String urlKey, HashMap<String, String> params) {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(SCHEME_HEADER).authority(urlKey);
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				builder.appendQueryParameter(param.getKey(), param.getValue());
			}
		}
		return builder.build().toString();
	}
	

}
