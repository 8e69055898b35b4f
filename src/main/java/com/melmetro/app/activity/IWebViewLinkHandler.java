package com.melmetro.app.activity;

// Handles native links clicked in a web view; the web view registers a
// callback to perform tasks when a link is clicked.
public interface IWebViewLinkHandler {
    // Returns true if the link was handled.
    public boolean handleNativeLink(String url);
    /**
     * Only one callback is held at a time; unregister clears it.
     */
    public void registerWebViewCallback(IWebViewLinkHandlerCallback callback);
    public void unregisterWebViewCallback();
}
