package com.melmetro.app.url;

import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import com.melmetro.app.util.TypeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes sk: urls to handlers keyed by host. At most one async handler runs at a time.
 */
public class DeepLinkRouter implements HandlerRegistry {
	public static final String TAG = "e";

	public static final String SCHEME = "sk";
	public static final String HOST = "links.example";

	public WebView webView;
	public Map<String, UrlHandler> handlers;
	public UrlInterceptor interceptor;
	public UrlHandler activeHandler;
	public UrlHandlerListener listener;

	public DeepLinkRouter(WebView webView, Map<String, UrlHandler> handlers) {
		this.webView = webView;
		this.handlers = handlers;
	}

	/**
	 * Converts an http(s) app link to the sk: deep link format. The first path
	 * segment becomes the authority, e.g. a path /screen/a/b becomes sk://screen/a/b.
	 * 
	 * @param uri The web URI to convert.
	 * @return The converted deep link, or null if the URI is not an app link.
	 */
	public static String convertWebToSkUrl(Uri uri) {
		// Only http(s) links on HOST with at least one path segment convert; anything else returns
		// null.
		if (!isAppLink(uri) || uri.getPathSegments() == null
				|| uri.getPathSegments().isEmpty()) {
			return null;
		}

		String authority = uri.getPathSegments().get(0);
		if (authority == null) {
			return null;
		}

		Uri.Builder builder = new Uri.Builder();
		builder.scheme("sk").authority(authority);

		// Segment 0 became the authority, so copying starts at 1.
		for (int i = 1; i < uri.getPathSegments().size(); i++) {
			builder.appendPath(uri.getPathSegments().get(i));
		}

		for (String param : uri.getQueryParameterNames()) {
			// Only the first value of a repeated query parameter is kept.
			builder.appendQueryParameter(param, uri.getQueryParameter(param));
		}

		return builder.build().toString();
	}

	/**
	 * Converts a deep link in the sk: scheme or the app's own scheme to a sk://-style URL.
	 * 
	 * @param deepLink The deep link URI to convert.
	 * @return The converted sk://-style URI, or null if the scheme is unsupported.
	 */
	public static String toSkUrl(Uri deepLink) {
		if (deepLink == null) return null;

		String scheme = deepLink.getScheme();
		// Already in sk form and returned unchanged.
		if ("sk".equals(scheme)) {
			return deepLink.toString();
		}

		if ("melmetro".equals(scheme)) {
			Uri.Builder builder = new Uri.Builder();
			// Encoded path and query are copied verbatim, so escapes in the original survive
			// without double encoding.
			builder.scheme("sk")
					.authority(deepLink.getAuthority())
					.encodedPath(deepLink.getEncodedPath())
					.encodedQuery(deepLink.getEncodedQuery());
			return builder.toString();
		}

		return null;
	}

	public static String toSkUrlString(String deepLink) {
		return TypeUtils.isEmpty(deepLink) ? null :
				toSkUrl(Uri.parse(deepLink));
	}

	public static String buildSkUrl(String handlerName, HashMap<String, String> params) {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(SCHEME).authority(handlerName);
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				builder.appendQueryParameter(param.getKey(), param.getValue());
			}
		}
		return builder.build().toString();
	}

	/**
	 * Extracts the host from a sk:// URI.
	 * 
	 * @param url The sk:// URI.
	 * @return The host of the URI, or null if the scheme is not 'sk:'.
	 */
	public static String getSkHost(Uri url) {
		String scheme = url.getScheme();
		// Other schemes are logged and give null, which makes dispatch return false.
		if (!SCHEME.equals(scheme)) {
			Log.e(TAG, "url scheme must be 'sk:'.");
			return null;
		}

		return url.getHost();
	}

	public static String getSkHostFromString(String url) {
		return getSkHost(Uri.parse(url));
	}

	public static boolean isAppLink(Uri uri) {
		return uri != null && uri.getHost() != null
				&& uri.getScheme() != null
				&& (uri.getScheme().equals("http") || uri.getScheme().equals("https"))
				&& uri.getHost().equals(HOST);
	}

	@Override
	public void unregister(UrlHandler handler) {
		// Only the current active handler can clear the slot; calls from any other handler are
		// ignored.
		if (handler == activeHandler) {
			activeHandler.registry = null;
			activeHandler = null;
			if (listener != null) listener.onHandlerRemoved();
		}
	}

	public void reset() {
		if (null != activeHandler) {
			activeHandler.detachWebView();
		}
		activeHandler = null;
		webView = null;
	}

	public boolean handleDeeplink(String url) {
		// A url that is not an app link converts to null, and dispatch returns false.
		return dispatch(convertWebToSkUrl(Uri.parse(url)), null);
	}

	public boolean handleUrl(String url) {
		return dispatch(url, null);
	}

	public boolean handleUrlWithOrigin(String url, Integer screenSrc, Integer overlaySrc,
			Integer objectSrc, String idSrc) {
		return dispatchWithOrigin(url, null, screenSrc, overlaySrc, objectSrc, idSrc);
	}

	/**
	 * Looks up the handler registered for the url's host, passes it the path
	 * components and parameters, and runs it.
	 * 
	 * @param url the sk: url
	 * @param extraParams query key value pairs in hashmap
	 * @return whether the URL handler is run
	 */
	public boolean dispatch(String url, Map<String, String> extraParams) {
		if (url == null) return false;

		Uri uri = Uri.parse(url);
		String handlerName = getSkHost(uri);
		if (handlerName == null) return false;

		List<String> urlPathComponents = uri.getPathSegments();
		// Url params are parsed first so that extraParams with the same key override them.
		Map<String, String> params = DeepLinkUtils.parseQueryParams(url);
		if (null != extraParams) {
			params.putAll(extraParams);
		}

		// The interceptor sees the merged params before any handler lookup.
		if (null != interceptor
				&& interceptor.onBeforeHandle(handlerName,
				urlPathComponents, params)) {
			return true;
		}

		UrlHandler handler;
		if ((handler = handlers.get(handlerName)) == null) return false;

		// Cannot run a new async handler until the old one completes.

		if (null != activeHandler && handler.isAsync) return false;

		if (handler.isAsync) {
			// The registered handler serves as a prototype; an async one is cloned so per-call
			// state is not shared. A non-async handler runs as the shared instance itself.
			handler = handler.clone(); // clone so that the prototype can be
										// re-used
			handler.registry = this;
			activeHandler = handler;
		}
		// run the handler
		handler.webView = webView;
		handler.pathComponents = urlPathComponents;
		handler.params = params;
		handler.execute();

		return true;
	}

	public boolean dispatchWithOrigin(String url, Map<String, String> extraParams, Integer screenSrc, Integer overlaySrc, Integer objectSrc, String elementId) {
		// A caller-supplied map is modified in place with the origin keys.
		Map<String, String> params = extraParams;
		if (params == null) {
			params = new HashMap<String, String>();
		}

		if (screenSrc != null) {
			params.put("origin_screen", String.valueOf(screenSrc));
		}

		if (overlaySrc != null) {
			params.put("origin_overlay", String.valueOf(overlaySrc));
		}

		if (objectSrc != null) {
			params.put("origin_element", String.valueOf(objectSrc));
		}

		if (elementId != null) {
			params.put("origin_element_id", elementId);
		}

		return dispatch(url, params);
	}

	public UrlHandler getActiveHandler() {
		return activeHandler;
	}

	/**
	 * Sets a UrlInterceptor to allow another entity to intercept URLs.
	 * 
	 * @param interceptor The UrlInterceptor instance.
	 */
	public void setInterceptor(UrlInterceptor interceptor) {
		this.interceptor = interceptor;
	}

	/**
	 * Sets a handler listener.
	 * 
	 * @param listener The URL listener.
	 */
	public void setHandlerListener(UrlHandlerListener listener) {
		this.listener = listener;
	}
}
