package com.rallelio.sdk.internal.core;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

/**
 * The SDK's persisted values, in its own private preferences.
 */
public class Storage {

    private static final String PREFS_NAME = "com.rallelio.sdk.storage";
    private static final String KEY_USER_IDENTIFIER = "user_identifier";
    private static final String KEY_WEBVIEW_METRICS_JS_VERSION = "webview_metrics_js_version";

    private final SharedPreferences preferences;

    public Storage(Context context) {
        this.preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Nullable
    public String getUserIdentifier() {
        return preferences.getString(KEY_USER_IDENTIFIER, null);
    }

    public void setUserIdentifier(@Nullable String userIdentifier) {
        preferences.edit().putString(KEY_USER_IDENTIFIER, userIdentifier).apply();
    }

    @Nullable
    public String getWebViewMetricsJsVersion() {
        return preferences.getString(KEY_WEBVIEW_METRICS_JS_VERSION, null);
    }

    public void setWebViewMetricsJsVersion(@Nullable String version) {
        preferences.edit().putString(KEY_WEBVIEW_METRICS_JS_VERSION, version).apply();
    }

    /**
     * Forgets everything stored, as when the app's user changes.
     */
    public void clear() {
        preferences.edit().clear().apply();
    }
}
