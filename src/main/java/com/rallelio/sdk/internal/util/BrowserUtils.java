/*
 * Static helpers that inspect browser-related strings: they pull the Chrome version out of the
 * WebView user agent, report whether the platform forbids cleartext traffic, flag sign-in pages by
 * title keywords or URL path fragments, spot app-store links, and reduce a URL to scheme, host and
 * path. The class holds no state besides a constant pattern and fragment list, so the methods can
 * be called in any order.
 */
package com.rallelio.sdk.internal.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.security.NetworkSecurityPolicy;
import android.webkit.WebSettings;

import androidx.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BrowserUtils {

    private static final String TAG = BrowserUtils.class.getSimpleName();

    /**
     * Returned by the String overload of stripParameters when it is given null.
     */
    public static final String UNKNOWN_URL = "unknown";

    private BrowserUtils() {
    }

    // WebView user agent example: "5858 Chrome/47.0.2526.27 Mobile Safari/537.36"
    private static final Pattern PATTERN_WEBVIEW = Pattern.compile("Chrome/(\\d+.\\d+.\\d+.\\d+)");

    /**
     * Reads the default WebView user agent and parses the first Chrome/ version token, so the
     * example above yields 47.0.2526.27. Returns null when no such token is present or
     * SemanticVersion cannot parse it.
     */
    @Nullable
    public static SemanticVersion getWebViewVersion(Context context) {
        String webViewVersion = WebSettings.getDefaultUserAgent(context);
        final Matcher matcher = PATTERN_WEBVIEW.matcher(webViewVersion);
        if (matcher.find()) {
            return SemanticVersion.parseVersion(matcher.group(1));
        }
        return null;
    }

    public static boolean isInsecureTrafficStrictlyBlocked() {
        // The cleartext policy is only consulted on API 28 and later; older releases always report
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return !NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted();
        } else {
            return false;
        }
    }

    /**
     * Check if title contains any of the keywords indicating that it is a sign in page.
     */
    public static boolean isSignInTitle(@Nullable String title) {
        if (title == null) {
            return false;
        }
        // Matching ignores case, so a title like "Log in with Google" counts.
        return title.toLowerCase().contains("facebook")
                || title.toLowerCase().contains("google")
                || title.toLowerCase().contains("twitter");
    }

    private static String[] socialSites = {
            "/auth/gigya/googleplus",
            "/facebook/authenticate.html",
            "/social/consent/google",
            "/social/consent/facebook",
            "/dialog/oauth",
            "/oauth2/auth",
            "accounts.sociallogin",
            "/signin/ggl/",
            "/signin/fb"
    };

    /**
     * Check if link contains any of the keywords indicating that it is a sign in page.
     */
    public static boolean isSignInUrl(String url) {
        // Lower-cases the URL and returns on the first fragment found anywhere in it; url must not
        // be null.
        for (String site : socialSites) {
            if (url.toLowerCase().contains(site)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isStoreUrl(@Nullable String url) {
        if (url == null) {
            return false;
        }

        Uri uri = Uri.parse(url);

        // Opaque URIs such as mailto: have no host, so they are never treated as store links.
        if (uri.isOpaque()) {
            return false;
        }

        final String scheme = uri.getScheme();
        if ("market".equals(scheme)
                && "details".equals(uri.getHost())) {
            return true;
        }

        if (("http".equals(scheme) || "https".equals(scheme))
                && "play.google.com".equals(uri.getHost())) {
            return true;
        }

        // For intent URLs the store marker is searched in the raw string, not in the parsed parts.
        if ("intent".equals(scheme)) {
            if (url.contains("S.market_referrer")) {
                return true;
            }
        }

        return false;
    }

    public static String stripParameters(Uri uri) {
        if (uri.isOpaque()) {
            ButtonLog.warn(TAG, "Link is opaque for uri: " + uri.toString());
            return uri.toString();
        }

        String linkScheme = uri.getScheme();
        if (linkScheme == null) {
            ButtonLog.warn(TAG, "LinkScheme missing for uri: " + uri.toString());
            return "";

        }
        StringBuilder strippedUrl = new StringBuilder(linkScheme)
                .append("://")
                .append(uri.getHost());
        if (uri.getPath() != null) {
            strippedUrl.append(uri.getPath());
        }
        return strippedUrl.toString();
    }

    public static String stripParameters(@Nullable String url) {
        if (url == null) {
            return UNKNOWN_URL;
        }

        return stripParameters(Uri.parse(url));
    }
}
