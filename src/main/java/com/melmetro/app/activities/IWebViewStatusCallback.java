/*
 * Callback told when a WebView page finishes, is closed, or fails to load.
 */
package com.melmetro.app.activities;

import android.webkit.WebView;

public interface IWebViewStatusCallback {
    public void onPageFinished(WebView webView, String url);
    public void onPageClosed();
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl);
}
