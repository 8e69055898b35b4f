/*
 * Implements the webview SDK's event listener with empty callbacks, except that
 * shouldWebviewLoadUrl approves every URL.
 */
package com.melmetro.app.store;

import android.content.Context;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import com.melmetro.sdk.webviewsdk.IWebviewEventListener;

import java.util.List;

public class WebviewEventAdapter implements IWebviewEventListener {

    public Context context;

    public WebviewEventAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onWebviewPageStarted(String url) {
    }

    @Override
    public void onWebviewPageFinished(String url, List<String> resources) {
    }

    @Override
    public void onWebviewReceivedError(final WebResourceRequest request, WebResourceError error) {
    }

    /**
     * Returns true unconditionally, so no URL is ever refused here; per the comment below, links
     * open in the same webview.
     */
    @Override
    public boolean shouldWebviewLoadUrl(String url) {
        //Returning true will open any links in same webview
        return true;
    }

    @Override
    public void onWebviewClosed() {

    }

    @Override
    public void onWebviewReceiveJsAlert() {

    }

}
