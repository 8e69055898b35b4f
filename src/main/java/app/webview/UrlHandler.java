/*
 * Callback that decides per URL whether the owner handles it, returning true.
 */
package app.webview;

import android.webkit.WebView;

public interface UrlHandler {
  boolean shouldHandleUrl(WebView view, String url);
}
