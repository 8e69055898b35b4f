/*
 * Reports when a WebView page finishes, when a load fails (with code, description and URL), and
 * when the page closes.
 */
package com.melmetro.app.activity;

import android.webkit.WebView;

public interface IWebViewStatusCallback {
	public void onPageFinished(WebView webView, String url);
	public void onReceivedError(final WebView webView, final int errorCode, final String description, final String failingUrl);
	public void onPageClosed();
}
