/*
 * Drives a Yahoo login and app password setup inside a WebView by reacting to each finished page
 * load. Each loaded URL is matched by prefix against the URL provider. On the login and passwords
 * pages the base script is run with a yahooLogin call carrying the credentials. On the
 * create-app-password page it runs with yahooGenPassV2 and an app name. Challenge pages
 * (two-factor, push, captcha, token) ask the listener to show the web view so the user can
 * respond. Script results return through evaluateJavascript callbacks and become state changes or
 * setup results. reset() drops the listener so that later callbacks reach no one.
 */
package com.microblink.digital.login;

import android.content.Context;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.microblink.core.BlinkReceiptCoreSdk;
import com.microblink.core.Timberland;
import com.microblink.core.internal.SerializationUtils;
import com.microblink.core.internal.StringUtils;
import com.microblink.digital.PasswordCredentials;
import com.microblink.digital.ProviderSetupResults;
import com.newrelic.agent.android.instrumentation.Instrumented;

import androidx.annotation.Nullable;

import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

@Instrumented
public final class YahooLoginWebClient extends LoginWebViewClient {
    @NonNull public final String script;
    @NonNull public final UrlProvider urls;
    @NonNull public final Context appContext;
    @NonNull public final PasswordCredentials credentials;
    /**
     * Not final because reset() sets it to null; for that reason every use below checks it first.
     */
    @Nullable public LoginListener listener;

    /**
     * Creates new YahooLoginWebClient.
     *
     * @param context     context
     * @param script      base js script
     * @param credentials account credentials
     * @param urls        urls
     * @param listener    login listener
     */
    public YahooLoginWebClient(@NonNull Context context,
                        @NonNull String script,
                        @NonNull PasswordCredentials credentials,
                        @NonNull UrlProvider urls,
                        @NonNull LoginListener listener) {
        this.urls = Objects.requireNonNull(urls);
        this.listener = Objects.requireNonNull(listener);
        this.credentials = Objects.requireNonNull(credentials);
        this.script = Objects.requireNonNull(script);
        // Only the application context is kept; it is used later for the package name lookup.
        appContext = Objects.requireNonNull(context).getApplicationContext();
    }

    /**
     * After reset, page loads still run scripts and navigate, but no state or result callbacks are
     * made.
     */
    @Override public void reset() {
        listener = null;
    }

    @Override public void onPageFinished(@NonNull WebView view, @NonNull String url) {
        Timberland.d("finished loading page " + url);

        String js;
        String template = script;

        // indexOf(...) == 0 means the URL starts with that prefix. The branches are tested in
        // order and the first match wins, so a URL matching two prefixes is handled by the earlier
        // branch. For example, a login URL followed by "?x=1" still takes this branch.
        if (url.indexOf(urls.loginUrl()) == 0) {
            if (listener != null) listener.onStateChanged(LoginState.SHOW_PROGRESS);
            Timberland.d("credentials " + credentials.username());
            // jsString turns each value into a quoted JSON string, which is also a valid
            // JavaScript literal, so quotes in a password cannot break the call. For example, ab"c
            // becomes "ab\"c".
            js = String.format(
                    Locale.US,
                    "\n yahooLogin(%1$s,%2$s);",
                    jsString(credentials.username()),
                    jsString(credentials.password())
            );
            // The base script and the appended call are evaluated together, so the functions the
            // script defines exist when the call runs.
            view.evaluateJavascript(template + js, output -> this.handleLoginResult(output));
        } else if (url.indexOf(urls.homeUrl()) == 0) {
            if (listener != null) listener.onStateChanged(LoginState.SHOW_PROGRESS);
            // No script runs on the home page; loading the default URL means the next
            // onPageFinished handles that page instead.
            view.loadUrl(urls.defaultUrl());
        } else if (url.indexOf(urls.passwordsUrl()) == 0) {
            if (listener != null) listener.onStateChanged(LoginState.SHOW_PROGRESS);
            // This is the same login call as on the login page, but its result goes to
            // handlePasswordResult, which can report a bad password.
            js = String.format(
                    Locale.US,
                    "\n yahooLogin(%1$s,%2$s);",
                    jsString(credentials.username()),
                    jsString(credentials.password())
            );
            view.evaluateJavascript(
                    template + js,
                    output -> this.handlePasswordResult(output)
            );
        } else if (url.indexOf(urls.twoFactorUrl()) == 0) {
            // On this page and the three challenge pages below, no script runs; the web view is
            // shown so the user can finish the step by hand.
            Timberland.d("user has to accept 2fa in the app.");
            if (listener != null) listener.onStateChanged(LoginState.SHOW_WEB_VIEW);
        } else if (url.indexOf(urls.pushUrl()) == 0) {
            Timberland.d("user has to accept push in the app.");
            if (listener != null) listener.onStateChanged(LoginState.SHOW_WEB_VIEW);
        } else if (url.indexOf(urls.captchaUrl()) == 0) {
            Timberland.d("user has to accept token in the app.");
            if (listener != null) listener.onStateChanged(LoginState.SHOW_WEB_VIEW);
        } else if (url.indexOf(urls.tokenUrl()) == 0) {
            Timberland.d("user has to accept token in the app.");
            if (listener != null) listener.onStateChanged(LoginState.SHOW_WEB_VIEW);
        } else if (url.indexOf(urls.createAppPasswordUrl()) == 0) {
            Timberland.d("create app password.");
            if (listener != null) listener.onStateChanged(LoginState.SHOW_PROGRESS);

            // The package name is used as the app password label. If the lookup throws or returns
            // an empty value, a random UUID is used instead, so the script always receives a
            // non-empty name.
            String appName = null;
            try {
                appName = BlinkReceiptCoreSdk.packageName(appContext);
            } catch (Exception e) {
                Timberland.e(e);
            }
            if (StringUtils.isNullOrEmpty(appName)) {
                appName = UUID.randomUUID().toString();
            }
            js = String.format(Locale.US, "\n yahooGenPassV2(%1$s);", jsString(appName));
            // The view is captured so that the result handler can navigate back to the login URL.
            view.evaluateJavascript(template + js, output -> this.handleGeneratePasswordResult(view, output));
       }
    }

    /**
     * Gson serializes a String as a quoted, escaped literal and serializes null as the bare token
     * null.
     */
    private static String jsString(String value) {
        return SerializationUtils.gson.toJson(value);
    }

    /**
     * evaluateJavascript returns its result as a JSON-encoded string, so it is unescaped before
     * being parsed as a BravaNixOverlayType. A successful result does nothing here, since the next page
     * load moves the flow on.
     */
    private void handleLoginResult(String output) {
        // Empty output means the script gave nothing usable, so the web view is shown for the user
        // to continue manually.
        if (!StringUtils.isNullOrEmpty(output)) {
            try {
                String json = StringUtils.unescaped(output);
                Timberland.d("login json unescaped " + json);
                BravaNixOverlayType result = SerializationUtils.gson.fromJson(json, BravaNixOverlayType.class);
                Timberland.d("login script results " + result);
                if (!result.isSuccess()) {
                    Timberland.e("login script results failed");
                    if (listener != null) listener.onStateChanged(LoginState.SHOW_WEB_VIEW);
                }
            } catch (Exception e) {
                Timberland.e(e);
                // Malformed JSON is caught here, as is JSON that parses to null and then fails on
                // isSuccess, and both report an unknown setup result.
                if (listener != null) listener.onResultsChanged(ProviderSetupResults.UNKNOWN);
            }
        } else {
            Timberland.e("login script return no results");
            if (listener != null) listener.onStateChanged(LoginState.SHOW_WEB_VIEW);
        }
    }

    /**
     * Unlike the login handler, a failure message containing "password" reports BAD_PASSWORD. The
     * check is case-sensitive, so "Password" does not match. A failure with some other non-empty
     * message makes no callback, and a failure with an empty message shows the web view.
     */
    private void handlePasswordResult(String output) {
        if (!StringUtils.isNullOrEmpty(output)) {
            try {
                String json = StringUtils.unescaped(output);
                Timberland.d("password json unescaped " + json);
                BravaNixOverlayType result = SerializationUtils.gson.fromJson(json, BravaNixOverlayType.class);
                Timberland.d("password script results " + result);
                if (!result.isSuccess()) {
                    Timberland.e("password script results failed");
                    String message = result.getMessage();
                    if (!StringUtils.isNullOrEmpty(message)) {
                        Timberland.e("message " + message);
                        if (message.contains("password")) {
                            Timberland.e("invalid password");
                            if (listener != null)
                                listener.onResultsChanged(ProviderSetupResults.BAD_PASSWORD);
                        }
                    } else {
                        Timberland.e("message not returned from script");
                        if (listener != null) listener.onStateChanged(LoginState.SHOW_WEB_VIEW);
                    }
                }
            } catch (Exception e) {
                Timberland.e(e);
                if (listener != null) listener.onResultsChanged(ProviderSetupResults.UNKNOWN);
            }
        } else {
            Timberland.e("password script return no results");
            if (listener != null) listener.onStateChanged(LoginState.SHOW_WEB_VIEW);
        }
    }

    /**
     * On success nothing is reported here. A failure whose message is "not_authorized" (in any
     * case) restarts the flow at the login page. Any other failure, a parse error or empty output
     * reports UNKNOWN.
     */
    private void handleGeneratePasswordResult(WebView view, String output) {
        if (!StringUtils.isNullOrEmpty(output)) {
            try {
                String json = StringUtils.unescaped(output);
                Timberland.d("generate password json unescaped " + json);
                BravaNixOverlayType result = SerializationUtils.gson.fromJson(json, BravaNixOverlayType.class);
                Timberland.d("generate password script results " + result);
                if (!result.isSuccess()) {
                    String message = result.getMessage();
                    if ("not_authorized".equalsIgnoreCase(message)) {
                        Timberland.e("generate password script results failed : " + message);
                        // Loading the login URL triggers onPageFinished again, which runs
                        // yahooLogin from the start with the same credentials.
                        view.loadUrl(urls.loginUrl());
                    } else {
                        Timberland.e("generate password script results failed");
                        if (listener != null)
                            listener.onResultsChanged(ProviderSetupResults.UNKNOWN);
                    }
                }
            } catch (Exception e) {
                Timberland.e(e);
                if (listener != null) listener.onResultsChanged(ProviderSetupResults.UNKNOWN);
            }
        } else {
            Timberland.e("locating password script return no results");
            if (listener != null) listener.onResultsChanged(ProviderSetupResults.UNKNOWN);
        }
    }
}
