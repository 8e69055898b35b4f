package com.microblink.core;

import android.content.Context;

import androidx.annotation.NonNull;

import com.microblink.core.internal.CollectionUtils;

import androidx.annotation.Nullable;

import java.util.List;

public final class ActivationManager {

    public static volatile ActivationManager instance;
    public static final Object lock = new Object();

    @Nullable
    public List<Activation> activations;
    public final ActivationCache cache;

    /**
     * Creates a new {@link ActivationManager} with the given {@link ActivationCache}.
     */
    public ActivationManager( @NonNull final ActivationCache cache ) {
        this.cache = cache;
    }

    @NonNull
    public static ActivationManager getInstance( @NonNull final Context context ) {
        ActivationManager tmp = instance;

        if( tmp == null ) {
            synchronized( lock ) {
                tmp = instance;

                if( tmp == null ) {
                    final ActivationCache cache = new ActivationCache(
                            Storage.get( context, ActivationCache.PVP_ACTIVATION_PREFS )
                    );
                    tmp = new ActivationManager( cache );
                    instance = tmp;
                } // if
            } // synchronized
        } // if

        return tmp;
    }

    @Nullable
    public List<Activation> activations() {
        return activations;
    }

    /**
     * Adds new {@link Activation} to cache.
     */
    public void add( @NonNull final Activation activation ) {
        synchronized( lock ) {
            // store activation to cache
            cache.save( activation );
            // and reload cache to update in-memory cache
            cache();
        }
    }

    /**
     * Loads activations from cache and updates ActivationManager's internal list.
     *
     * @return true if there are activations
     */
    @SuppressWarnings( "UnusedReturnValue" )
    public boolean cache() {
        synchronized( lock ) {
            activations = cache.load();

            return !CollectionUtils.isNullOrEmpty( activations );
        }
    }

    public void clear() {
        synchronized( lock ) {
            if( activations != null ) {
                activations.clear();
            }
            cache.clear();
        }
    }
}
