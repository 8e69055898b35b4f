/*
 * Receives JSON strings from page scripts through a JavaScript bridge method, parses each into
 * BravaNixOverlayType, and turns its value into LoginListener callbacks. A bad-user or
 * password-not-detected value is posted to the main thread. A value carrying an app password, or
 * an empty one, is reported directly. Parse or callback failures are reported as UNKNOWN.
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

import java.util.Objects;

/**
 * Yahoo/aol script callback handler
 */
@SuppressWarnings("WeakerAccess")
public final class JavascriptCallbackHandler implements WebCallback {

    public final LoginListener listener;
    /**
     * Bound to the main looper so that posted notifications run on the UI thread, because bridge
     * calls arrive on a WebView background thread.
     */
    @NonNull
    public final Handler handler;

    /**
     * Constructor for callback handler
     *
     * @param listener listener for forwarding script callback
     */
    public JavascriptCallbackHandler(@NonNull LoginListener listener) {
        this.listener = Objects.requireNonNull(listener);
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    @JavascriptInterface
    public void callbackHandler(@NonNull String script) {
        try {
            if (!StringUtils.isNullOrEmpty(script)) {
                Timberland.d("callback handler data received");

                // Malformed JSON throws here, and the catch below reports it as
                // ProviderSetupResults.UNKNOWN.
                final BravaNixOverlayType sr = SerializationUtils.gson.fromJson(
                        script,
                        BravaNixOverlayType.class
                );

                final String val = sr.getValue();
                if ("yahoo_bad_user".equalsIgnoreCase(val)) {
                    // Only these two results are posted to the main thread; the app password and
                    // NO_APP_PASSWORD callbacks below run directly on the bridge thread.
                    handler.post(this::notifyBadEmail);
                    return;
                }

                if ("yahoo_pw_not_detected".equalsIgnoreCase(val)) {
                    handler.post(this::notifyUnknownError);
                    return;
                }

                // A null value gets past the two equalsIgnoreCase checks above, which return false
                // for null, and stops here without any callback.
                if (StringUtils.isNullOrEmpty(val)) {
                    return;
                }

                // For yahoo_pw=abc, the nine-character prefix is cut off and abc goes to
                // onAppPasswordReceived, while yahoo_pw= on its own leaves an empty token and
                // reports NO_APP_PASSWORD. Any other value produces no callback.
                if (val.indexOf("yahoo_pw=") == 0) {
                    final String token = val.substring(9);
                    if (!StringUtils.isNullOrEmpty(token)) {
                        if (listener != null) {
                            listener.onAppPasswordReceived(token);
                        }
                    }
                    else {
                        if (listener != null) {
                            listener.onResultsChanged(ProviderSetupResults.NO_APP_PASSWORD);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Timberland.e(e);

            // This call runs on the bridge thread and is not posted to the handler.
            if (listener != null) {
                listener.onResultsChanged(ProviderSetupResults.UNKNOWN);
            }
        }
    }

    private void notifyBadEmail() {
        try {
            if (listener != null) {
                listener.onResultsChanged(ProviderSetupResults.BAD_EMAIL);
            }
        } catch (Exception e) {
            Timberland.e(e);
        }
    }

    private void notifyUnknownError() {
        try {
            if (listener != null) {
                listener.onResultsChanged(ProviderSetupResults.UNKNOWN);
            }
        } catch (Exception e) {
            Timberland.e(e);
        }
    }
}
