package app.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.melmetro.app.activities.IWebViewStatusCallback;

/** The status callback of SKWebView under this version's name; a closed window resets the page. */
public interface WebViewListener extends IWebViewStatusCallback {
  void onPageStarted(WebView view, String url, Bitmap favicon);
  void onPageFinished(WebView view, String url);
  void onPageReset();
  void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

  @Override
  default void onPageClosed() {
    onPageReset();
  }
}
