/*
 * Drives an automated Google sign-in inside a WebView. Each time a page finishes loading,
 * onPageFinished matches its URL by prefix and then does one of three things: it appends one
 * handler call (login, add-account, less-secure-apps or app-password) to the base script and
 * evaluates it, it reports a state, or it loads another URL. Script results come back
 * asynchronously to the handle methods, which parse them into BravaNixOverlayType and turn success
 * or error codes into listener events or a further page load. lastPageUrl carries the previous URL
 * between calls, and reset detaches the listener so late results notify no one.
 */
package com.microblink.digital.login;

import android.webkit.WebView;

import androidx.annotation.NonNull;


import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.SerializationUtils;
import com.microblink.core.internal.StringUtils;
import com.microblink.digital.PasswordCredentials;
import com.microblink.digital.ProviderSetupResults;

import java.util.Collection;
import java.util.Locale;
import java.util.Objects;

/**
 * Web view client that runs the login script on the Google account pages and reports the login state
 * to a {@link LoginListener}.
 */
public class GoogleLoginWebViewClient extends LoginWebViewClient {
    /**
     * Base script that every handler call is appended to before evaluation.
     */
    @NonNull
    public final String script;
    @NonNull
    public final PasswordCredentials credentials;

    /**
     * Supplies the account, default and enrollment URLs used both for prefix matching and for
     * redirects.
     */
    @NonNull
    public final UrlProvider urlProvider;

    /**
     * Nullable because reset clears it; every notification checks for null first, so script
     * callbacks that arrive after reset do nothing.
     */
    @androidx.annotation.Nullable
    public LoginListener listener;

    /**
     * URL of the previous finished page; it starts empty, so the first password page seen can
     * never count as a repeat.
     */
    @NonNull
    public String lastPageUrl = "";

    public GoogleLoginWebViewClient(@NonNull String script,
                                    @NonNull PasswordCredentials credentials,
                                    @NonNull UrlProvider urlProvider,
                                    @NonNull LoginListener listener) {
        this.urlProvider = Objects.requireNonNull(urlProvider);
        this.listener = Objects.requireNonNull(listener);
        this.credentials = Objects.requireNonNull(credentials);
        this.script = Objects.requireNonNull(script);
    }

    // escapes a value for use inside a single-quoted JavaScript string
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    public void onPageFinished(@NonNull WebView view, @NonNull String url) {
        Timberland.d("finished loading page " + url);

        // Starts each call from the base script; += builds a new string, so this.script itself is
        // not changed.
        String jScript = this.script;

        if (url.indexOf(urlProvider.accountUrl()) == 0 && url.contains("lesssecureapps")) {
            if (listener != null)
                listener.onStateChanged(LoginState.SHOW_PROGRESS);

            // The username goes through escapeJs so a quote in it cannot end the JavaScript string
            // literal.
            jScript += String.format(Locale.US, "\n newLSAPageHandler('%1$s');", escapeJs(credentials.username()));

            GoogleLoginWebViewClient client = this;
            // The callback runs later with the script's value serialized as JSON, so the client
            // may have been reset by then.
            view.evaluateJavascript(jScript, value -> client.handleLsaScriptResult(view, value));
        } else if (url.indexOf(urlProvider.accountUrl()) == 0 && url.contains("apppasswords")) {
            if (listener != null)
                listener.onStateChanged(LoginState.SHOW_PROGRESS);

            jScript += "\n appPasswordPageHandler();";

            GoogleLoginWebViewClient client = this;
            view.evaluateJavascript(jScript, value -> client.handleAppPasswordScriptResult(view, value));
        } else if (// sign-in pages get the login script
                url.indexOf("https://accounts.google.com/ServiceLogin") == 0 ||
                        url.indexOf("https://accounts.google.com/AddSession") == 0 ||
                        url.indexOf("https://accounts.google.com/signin/v2/identifier") == 0 ||
                        url.indexOf("https://accounts.google.com/v3/signin/identifier") == 0) {

            if (listener != null)
                listener.onStateChanged(LoginState.SHOW_PROGRESS);

            Timberland.d("credentials " + credentials.username());

            // Both username and password are escaped before being placed inside the single-quoted
            // arguments of doLogin.
            jScript += String.format(Locale.US, "\n doLogin('%1$s','%2$s');",
                    escapeJs(credentials.username()), escapeJs(credentials.password()));

            // Only this branch guards the evaluation call; an exception thrown here is reported as
            // an UNKNOWN setup result.
            try {
                GoogleLoginWebViewClient client = this;
                // Routes to handleLoginScriptOutcome, which has no CAPTCHA case, unlike the
                // password-page branch below.
                view.evaluateJavascript(jScript, value -> client.handleLoginScriptOutcome(value));
            } catch (Exception e) {
                Timberland.e(e);

                if (listener != null)
                    listener.onResultsChanged(ProviderSetupResults.UNKNOWN);
            }
        } else if (url.indexOf("https://accounts.google.com/signin/v1/lookup") == 0 ||
                url.indexOf("https://accounts.google.com/signin/challenge/pwd") == 0 ||
                url.indexOf("https://accounts.google.com/signin/v2/challenge/pwd") == 0 ||
                url.indexOf("https://accounts.google.com/v3/signin/challenge/pwd") == 0) {

            // Prefixes that count as the password step when checking whether the previous page was
            // the same one.
            final Collection<String> pages = CollectionUtils.newArrayList(
                    "https://accounts.google.com/signin/v1/lookup",
                    "https://accounts.google.com/signin/challenge/pwd",
                    "https://accounts.google.com/v3/signin/challenge/pwd",
                    "https://accounts.google.com/signin/v2/challenge/pwd");

            // A repeat means the previous URL started with one of these prefixes and the current
            // URL equals it ignoring case, for example the same v3/signin/challenge/pwd URL
            // finishing twice. The user then takes over instead of doLogin running again on that
            // page.
            boolean previousPageHit = false;
            for (final String value : pages) {
                if (lastPageUrl.indexOf(value) == 0) {
                    previousPageHit = true;
                    break;
                }
            }

            if (previousPageHit && url.equalsIgnoreCase(lastPageUrl)) {
                if (listener != null)
                    listener.onStateChanged(LoginState.SHOW_WEB_VIEW);
            } else {
                Timberland.d("credentials " + credentials.username());

                jScript += String.format(Locale.US, "\n doLogin('%1$s','%2$s');",
                        escapeJs(credentials.username()), escapeJs(credentials.password()));

                GoogleLoginWebViewClient client = this;
                view.evaluateJavascript(jScript, value -> client.handleLoginScriptResult(value));
            }
        } else if (url.indexOf("https://accounts.google.com/signin/challenge/sl/password") == 0) {
            // Reaching this page is taken directly as a wrong password, with no script run.
            if (listener != null)
                listener.onResultsChanged(ProviderSetupResults.BAD_PASSWORD);
        } else if (url.indexOf("https://accounts.google.com/signin/challenge/ipp") == 0 ||
                url.indexOf("https://accounts.google.com/signin/challenge/dp") == 0 ||
                url.indexOf("https://accounts.google.com/signin/v2/challenge/dp") == 0 ||
                url.indexOf("https://accounts.google.com/signin/challenge/selection") == 0 ||
                url.indexOf("https://accounts.google.com/signin/v2/challenge/selection") == 0 ||
                url.indexOf("https://accounts.google.com/v3/signin/challenge/dp") == 0 ||
                url.indexOf("https://accounts.google.com/v3/signin/challenge/selection") == 0) {

            // challenge pages are left to the user

            if (listener != null)
                listener.onStateChanged(LoginState.SHOW_WEB_VIEW);
        } else if (url.indexOf("https://accounts.google.com/AccountChooser") == 0) {

            // No SHOW_PROGRESS is sent here; the account chooser only gets a click on the
            // add-account control.
            jScript += "\n clickAddAccount();";

            GoogleLoginWebViewClient client = this;
            view.evaluateJavascript(jScript, value -> client.handleClickAddAccountResult(value));

        } else if (url.indexOf(urlProvider.accountUrl()) == 0 && (url.contains("signinoptions/two-step-verification/enroll-prompt") ||
                url.contains("signinoptions/two-step-verification/enroll?"))) {
            // The enrollment prompt is handed to the listener as an alert rather than handled by
            // script.
            if (listener != null)
                listener.onStateChanged(LoginState.ALERT_START_2FA);
        } else if (url.indexOf(urlProvider.accountUrl()) == 0 && url.contains("signinoptions/two-step-verification?")) {
            // The plain two-step-verification page leads back to the default URL.
            if (listener != null)
                listener.onStateChanged(LoginState.SHOW_PROGRESS);
            view.loadUrl(urlProvider.defaultUrl());
        } else if (url.indexOf("https://myaccount.google.com/?") == 0) {
            if (listener != null)
                listener.onStateChanged(LoginState.SHOW_PROGRESS);
            view.loadUrl(urlProvider.defaultUrl());
        } else if (url.indexOf("https://accounts.google") == 0 ||
                url.indexOf("https://accounts.google/") == 0) {

            // Only logged; no listener event is sent while the page is expected to redirect.
            Timberland.d("reached main accounts page! This should auto redirect");

        } else if (url.indexOf("https://myaccount.google.com/") == 0) {

            Timberland.d("could be attempting to generate the password " + url);

        } else {
            // Any URL not matched above is handed to the user.
            Timberland.e("unexpected page, let user take control " + url);

            if (listener != null)
                listener.onStateChanged(LoginState.SHOW_WEB_VIEW);
        }

        // Recorded after the branch logic, so the repeat check above always compares against the
        // page before this one.
        lastPageUrl = url;
    }

    /**
     * Success moves to IMAP_VERIFICATION. wrongEmail alerts with the other address found on the
     * page; toggleOff and gsuite load the enrollment URL; has2FA loads the default URL; an empty
     * or unrecognised error shows the web view. An empty script result becomes an UNKNOWN setup
     * result here, whereas the other handlers show the web view.
     */
    private void handleLsaScriptResult(@NonNull WebView view, String value) {
        if (!StringUtils.isNullOrEmpty(value)) {
            try {
                value = StringUtils.unescaped(value);

                Timberland.d("lsa json unescaped " + value);

                // A parse failure, or a null result (Gson returns null for the JSON text null),
                // throws into the catch below, which hands control to the user.
                final BravaNixOverlayType result = SerializationUtils.gson.fromJson(value, BravaNixOverlayType.class);

                Timberland.d("lsa script results " + result);

                if (!result.isSuccess()) {
                    final String error = result.getError();

                    Timberland.e("lsa script results failed " + error);

                    if (StringUtils.isNullOrEmpty(error)) {
                        if (listener != null)
                            listener.onStateChanged(LoginState.SHOW_WEB_VIEW);
                    } else {
                        // Error codes are compared ignoring case.
                        if (error.equalsIgnoreCase("wrongEmail")) {
                            final String otherEmail = result.getOtherEmail();
                            Timberland.e("othe email found on page " + otherEmail);

                            if (listener != null)
                                listener.onStateChangedWithMessage(LoginState.ALERT_WRONG_EMAIL, otherEmail);
                        } else if (error.equalsIgnoreCase("toggleOff")) {
                            Timberland.d("LSA toggle is off");
                            view.loadUrl(urlProvider.enrollmentUrl());
                        } else if (error.equalsIgnoreCase("has2FA")) {
                            Timberland.d("Found 2FA message on LSA page");
                            view.loadUrl(urlProvider.defaultUrl());
                        } else if (error.equalsIgnoreCase("gsuite")) {
                            Timberland.d("Found contact administrator message on LSA page");
                            view.loadUrl(urlProvider.enrollmentUrl());
                        } else {
                            if (listener != null)
                                listener.onStateChanged(LoginState.SHOW_WEB_VIEW);
                        }
                    }
                } else {
                    if (listener != null)
                        listener.onStateChanged(LoginState.IMAP_VERIFICATION);
                }
            } catch (Exception e) {
                Timberland.e(e);
                if (listener != null)
                    listener.onStateChanged(LoginState.SHOW_WEB_VIEW);
            }
        } else {
            Timberland.e("lsa script return no results");
            if (listener != null)
                listener.onResultsChanged(ProviderSetupResults.UNKNOWN);
        }
    }

    /**
     * Success raises ALERT_APP_PASSWORD, and the error no2FA loads the enrollment URL. Any other
     * failure sends no event and leaves the current page in place.
     */
    private void handleAppPasswordScriptResult(WebView view, String value) {
        if (!StringUtils.isNullOrEmpty(value)) {
            try {
                value = StringUtils.unescaped(value);

                Timberland.d("app password json unescaped " + value);

                final BravaNixOverlayType result = SerializationUtils.gson.fromJson(value, BravaNixOverlayType.class);

                Timberland.d("app password script results " + result);

                if (result.isSuccess()) {
                    if (listener != null)
                        listener.onStateChanged(LoginState.ALERT_APP_PASSWORD);
                } else {
                    if ("no2FA".equalsIgnoreCase(result.getError())) {
                        view.loadUrl(urlProvider.enrollmentUrl());
                    }
                }
            } catch (Exception e) {
                Timberland.e(e);
                if (listener != null)
                    listener.onStateChanged(LoginState.SHOW_WEB_VIEW);
            }
        } else {
            Timberland.e("app password script return no results");
            if (listener != null)
                listener.onStateChanged(LoginState.SHOW_WEB_VIEW);
        }
    }


    /**
     * Only failures are reported, each by showing the web view; on success the next page load
     * carries the flow on.
     */
    private void handleClickAddAccountResult(String value) {
        if (!StringUtils.isNullOrEmpty(value)) {
            try {
                value = StringUtils.unescaped(value);

                Timberland.d("click add account json unescaped " + value);

                final BravaNixOverlayType result = SerializationUtils.gson.fromJson(value, BravaNixOverlayType.class);

                Timberland.d("click add account script results " + result);

                if (!result.isSuccess()) {
                    Timberland.e("Unexpected failure to click Add Another Account on chooser page");
                    if (listener != null)
                        listener.onStateChanged(LoginState.SHOW_WEB_VIEW);
                }
            } catch (Exception e) {
                Timberland.e(e);

                if (listener != null)
                    listener.onStateChanged(LoginState.SHOW_WEB_VIEW);
            }
        } else {
            Timberland.e("click add account return no results");

            if (listener != null)
                listener.onStateChanged(LoginState.SHOW_WEB_VIEW);
        }
    }

    /**
     * A failed login is classified by case-sensitive substrings of its message, checked in this
     * order: email or E-Mail gives BAD_EMAIL, password or Passwort gives BAD_PASSWORD, CAPTCHA
     * raises ALERT_CAPTCHA, and anything else gives UNKNOWN. A message naming both email and
     * password is therefore BAD_EMAIL, and Email with a capital E matches neither email check.
     * Success sends nothing.
     */
    private void handleLoginScriptResult(String value) {
        if (!StringUtils.isNullOrEmpty(value)) {
            try {
                value = StringUtils.unescaped(value);

                Timberland.d("login json unescaped " + value);

                final BravaNixOverlayType result = SerializationUtils.gson.fromJson(value, BravaNixOverlayType.class);

                Timberland.d("login script results " + result);

                if (!result.isSuccess()) {
                    // Reads getMessage, not getError as the less-secure-apps and app-password
                    // handlers do.
                    final String error = result.getMessage();

                    Timberland.e("login script results failed " + error);

                    if (StringUtils.isNullOrEmpty(error)) {
                        if (listener != null)
                            listener.onResultsChanged(ProviderSetupResults.UNKNOWN);
                    } else {
                        if (error.contains("email") || error.contains("E-Mail")) {
                            if (listener != null)
                                listener.onResultsChanged(ProviderSetupResults.BAD_EMAIL);
                        } else if (error.contains("password") || error.contains("Passwort")) {
                            if (listener != null)
                                listener.onResultsChanged(ProviderSetupResults.BAD_PASSWORD);
                        } else if (error.contains("CAPTCHA")) {
                            if (listener != null)
                                listener.onStateChanged(LoginState.ALERT_CAPTCHA);
                        } else {
                            if (listener != null)
                                listener.onResultsChanged(ProviderSetupResults.UNKNOWN);
                        }
                    }
                }
            } catch (Exception e) {
                Timberland.e(e);

                if (listener != null)
                    listener.onStateChanged(LoginState.SHOW_WEB_VIEW);
            }
        } else {
            Timberland.e("login script return no results");

            if (listener != null)
                listener.onStateChanged(LoginState.SHOW_WEB_VIEW);
        }
    }

    /**
     * Same classification as handleLoginScriptResult without the CAPTCHA case, so a CAPTCHA
     * message ends as UNKNOWN; success is only logged.
     */
    private void handleLoginScriptOutcome(String value) {
        if (!StringUtils.isNullOrEmpty(value)) {
            try {
                value = StringUtils.unescaped(value);

                Timberland.d("login json unescaped " + value);

                final BravaNixOverlayType result = SerializationUtils.gson.fromJson(value, BravaNixOverlayType.class);

                Timberland.d("login script results " + result);

                if (!result.isSuccess()) {
                    final String error = result.getMessage();

                    Timberland.e("login script results failed " + error);

                    if (StringUtils.isNullOrEmpty(error)) {
                        if (listener != null)
                            listener.onResultsChanged(ProviderSetupResults.UNKNOWN);
                    } else {
                        if (error.contains("email") || error.contains("E-Mail")) {
                            if (listener != null)
                                listener.onResultsChanged(ProviderSetupResults.BAD_EMAIL);
                        } else if (error.contains("password") || error.contains("Passwort")) {
                            if (listener != null)
                                listener.onResultsChanged(ProviderSetupResults.BAD_PASSWORD);
                        } else {
                            if (listener != null)
                                listener.onResultsChanged(ProviderSetupResults.UNKNOWN);
                        }
                    }
                } else {
                    Timberland.d("successful login and waiting for web posts");
                }
            } catch (Exception e) {
                Timberland.e(e);

                if (listener != null)
                    listener.onStateChanged(LoginState.SHOW_WEB_VIEW);
            }
        } else {
            Timberland.e("login script return no results");

            if (listener != null)
                listener.onStateChanged(LoginState.SHOW_WEB_VIEW);
        }
    }

    @Override
    public void reset() {
        // Only the listener is cleared; lastPageUrl keeps its value, and pending script callbacks
        // still run but find no listener.
        listener = null;
    }
}
