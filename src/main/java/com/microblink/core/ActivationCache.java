package com.microblink.core;

import android.content.SharedPreferences;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.SerializationUtils;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

@Keep
@Instrumented
final class ActivationCache {

    static final String PVP_ACTIVATION_PREFS = "com.microblink.access.token.PVP_ACTIVATIONS";
    static final String PVP_ACTIVATION_KEY = "PVP_ACTIVATION_KEY";

    @NonNull
    private final SharedPreferences preferences;
    private final Gson gson = SerializationUtils.gson;

    /**
     * Creates new instance for loading and storing {@link Activation}.
     */
    public ActivationCache( @NonNull final SharedPreferences preferences ) {
        this.preferences = Objects.requireNonNull( preferences );
    }

    @Nullable
    private List<Activation> activations() {
        final List<Activation> activations = new ArrayList<>();

        final Set<String> keys = preferences.getStringSet( PVP_ACTIVATION_KEY, new HashSet<>() );

        if( !CollectionUtils.isNullOrEmpty( keys ) ) {
            for( final String key : keys ) {
                try {
                    final String json = preferences.getString( key, null );
                    final Activation activation = GsonInstrumentation.fromJson( gson, json, Activation.class );
                    activations.add( activation );
                } catch( Exception e ) {
                    Timberland.e( e );
                }
            }
        }

        return activations;
    }

    private boolean has() {
        return preferences.contains( PVP_ACTIVATION_KEY );
    }

    public void clear() {
        // need to retrieve keys first
        final Set<String> keys = preferences.getStringSet( PVP_ACTIVATION_KEY, null );

        final SharedPreferences.Editor editor = preferences.edit();

        if( !CollectionUtils.isNullOrEmpty( keys ) ) {
            for( final String key : keys ) {
                editor.remove( key );
            }
        }

        editor.remove( PVP_ACTIVATION_KEY ).apply();
    }

    public List<Activation> load() {
        return has() ? activations() : new ArrayList<>();
    }

    /**
     * Stores {@link Activation}, using {@link Activation#slug} as the key.
     * <strong>Not thread safe!</strong>
     */
    public void save( @NonNull final Activation activation ) {
        try {
            final String json = GsonInstrumentation.toJson( gson, activation );

            // first put the activation json object
            final SharedPreferences.Editor editor = preferences.edit()
                    // NOTE:
                    //  use slug as the key, so that preference is replaced with latest version
                    //  this way only latest activation date is stored
                    .putString( activation.slug(), json );

            // if key does not already exist
            // add it to the "keys" set
            if( !preferences.contains( activation.slug() ) ) {
                // need to retrieve current active keys; the stored set must not be modified in place
                final Set<String> keys = new HashSet<>( preferences.getStringSet( PVP_ACTIVATION_KEY, new HashSet<>() ) );
                // simply add a new one to it
                keys.add( activation.slug() );
                // and put it back in
                editor.putStringSet( PVP_ACTIVATION_KEY, keys );
            }

            editor.apply();
        } catch( Exception e ) {
            Timberland.e( e );
        }
    }
}
