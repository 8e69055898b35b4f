package com.melmetro.app.activity;

// Implemented by a web view container so the link handler can load a URL in it
// or close it.
public interface IWebViewLinkHandlerCallback {
    /**
     * The handler calls these to act on the web view that registered it.
     */
    public void loadUrl(String url);
    public void closeWebView();
}
