/*
 * Persists one AccessToken as JSON text under a single preferences key and reads it back for
 * AccessTokenManager. Failures in parsing or editing are logged through Timberland and swallowed,
 * so callers see a null load or an unchanged store rather than an exception.
 */
package com.microblink.core;

import android.content.SharedPreferences;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.Objects;

import org.json.JSONObject;

@Keep
@Instrumented
final class AccessTokenCache {

    /**
     * Serves as the entry key here and, in AccessTokenManager, as the name passed to Storage.get
     * for these preferences.
     */
    static final String ACCESS_TOKEN_KEY = "com.microblink.access.token.LICENSE_ACCESS_TOKEN";

    @NonNull
    private final SharedPreferences preferences;

    /**
     * Creates new instance with {@link SharedPreferences} to
     * load and store {@link AccessToken}.
     */
    public AccessTokenCache( @NonNull final SharedPreferences preferences ) {
        this.preferences = Objects.requireNonNull( preferences );
    }

    private boolean hasSharedAccessToken() {
        return preferences.contains( ACCESS_TOKEN_KEY );
    }

    private AccessToken sharedAccessToken() {
        final String json = preferences.getString( ACCESS_TOKEN_KEY, null );

        // A missing or empty string returns null without parsing; malformed JSON or a missing
        // field is logged and also ends in null.
        if( json != null && !json.isEmpty() ) {
            try {
                return AccessToken.create( new JSONObject( json ) );
            } catch( Exception e ) {
                Timberland.e( e );
            }
        } // if

        return null;
    }

    public void clear() {
        try {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a following load already sees the removal.
            preferences.edit().remove( ACCESS_TOKEN_KEY ).apply();
        } catch( Exception e ) {
            Timberland.e( e );
        }
    }

    public AccessToken load() {
        // The contains check only skips the read; a present but unreadable value still yields
        // null.
        return hasSharedAccessToken() ? sharedAccessToken() : null;
    }

    public void save( final AccessToken token ) {
        try {
            // A null token makes requireNonNull throw, which is caught below, so nothing is
            // written; each save overwrites the same entry, keeping only the latest token.
            preferences.edit()
                    .putString(
                            ACCESS_TOKEN_KEY,
                            JSONObjectInstrumentation.toString( Objects.requireNonNull( token ).toJSONObject() )
                    )
                    .apply();
        } catch( Exception e ) {
            Timberland.e( e );
        }
    }
}
