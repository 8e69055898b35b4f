/*
 * Callbacks for webview events, registered through WebviewController.setWebviewEventListener,
 * which hands the listener to WebviewActivity; they cover URL loading decisions, load errors,
 * JavaScript alerts, page start and finish, and closing.
 */
package com.melmetro.sdk.webviewsdk;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import java.util.List;

/**
 * A WebView Listener interface to support different webview events.
 */
public interface IWebviewEventListener {
  boolean shouldWebviewLoadUrl(String url);
  void onWebviewReceivedError(WebResourceRequest request, WebResourceError error);
  void onWebviewReceiveJsAlert();
  void onWebviewPageStarted(String url);
  void onWebviewPageFinished(String url, List<String> HTTPHeadersList);
  void onWebviewClosed();
}
