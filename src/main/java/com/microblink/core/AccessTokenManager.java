/*
 * Keeps the current AccessToken in memory in a process-wide singleton and mirrors it into
 * AccessTokenCache on request. getInstance builds the singleton lazily over the preferences named
 * by AccessTokenCache.ACCESS_TOKEN_KEY. loadAccessToken pulls a persisted token into memory, while
 * setAccessToken and currentAccessToken replace the in-memory token and, when asked, save or clear
 * the stored copy.
 */
package com.microblink.core;

import android.content.Context;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

import java.util.Objects;

public final class AccessTokenManager {

    /**
     * volatile so a thread reading instance outside the lock sees a fully constructed manager.
     */
    public static volatile AccessTokenManager instance;
    public static final Object lock = new Object();

    public final AccessTokenCache cache;
    @Nullable
    public AccessToken accessToken;

    @SuppressWarnings( "WeakerAccess" )
    public AccessTokenManager( @NonNull final AccessTokenCache cache ) {
        this.cache = Objects.requireNonNull( cache );
    }

    @NonNull
    public static AccessTokenManager getInstance( @NonNull final Context context ) {
        // Double-checked locking: the first read skips the lock once set; the second read inside
        // the lock stops two threads that both saw null from each creating a manager.
        AccessTokenManager tmp = instance;

        if( tmp == null ) {
            synchronized( lock ) {
                tmp = instance;

                if( tmp == null ) {
                    final AccessTokenCache cache = new AccessTokenCache(
                            Storage.get( context, AccessTokenCache.ACCESS_TOKEN_KEY )
                    );
                    tmp = new AccessTokenManager( cache );
                    instance = tmp;
                } // if
            } // synchronized
        } // if

        return tmp;
    }

    /**
     * With cache false only memory changes; with true a non-null token is saved and a null token
     * removes the stored entry.
     */
    public final void setAccessToken( final AccessToken accessToken, final boolean cache ) {
        if( this.accessToken != null ) {
            // Logs only the uid of the token being replaced.
            Timberland.d( "old access token for uid " + this.accessToken.uid() );
        }

        this.accessToken = accessToken;

        if( cache ) {
            if( accessToken != null ) {
                this.cache.save( accessToken );
            } else {
                this.cache.clear();
            }
        }
    }

    @Nullable
    public AccessToken currentAccessToken() {
        return accessToken;
    }

    public boolean hasAccessToken() {
        return accessToken != null;
    }

    public boolean loadAccessToken() {
        // Returns true when a stored token was found; it becomes current and is saved again
        // through setAccessToken with cache true, while false leaves the current token untouched.
        final AccessToken cachedToken = cache.load();

        if( cachedToken != null ) {
            currentAccessToken( cachedToken );
            return true;
        }

        return false;
    }

    /**
     * Same as setAccessToken with cache true, so the token is both held and persisted.
     */
    public void currentAccessToken( @NonNull final AccessToken accessToken ) {
        setAccessToken( accessToken, true );
    }
}
