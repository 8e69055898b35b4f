/*
 * Wraps a WebView set up for the retailer's sign-in and order-history pages in the region chosen
 * by setRegion. The constructor enables JavaScript, a fixed user agent and third-party cookies.
 * Each page load sends the same user agent again as a header. The URLs are built from getDomain,
 * so the region must be set before loadLoginPage or loadOrdersPage.
 */
package com.microblink.linking.retailer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.microblink.core.Timberland;
import com.microblink.core.internal.Cookies;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public final class AmazonWebBrowser {
    @NonNull
    public final WebView webView;
    /**
     * Defaults to "US"; only "UK" and "CA", compared without regard to case, change the domain.
     */
    @NonNull
    public String region = "US";

    @SuppressLint("SetJavaScriptEnabled")
    public AmazonWebBrowser(
            @NonNull final Context context,
            @NonNull final WebViewClient webViewClient,
            final boolean willNotDraw
    ) {
        webView = new WebView(context);

        // Any Throwable during setup is logged and swallowed, so a failure partway through leaves
        // the WebView without the remaining settings or the client.
        try {
            webView.setWillNotDraw(willNotDraw);
            final WebSettings webSettings = webView.getSettings();
            if (webSettings != null) {
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDefaultTextEncodingName("utf-8");
                //noinspection ConstantConditions
                setUserAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/64.0.3282.167 Safari/537.36");
            }
            //noinspection ConstantConditions
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            webView.setWebViewClient(webViewClient);

        } catch (final Throwable e) {
            Timberland.e(e);
        }

    }

    /**
     * Builds a new map on each call, so callers can alter it without affecting later loads; the
     * value matches the string the constructor sets on the WebView.
     */
    public Map<String, String> getHeaders() {
        final Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/64.0.3282.167 Safari/537.36");
        return headers;
    }

    public void loadUrl(@NonNull final String url) {
        Timberland.d("amazon url load: " + url);
        webView.loadUrl(url, getHeaders());
    }

    public void loadLoginPage() {
        final String loginUrl = buildLoginUrl();
        Timberland.d("Amazon Login Url: " + loginUrl);
        loadUrl(loginUrl);
    }

    public void loadOrdersPage() {
        final String url = buildOrderHistoryUrl();
        Timberland.d("amazon orders url: " + url);
        loadUrl(url);
    }

    public void setRegion(@NonNull final String region) {
        this.region = region;
    }

    /**
     * Hands the work to the shared Cookies helper, whose callback only logs when it is invoked.
     */
    public void clearCookies() {
        Timberland.d("clearing amazon cookies");
        //noinspection ConstantConditions
        Cookies.clear(result -> Timberland.d("cleared amazon cookies"));
    }

    public void clearCache() {
        Timberland.d("clearing amazon cache");
        // Passing true removes the disk-cached files as well as the in-memory cache.
        webView.clearCache(true);
    }

    public void setUserAgent(@NonNull final String userAgent) {
        final WebSettings webSettings = webView.getSettings();
        if (webSettings != null) {
            //noinspection ConstantConditions
            webSettings.setUserAgentString(userAgent);
        }
    }

    public final String buildOrderHistoryUrl() {
        return String.format("https://%s/gp/css/order-history/ref=nav_nav_orders_first", getDomain());
    }

    /**
     * Any region other than UK or CA, including an unknown code such as "DE", falls back to the
     * default .com domain.
     */
    public final String getDomain() {
        if ("UK".equalsIgnoreCase(region)) {
            return "amazon.co.uk";
        } else if ("CA".equalsIgnoreCase(region)) {
            return "amazon.ca";
        } else {
            return "amazon.com";
        }
    }

    /**
     * Appends a URL-encoded return address on the same domain and an assoc_handle made of
     * "anywhere_v2_" plus the lowercased region: "UK" gives the UK domain with anywhere_v2_uk,
     * while "DE" gives the default domain with anywhere_v2_de. region must be non-null because
     * toLowerCase is called on it.
     */
    public final String buildLoginUrl() {
        final String domain = getDomain();
        return String.format("https://%s/ap/signin?openid.return_to=", domain) +
                "https%3A%2F%2F" +
                domain +
                "%2Fgp%2Fhomepage.html%3Fref_%3Dnavm_hdr_signin%26opf_redir%3D1%26_encoding%3DUTF8&openid.identity=http%3A%2F%2Fspecs.openid.net%2Fauth%2F2.0%2Fidentifier_select&openid.assoc_handle=" +
                String.format("anywhere_v2_%s", region.toLowerCase()) +
                "&openid.mode=checkid_setup&openid.claimed_id=http%3A%2F%2Fspecs.openid.net%2Fauth%2F2.0%2Fidentifier_select&openid.ns=http%3A%2F%2Fspecs.openid.net%2Fauth%2F2.0&&openid.pape.max_auth_age=0";
    }


}
