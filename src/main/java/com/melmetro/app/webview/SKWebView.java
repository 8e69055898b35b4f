package com.melmetro.app.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.melmetro.app.R;
import com.melmetro.app.activities.IWebViewStatusCallback;
import com.melmetro.app.telephony.SKTelephonyManager;
import com.melmetro.app.url.IURLDispatcherCallback;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.url.URLDispatcherFactory;

import java.lang.ref.WeakReference;

/**
 * A web view with the app's chrome around it: a progress bar while pages load, an optional back
 * and forward bar and an optional footer button. Links with the "sk" scheme are not loaded but
 * handed to a URLDispatcher, whose handlers may call back into the page.
 */
public class SKWebView extends LinearLayout {

    private final WebView webView;
    private final ProgressBar progressBar;
    private final LinearLayout navigationBar;
    private final Button footerButton;
    private boolean progressEnabled;
    private URLDispatcher urlDispatcher;
    private IURLDispatcherCallback dispatcherCallback;
    private com.melmetro.app.url.DeepLinkRouter deepLinkRouter;
    private IWebViewStatusCallback statusCallback;
    private app.webview.UrlHandler urlHandlingCallback;

    public SKWebView(Context context) {
        this(context, null);
    }

    public SKWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(View.GONE);
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        webView = new WebView(context);
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        navigationBar = new LinearLayout(context);
        navigationBar.setOrientation(HORIZONTAL);
        navigationBar.setVisibility(View.GONE);
        ImageButton back = new ImageButton(context);
        back.setImageResource(android.R.drawable.ic_media_previous);
        back.setOnClickListener(new NavigationClickListener(this, true));
        ImageButton forward = new ImageButton(context);
        forward.setImageResource(android.R.drawable.ic_media_next);
        forward.setOnClickListener(new NavigationClickListener(this, false));
        navigationBar.addView(back);
        navigationBar.addView(forward);
        addView(navigationBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        footerButton = new Button(context);
        footerButton.setId(R.id.out_and_about_button);
        footerButton.setVisibility(View.GONE);
        addView(footerButton, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        webView.setWebViewClient(new Client(this));
        webView.setWebChromeClient(new ChromeClient(this));
    }

    /**
     * Turns on JavaScript and routes "sk" links through a dispatcher made for this web view.
     */
    public void setup(Activity activity, SKTelephonyManager telephonyManager, URLDispatcherFactory urlDispatcherFactory) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (urlDispatcher != null) {
            urlDispatcher.destroy();
        }
        urlDispatcher = urlDispatcherFactory != null ? urlDispatcherFactory.dispatcherForWebView(webView) : null;
        if (urlDispatcher != null) {
            urlDispatcher.setCallback(dispatcherCallback);
        }
    }

    /** setup for callers that have no telephony manager (setup does not use it). */
    public void setup(Activity activity, URLDispatcherFactory urlDispatcherFactory) {
        setup(activity, null, urlDispatcherFactory);
    }

    /**
     * Turns on JavaScript and routes "sk" links through a deep-link router made for this web view
     * by the app/ router factory (the newer counterpart of setup).
     */
    public void configure(Activity activity, com.melmetro.app.url.UrlRouterFactory routerFactory) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        deepLinkRouter = routerFactory != null ? routerFactory.createRouterWithView(webView) : null;
    }

    /** Lets the interceptor see (and consume) each "sk" link before the router's handlers run. */
    public void setDispatcherCallback(com.melmetro.app.url.UrlInterceptor interceptor) {
        if (deepLinkRouter != null) {
            deepLinkRouter.setInterceptor(interceptor);
        }
    }

    public void setDispatcherCallback(IURLDispatcherCallback callback) {
        dispatcherCallback = callback;
        if (urlDispatcher != null) {
            urlDispatcher.setCallback(callback);
        }
    }

    public void setStatusCallback(IWebViewStatusCallback callback) {
        statusCallback = callback;
    }

    /** Lets the handler see each link first; a link it handles is neither loaded nor dispatched. */
    public void setURLHandlingCallback(app.webview.UrlHandler callback) {
        urlHandlingCallback = callback;
    }

    public void setProgressEnabled(boolean enabled) {
        progressEnabled = enabled;
        if (!enabled) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void enableNavigation() {
        navigationBar.setVisibility(View.VISIBLE);
    }

    public void enableFooter(String footer) {
        footerButton.setText(footer);
        footerButton.setVisibility(View.VISIBLE);
    }

    public void loadUrl(String url) {
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    public void loadPage(String url) {
        loadUrl(url);
    }

    public void loadPageUrl(String url) {
        loadUrl(url);
    }

    public String getUrlFromActualWebView() {
        return webView.getUrl();
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        webView.setBackgroundColor(color);
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enabled) {
        super.setVerticalScrollBarEnabled(enabled);
        webView.setVerticalScrollBarEnabled(enabled);
    }

    /**
     * Stops the page and frees the web view; the view must not be used afterwards.
     */
    public void destroy() {
        if (urlDispatcher != null) {
            urlDispatcher.destroy();
            urlDispatcher = null;
        }
        statusCallback = null;
        urlHandlingCallback = null;
        webView.stopLoading();
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(null);
        webView.destroy();
    }

    public void release() {
        destroy();
    }

    private static class NavigationClickListener implements OnClickListener {
        private final WeakReference<SKWebView> viewRef;
        private final boolean back;

        NavigationClickListener(SKWebView view, boolean back) {
            this.viewRef = new WeakReference<>(view);
            this.back = back;
        }

        @Override
        public void onClick(View v) {
            SKWebView view = viewRef.get();
            if (view == null) {
                return;
            }
            if (back && view.webView.canGoBack()) {
                view.webView.goBack();
            } else if (!back && view.webView.canGoForward()) {
                view.webView.goForward();
            }
        }
    }

    private static class Client extends WebViewClient {
        private final WeakReference<SKWebView> viewRef;

        Client(SKWebView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            SKWebView skWebView = viewRef.get();
            if (skWebView != null && skWebView.urlHandlingCallback != null && skWebView.urlHandlingCallback.shouldHandleUrl(view, url)) {
                return true;
            }
            if (url != null && url.startsWith(URLDispatcher.SCHEME_HEADER + ":")) {
                if (skWebView != null && skWebView.urlDispatcher != null) {
                    skWebView.urlDispatcher.dispatchURL(url);
                } else if (skWebView != null && skWebView.deepLinkRouter != null) {
                    skWebView.deepLinkRouter.handleUrl(url);
                }
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            SKWebView skWebView = viewRef.get();
            if (skWebView != null && skWebView.progressEnabled) {
                skWebView.progressBar.setProgress(0);
                skWebView.progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            SKWebView skWebView = viewRef.get();
            if (skWebView == null) {
                return;
            }
            skWebView.progressBar.setVisibility(View.GONE);
            if (skWebView.statusCallback != null) {
                skWebView.statusCallback.onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            SKWebView skWebView = viewRef.get();
            if (skWebView != null && skWebView.statusCallback != null) {
                skWebView.statusCallback.onReceivedError(view, errorCode, description, failingUrl);
            }
        }
    }

    private static class ChromeClient extends WebChromeClient {
        private final WeakReference<SKWebView> viewRef;

        ChromeClient(SKWebView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            SKWebView skWebView = viewRef.get();
            if (skWebView != null && skWebView.progressEnabled) {
                skWebView.progressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onCloseWindow(WebView window) {
            SKWebView skWebView = viewRef.get();
            if (skWebView != null && skWebView.statusCallback != null) {
                skWebView.statusCallback.onPageClosed();
            }
        }
    }
}
