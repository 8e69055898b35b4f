/*
 * Shows a URL in an SKWebView as an app screen, set up from a string parameter map that the static
 * skParams helpers build. init reads that map and the shared services, and must run before
 * createScreen, which builds the web view, loads the URL and wires the out-and-about button. A
 * dynamic-content constraint added in init is cleared by onPageFinished, unless onReceivedError
 * has first set receivedError, blanked the page and shown an alert.
 */
package com.melmetro.app.webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.melmetro.app.R;
import com.melmetro.app.activities.IWebViewStatusCallback;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.SKAPI;
import location.LocationMapScreen;
import com.melmetro.app.logging.ScreenTransitionPerformanceLogger;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.telephony.SKTelephonyManager;
import com.melmetro.app.url.IURLDispatcherCallback;
import com.melmetro.app.url.URLDispatcherFactory;
import com.melmetro.app.util.TypeUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.WebviewActionData;

public class WebViewScreen extends AppScreen implements IWebViewStatusCallback {
    public static final String JS_CALLBACK = "js_callback";
    public static final String JS_PARAM_JSON_ARRAY = "js_param_json_array";
    private URLDispatcherFactory urlDispatcherFactory;
    private IURLDispatcherCallback dispatcherCallback;
    private SKWebView webView;
    private String urlString;
    private boolean transparent;
    private boolean shouldShowNavBar;
    private String headerTitle;
    private AlertViewFactory alertViewFactory;
    private SKTelephonyManager telephonyManager;
    private String chainId;
    private String footer;
    private boolean receivedError;

    @Override
    public void init(ScreenGlobals screenGlobals, Map<String, String> parameters) {
        urlDispatcherFactory = screenGlobals.urlDispatcherFactory;
        dispatcherCallback = screenGlobals.dispatcherCallback;
        alertViewFactory = screenGlobals.alertFactory;
        telephonyManager = screenGlobals.telephonyManager;
        // These keys match the ones skParams writes. A missing key gives null here.
        urlString = parameters.get("url");
        transparent = TypeUtils.isTrue(parameters.get("transparent"));
        shouldShowNavBar = TypeUtils.isTrue(parameters.get("show_nav_bar"));
        headerTitle = parameters.get("header_title");
        chainId = parameters.get("chain_id");
        footer = parameters.get("footer");
        addResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.DYNAMIC_CONTENT_SHOWN_CONSTRAINT);
    }

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setAppScreenTitle(headerTitle);
        webView = new SKWebView(getActivity());
        webView.setup(getActivity(), telephonyManager, urlDispatcherFactory);
        webView.setProgressEnabled(true);
        webView.setDispatcherCallback(dispatcherCallback);
        webView.setVerticalScrollBarEnabled(true);
        webView.setStatusCallback(this);
        if (transparent) {
            // This is fully transparent ARGB, so whatever lies behind the web view shows through.
            webView.setBackgroundColor(0x00000000);
        } else {
            webView.setBackgroundColor(getActivity().getResources().getColor(R.color.lightBackgroundGray));
        }
        webView.loadUrl(this.urlString);
        if (shouldShowNavBar) {
            webView.enableNavigation();
        }
        // The footer appears only when both a footer and a chain id were passed; either one alone
        // is ignored.
        if (footer != null && chainId != null) {
            webView.enableFooter(footer);
        }

        // The layout must hold out_and_about_button, or findViewById returns null and this line
        // throws. The listener keeps the chain id read in init.
        webView.findViewById(R.id.out_and_about_button).setOnClickListener(new OAButtonClickListener(this, chainId));

        return webView;
    }

    public void loadUrl(String urlString) {
        webView.loadUrl(urlString);
    }

    @Override
    public void onDestroy() {
        // webView is null if createScreen never ran, hence the guard.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean shouldHideBack() {
        return false;
    }

    public static HashMap<String, String> skParams(WebviewActionData webviewActionData, int requestCode, String headerTitle) {
        // Only a type of exactly 1 turns the nav bar on; null or any other value turns it off. A
        // null action gives a null map.
        return webviewActionData == null ? null : skParams(webviewActionData.url, (webviewActionData.type != null) && (webviewActionData.type == 1), requestCode, headerTitle);
    }

    /**
     * Returns null when url is null. Otherwise transparent is always "false" and header_title is
     * added only when one is given. For example, showNavBar true with requestCode 7 yields
     * show_nav_bar "true" and request_code "7".
     */
    public static HashMap<String, String> skParams(String url, boolean showNavBar, int requestCode, String headerTitle) {
        HashMap<String, String> params;
        if (url == null) {
            params = null;
        } else {
            params = new HashMap<>();
            params.put("url", url);
            params.put("transparent", "false");
            params.put("show_nav_bar", String.valueOf(showNavBar));
            params.put("request_code",String.valueOf(requestCode));
            if (headerTitle != null) {
                params.put("header_title",headerTitle);
            }
        }
        return params;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The about:blank load started by onReceivedError also ends here. The flag stops that
        // blank page from clearing the constraint as if content had loaded.
        if (!receivedError) {
            removeResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.DYNAMIC_CONTENT_SHOWN_CONSTRAINT);
        }
    }

    @Override
    public void onPageClosed() {}

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        receivedError = true;
        // Nothing resets receivedError, so once an error occurs the constraint is never cleared on
        // this screen.
        webView.loadUrl("about:blank");
        alertViewFactory.showWebViewErrorAlert();
    }

    private static class OAButtonClickListener implements View.OnClickListener {
        /**
         * A weak reference means a click that arrives after the screen is collected does nothing.
         */
        private WeakReference<WebViewScreen> wvref;
        private String chainId;
        public OAButtonClickListener(WebViewScreen wv, String chainId) {
            wvref = new WeakReference<>(wv);
            this.chainId = chainId;
        }

        @Override
        public void onClick(View v) {
            WebViewScreen wv = wvref.get();
            if (wv != null) {
                HashMap<String, String> params = new HashMap<>();
                params.put("chain_id", chainId);
                // The origin is this screen's event-logger screen enum, written as decimal text.
                params.put("origin_screen", Integer.toString(wv.eventLogger.screenEnum));
                wv.goToScreen(LocationMapScreen.class, params);
            }
        }
    }
}
