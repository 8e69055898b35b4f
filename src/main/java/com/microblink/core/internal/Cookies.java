package com.microblink.core.internal;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.microblink.core.Timberland;

@Keep
public final class Cookies {
    private Cookies() {
        // Throwing here also blocks creation through reflection, not just through normal code.
        throw new InstantiationError("cookies can't be created");
    }

    /**
     * Clears Client cookies
     *
     * @param callback callback with the boolean indicator - true if some cookies were cleared, otherwise false
     */
    public static void clear(@NonNull final ValueCallback<Boolean> callback) {
        try {
            // The callback receives true only if some cookies were removed. Flushing afterwards
            // persists the cleared state to storage, and any failure is logged instead of thrown.
            CookieManager.getInstance().removeAllCookies(callback);
            CookieManager.getInstance().flush();
        } catch (Throwable t) {
            Timberland.e(t);

            callback.onReceiveValue(false);
        }
    }
}
