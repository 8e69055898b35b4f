/*
 * Static access to the library's SharedPreferences files, opened by name in MODE_PRIVATE so only
 * the calling app can read them.
 */
package com.microblink.core;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * Provides access to the shared preferences used by the library.
 */
@SuppressWarnings("unused")
@Keep
public final class Storage {
    private Storage() {
        // Throwing here blocks even reflective instantiation.
        throw new InstantiationError("Storage shouldn't be initialized");
    }

    @NonNull
    public static SharedPreferences get(@NonNull Context context, @NonNull String storageName) {
        return context.getSharedPreferences(storageName, Context.MODE_PRIVATE);
    }
}
