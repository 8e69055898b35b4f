package com.melmetro.app.url;

import android.webkit.WebView;

import java.util.List;
import java.util.Map;

/**
 * A class offering common functionality needed for carrying out all URL
 * handling actions within the app.
 */
public abstract class UrlHandler {
	/**
	 * Used to unregister this handler from its router
	 */
	public HandlerRegistry registry;

	/**
	 * to perform javascript callbacks on
	 */
	public WebView webView;

	/**
	 * input url host's path components
	 * example: host/path1/path2
	 */
	public List<String> pathComponents;

	/**
	 * any parameters sent in the url
	 */
	public Map<String, String> params;

	/**
	 * Whether or not the handle is Async
	 */
	public boolean isAsync;

	/**
	 * Runs the handler's action.
	 */
	public abstract void execute();

	public class JsCallBuilder {

		public StringBuilder builder;

		public JsCallBuilder() {

		}

		public void begin(String name) {
			// Names that are not dotted identifiers are refused, leaving builder null, so no
			// script is produced.
			if (builder != null || name == null || !isFunctionName(name)) {
				return;
			}
			builder = new StringBuilder();
			builder.append("javascript:");
			builder.append(name);
			builder.append("(");
		}

		public void appendNull(boolean isPrefix) {
			if (builder == null) {
				return;
			}
			if (isPrefix) {
				builder.append(", ");
			}
			builder.append("null");
		}

		public void appendObject(Object param, boolean isPrefix) {
			// Null is silently skipped here; buildScript routes nulls through appendNull instead.
			if (builder == null || param == null) {
				return;
			}
			if (isPrefix) {
				builder.append(", ");
			}
			builder.append(param);

		}

		public void appendString(String param, boolean isPrefix) {
			if (builder == null || param == null) {
				return;
			}
			if (isPrefix) {
				builder.append(", ");
			}
			builder.append("\"");
			// escaped so the value stays inside the JavaScript string literal
			builder.append(param.replace("\\", "\\\\").replace("\"", "\\\"")
					.replace("\n", "\\n").replace("\r", "\\r"));
			builder.append("\"");

		}

		public void end() {
			if (builder == null) {
				return;
			}
			builder.append(")");
		}

		@Override
		public String toString() {
			// null if begin() never started a call

			return this.builder != null ? this.builder.toString() : null;
		}
	}

	public static final String JAVASCRIPT_PREFIX = "javascript:";

	/**
	 * Accepts names like a.b_c; an empty part from a leading, trailing or doubled dot fails, which
	 * is why split keeps trailing empties with -1.
	 */
	private static boolean isFunctionName(String name) {
		for (String part : name.split("\\.", -1)) {
			if (part.isEmpty() || !Character.isJavaIdentifierStart(part.charAt(0))) {
				return false;
			}
			for (int i = 1; i < part.length(); i++) {
				if (!Character.isJavaIdentifierPart(part.charAt(i))) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Example: buildScript("cb", "a\"b", 3, null) gives javascript:cb("a\"b", 3, null). Returns
	 * null when the name is rejected.
	 */
	public final String buildScript(String callback, Object... parameters) {
		final JsCallBuilder builder = new JsCallBuilder();
		builder.begin(callback);

		for (int i = 0; i < parameters.length; ++i) {
			if (null == parameters[i]) {
				builder.appendNull(i > 0);
			} else if (parameters[i] instanceof String) {
				builder.appendString((String) parameters[i], i > 0);
			} else {
				builder.appendObject(parameters[i], i > 0);
			}
		}

		builder.end();

		String jsCall = builder.toString();

		return jsCall;
	}

	public void detachWebView() {
		this.webView = null;
	}

	/**
	 * Async handlers must override this to return a new instance; the base
	 * returns null for async handlers and this instance otherwise.
	 * 
	 * @return the handler to run
	 */
	@Override
	public UrlHandler clone() {
		if (this.isAsync) {
			return null;
		}
		// Non-async handlers are shared rather than copied.
		return this;
	}

	public void unregisterFromRouter() {
		if (null != registry) {
			registry.unregister(this);
		}
	}

	public void invokeCallback(String key, Object... params) {
		// Unregisters first, so the router slot is free even if no script is run.
		unregisterFromRouter();
		evaluateCallback(key, params);
	}

	/**
	 * Call the callback indicated by the String key and buffer the js function with the params.
	 * 
	 * @param key :The String reference to the callback
	 * @param params : The parameters
	 */
	public void evaluateCallback(String key, Object... params) {
		if (null == this.webView) {
			return; // do nothing if there is no webview
		}
		// The key names a url parameter whose value is the JS function to call.
		final String callback = this.params.get(key);
		if (null == callback) {
			// invalid key, do nothing
			return;
		}

		String script = buildScript(callback, params);
		if (null != script)
			this.webView.loadUrl(script);
	}

	@Override
	public String toString() {
		return "URLHandler [callback=" + this.registry + ", webView=" + this.webView + ", urlPathComponents="
				+ this.pathComponents + ", params=" + this.params + ", isAsync=" + this.isAsync + "]";
	}
}
