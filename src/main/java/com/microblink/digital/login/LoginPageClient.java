/*
 * Drives a login web page by running a setup script after each page load and reporting progress to
 * a listener. onPageFinished matches the loaded URL against the provider's pages in a fixed order.
 * It then either runs the script with one call appended (login, app-password creation or password
 * retrieval) or asks the listener to show the web view so the user can act. Each script result
 * comes back as a JSON string to a matching handler, which parses it and sends a state change, a
 * setup result or the retrieved app password to the listener. reset() drops the listener, after
 * which callbacks are skipped.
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
public final class LoginPageClient extends LoginWebViewClient {

    /**
     * Not final so that reset() can clear it; clearing it turns the guarded callbacks below into
     * no-ops.
     */
    @Nullable
    public LoginListener listener;
    @NonNull
    public final UrlProvider urls;
    @NonNull
    public final String script;
    @NonNull
    public final PasswordCredentials credentials;
    @NonNull
    public final Context context;

    public LoginPageClient(
            @NonNull Context context,
            @NonNull String script,
            @NonNull PasswordCredentials credentials,
            @NonNull UrlProvider urls,
            @NonNull LoginListener listener) {
        Objects.requireNonNull(urls);
        this.urls = urls;
        Objects.requireNonNull(listener);
        this.listener = listener;
        Objects.requireNonNull(credentials);
        this.credentials = credentials;
        Objects.requireNonNull(script);
        this.script = script;
        Objects.requireNonNull(context);
        // Keeps the application context, so the client holds no reference to an Activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void reset() {
        listener = null;
    }

    /**
     * Escapes a value for use inside a single-quoted JavaScript string literal.
     */
    private static String escapeJs(String value) {
        // A null value passes through, and String.format then writes the text null into the
        // script.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first; otherwise the backslash added before a quote would itself
        // be doubled. Example: it's becomes it\'s, and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    public void onPageFinished(@NonNull WebView view, @NonNull String url) {
        Timberland.d("finished loading page " + url);
        // Local copy of the script; each branch appends one function call to it.
        String script = this.script;
        // indexOf(...) == 0 is a prefix test. Branches are tried in order and the first match
        // wins, so a URL that matches several templates takes the earliest branch.
        if (url.indexOf(urls.loginUrl()) == 0) {
            if (listener != null) {
                listener.onStateChanged(LoginState.SHOW_PROGRESS);
            }
            Timberland.d("credentials " + credentials);
            // Runs the script with the escaped username and password, and handleLoginResult
            // receives the returned value.
            view.evaluateJavascript(
                    script + String.format(Locale.US,
                            "\n yahooLogin('%1$s','%2$s');",
                            escapeJs(credentials.username()),
                            escapeJs(credentials.password())),
                    this::handleLoginResult);
        } else if (url.indexOf(urls.passwordsUrl()) == 0) {
            if (listener != null) {
                listener.onStateChanged(LoginState.SHOW_PROGRESS);
            }
            // The password page runs the same login call but routes its result to
            // handlePasswordResult, which can report BAD_PASSWORD.
            view.evaluateJavascript(
                    script + String.format(Locale.US,
                            "\n yahooLogin('%1$s','%2$s');",
                            escapeJs(credentials.username()),
                            escapeJs(credentials.password())),
                    this::handlePasswordResult);
        } else if (url.indexOf(urls.twoFactorUrl()) == 0) {
            // On this and the three challenge pages after it, the script is not run; the listener
            // is only asked to show the web view so the user can finish the step.
            Timberland.d("user has to accept 2fa in the app.");
            if (listener != null) {
                listener.onStateChanged(LoginState.SHOW_WEB_VIEW);
            }
        } else if (url.indexOf(urls.pushUrl()) == 0) {
            Timberland.d("user has to accept push in the app.");
            if (listener != null) {
                listener.onStateChanged(LoginState.SHOW_WEB_VIEW);
            }
        } else if (url.indexOf(urls.captchaUrl()) == 0) {
            Timberland.d("user has to accept token in the app.");
            if (listener != null) {
                listener.onStateChanged(LoginState.SHOW_WEB_VIEW);
            }
        } else if (url.indexOf(urls.tokenUrl()) == 0) {
            Timberland.d("user has to accept token in the app.");
            if (listener != null) {
                listener.onStateChanged(LoginState.SHOW_WEB_VIEW);
            }
        } else if (url.indexOf(urls.createAppPasswordUrl()) == 0) {
            Timberland.d("create app password.");
            if (listener != null) {
                listener.onStateChanged(LoginState.SHOW_PROGRESS);
            }
            // the package name, or a random id when it is unavailable
            String authCode = null;
            try {
                authCode = BlinkReceiptCoreSdk.packageName(context);
            } catch (Exception e) {
                Timberland.e(e);
            }
            if (StringUtils.isNullOrEmpty(authCode)) {
                authCode = UUID.randomUUID().toString();
            }
            // Passes the id as the generator's only argument. A successful result sends no
            // callback.
            view.evaluateJavascript(
                    script + String.format(Locale.US, "\n yahooGenPass('%1$s');", authCode),
                    this::handleGeneratePasswordResult);
        } else if (url.indexOf(urls.appPasswordUrl()) == 0) {
            if (listener != null) {
                listener.onStateChanged(LoginState.SHOW_PROGRESS);
            }
            // Retrieval takes no arguments; handleLocatePasswordResult passes any password it
            // finds to the listener.
            view.evaluateJavascript(script + "\n yahooGrabPass();",
                    this::handleLocatePasswordResult);
        }
    }

    /**
     * A successful result sends nothing. A failed or empty result shows the web view, and a parse
     * error reports UNKNOWN.
     */
    private void handleLoginResult(String json) {
        if (!StringUtils.isNullOrEmpty(json)) {
            try {
                // The WebView delivers the script's value JSON-encoded, and it is passed through
                // unescaped before Gson reads it.
                json = StringUtils.unescaped(json);
                Timberland.d("login json unescaped " + json);
                BravaNixOverlayType result = SerializationUtils.gson.fromJson(json, BravaNixOverlayType.class);
                Timberland.d("login script results " + result);
                if (!result.isSuccess()) {
                    Timberland.e("login script results failed");
                    // by default try to push the user to the web view.
                    if (listener != null) {
                        listener.onStateChanged(LoginState.SHOW_WEB_VIEW);
                    }
                }
            } catch (Exception e) {
                // If the parsed text is a JSON null, Gson returns null and the isSuccess call
                // throws, which also ends up here.
                Timberland.e(e);
                if (listener != null) {
                    listener.onResultsChanged(ProviderSetupResults.UNKNOWN);
                }
            }
        } else {
            Timberland.e("login script return no results");
            // by default try to push the user to the web view.
            if (listener != null) {
                listener.onStateChanged(LoginState.SHOW_WEB_VIEW);
            }
        }
    }

    /**
     * Works like handleLoginResult, but a failed result is classified by its message. A message
     * containing password reports BAD_PASSWORD, an empty message shows the web view, and any other
     * message sends no callback.
     */
    private void handlePasswordResult(String json) {
        if (!StringUtils.isNullOrEmpty(json)) {
            try {
                json = StringUtils.unescaped(json);
                Timberland.d("password json unescaped " + json);
                BravaNixOverlayType result = SerializationUtils.gson.fromJson(json, BravaNixOverlayType.class);
                Timberland.d("password script results " + result);
                if (!result.isSuccess()) {
                    Timberland.e("password script results failed");
                    String message = result.getMessage();
                    if (!StringUtils.isNullOrEmpty(message)) {
                        Timberland.e("message " + message);
                        // A case-sensitive substring test on the script's message.
                        if (message.contains("password")) {
                            Timberland.e("invalid password");
                            if (listener != null) {
                                listener.onResultsChanged(ProviderSetupResults.BAD_PASSWORD);
                            }
                        }
                    } else {
                        Timberland.e("message not returned from script");
                        if (listener != null) {
                            listener.onStateChanged(LoginState.SHOW_WEB_VIEW);
                        }
                    }
                }
            } catch (Exception e) {
                Timberland.e(e);
                if (listener != null) {
                    listener.onResultsChanged(ProviderSetupResults.UNKNOWN);
                }
            }
        } else {
            Timberland.e("password script return no results");
            // by default try to push the user to the web view.
            if (listener != null) {
                listener.onStateChanged(LoginState.SHOW_WEB_VIEW);
            }
        }
    }

    /**
     * Reports UNKNOWN for a failed result, a parse error and an empty result alike. The login
     * handlers instead treat an empty result as a cue to show the web view. Success sends nothing.
     */
    private void handleGeneratePasswordResult(String json) {
        if (!StringUtils.isNullOrEmpty(json)) {
            try {
                json = StringUtils.unescaped(json);
                Timberland.d("generate password json unescaped " + json);
                BravaNixOverlayType result = SerializationUtils.gson.fromJson(json, BravaNixOverlayType.class);
                Timberland.d("generate password script results " + result);
                if (!result.isSuccess()) {
                    Timberland.e("generate password script results failed");
                    if (listener != null) {
                        listener.onResultsChanged(ProviderSetupResults.UNKNOWN);
                    }
                }
            } catch (Exception e) {
                Timberland.e(e);
                if (listener != null) {
                    listener.onResultsChanged(ProviderSetupResults.UNKNOWN);
                }
            }
        } else {
            Timberland.e("gen password script return no results");
            if (listener != null) {
                listener.onResultsChanged(ProviderSetupResults.UNKNOWN);
            }
        }
    }

    /**
     * The only handler that passes data to the listener. A successful result with a non-empty
     * password goes to onAppPasswordReceived; a failed result, a missing password, a parse error
     * or an empty result reports UNKNOWN.
     */
    private void handleLocatePasswordResult(String json) {
        if (!StringUtils.isNullOrEmpty(json)) {
            try {
                json = StringUtils.unescaped(json);
                // These log lines leave out the JSON and the parsed result, which carry the app
                // password.
                Timberland.d("locate password json unescaped");
                BravaNixOverlayType result = SerializationUtils.gson.fromJson(json, BravaNixOverlayType.class);
                Timberland.d("locate password script results received");
                // A failed result reports UNKNOWN and stops before the password check below.
                if (!result.isSuccess()) {
                    Timberland.e("locate password script results failed");
                    if (listener != null) {
                        listener.onResultsChanged(ProviderSetupResults.UNKNOWN);
                    }
                    return;
                }
                String password = result.getPassword();
                if (StringUtils.isNullOrEmpty(password)) {
                    Timberland.e("password is null or empty");
                    if (listener != null) {
                        listener.onResultsChanged(ProviderSetupResults.UNKNOWN);
                    }
                    return;
                }
                listener.onAppPasswordReceived(password);
            } catch (Exception e) {
                Timberland.e(e);
                if (listener != null) {
                    listener.onResultsChanged(ProviderSetupResults.UNKNOWN);
                }
            }
        } else {
            Timberland.e("locate password script return no results");
            if (listener != null) {
                listener.onResultsChanged(ProviderSetupResults.UNKNOWN);
            }
        }
    }
}
