/*
 * Receives status strings posted by page JavaScript and turns them into login state changes on the
 * listener. The page calls callbackHandler with a JSON object on a WebView background thread, not
 * the UI thread. The status value is read there and its dispatch is posted to the main looper, so
 * state callbacks reach the listener on the UI thread. A parse failure reports an unknown setup
 * result instead.
 */
package com.microblink.digital.login;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

import com.microblink.core.Timberland;
import com.microblink.core.internal.SerializationUtils;
import com.microblink.core.internal.StringUtils;
import com.microblink.digital.ProviderSetupResults;
import com.microblink.digital.mail.WebCallback;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.Objects;

@Instrumented
public final class JsCallbackHandler implements WebCallback {
    public final LoginListener listener;
    @NonNull public final Handler mainHandler;

    public JsCallbackHandler(@NonNull LoginListener listener) {
        this.listener = Objects.requireNonNull(listener);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Null or empty output is ignored and produces no callback at all.
     */
    @Override @JavascriptInterface public void callbackHandler(@NonNull String output) {
        try {
            Timberland.d("callback handler data " + output);
            if (!StringUtils.isNullOrEmpty(output)) {
                String status = SerializationUtils.gson.fromJson(output, BravaNixOverlayType.class)
                        .getValue();
                // The status is parsed before posting, so only the plain string crosses to the
                // main thread.
                mainHandler.post(() -> this.dispatchStatus(status));
            }
        } catch (Exception e) {
            Timberland.e(e);
            // This failure callback runs right away on the calling background thread; it is not
            // posted to the main thread.
            if (listener != null) listener.onResultsChanged(ProviderSetupResults.UNKNOWN);
        }
    }

    /**
     * Matching ignores case, and any unrecognised value, including null, makes no callback. The
     * three detection statuses all lead to showing the web view so the user can act.
     */
    private void dispatchStatus(String value) {
        if ("generated_pw".equalsIgnoreCase(value)) {
            listener.onStateChanged(LoginState.GENERATE_PASSWORD);
        } else if ("gmail_pw_not_detected".equalsIgnoreCase(value) ||
                "gmail_2fa_detected".equalsIgnoreCase(value) ||
                "gmail_2fa_not_detected".equalsIgnoreCase(value)) {
            listener.onStateChanged(LoginState.SHOW_WEB_VIEW);
        } else if ("gmail_bad_email".equalsIgnoreCase(value)) {
            listener.onStateChanged(LoginState.BAD_EMAIL);
        } else if ("gmail_bad_password".equalsIgnoreCase(value)) {
            listener.onStateChanged(LoginState.BAD_PASSWORD);
        }
    }
}
