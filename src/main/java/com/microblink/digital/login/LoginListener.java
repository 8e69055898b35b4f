package com.microblink.digital.login;

import androidx.annotation.NonNull;

import com.microblink.digital.ProviderSetupResults;

import androidx.annotation.Nullable;

/**
 * Login flow listener
 */
public interface LoginListener {
    /**
     * State changed callback
     *
     * @param state login state
     */
    void onStateChanged(@NonNull LoginState state);

    /**
     * State changed callback
     *
     * @param state   login state
     * @param message optional state message
     */
    void onStateChangedWithMessage(@NonNull LoginState state, @Nullable String message);

    /**
     * Callback for receiving app password
     *
     * @param password email app password
     */
    void onAppPasswordReceived(@NonNull String password);

    /**
     * Callback from notifying results change
     *
     * @param results setup results
     */
    void onResultsChanged(@NonNull ProviderSetupResults results);
}
