package app.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface WebViewListener {
  void onPageStarted(WebView view, String url, Bitmap favicon);
  void onPageFinished(WebView view, String url);
  void onPageReset();
  void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
}
