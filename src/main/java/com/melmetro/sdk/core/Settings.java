package com.melmetro.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.melmetro.sdk.api.APIModule;

/**
 * Manages access to the MelmeTro SDK preferences.
 *
 */
public class Settings {

    /**
     * The sdk preferences file name.
     */
    private static final String PREFS_MELMETRO_SDK_NAME = "com.melmetro.sdk.settings";

    /**
     * Preference key for the server environment.
     */
    private static final String SERVER_ENV = "SERVER_ENV";

    /**
     * sdk shared preferences.
     */
    private final SharedPreferences prefs;

    /**
     * Constructor.
     * @param context the context to use for this application.
     */
    public Settings(Context context) {
        // One private preferences file is shared by every Settings instance in the app, so a
        // change made through one instance is visible to the others.
        this.prefs = context.getSharedPreferences(PREFS_MELMETRO_SDK_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Register to receive notifications of preference changes.
     * @param listener the listener.
     */
    public void registerOnSharedPreferenceChangeListener(
            SharedPreferences.OnSharedPreferenceChangeListener listener) {
        this.prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterOnSharedPreferenceChangeListener(
            SharedPreferences.OnSharedPreferenceChangeListener listener) {
        this.prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * @return the server environment.
     */
    public APIModule.Env getServerEnvironment() {
        // The default is PROD when nothing is stored. valueOf throws IllegalArgumentException if
        // the stored string no longer matches an Env constant, for example after a constant is
        // renamed.
        return APIModule.Env.valueOf(this.prefs.getString(SERVER_ENV, APIModule.Env.PROD.toString()));
    }

    /**
     * Sets the server environment.
     */
    public void setServerEnvironment(APIModule.Env env) {
        // apply() writes to disk asynchronously, but the in-memory value changes at once, so an
        // immediate read sees the new environment.
        this.prefs.edit().putString(SERVER_ENV, env.toString()).apply();
    }

}
