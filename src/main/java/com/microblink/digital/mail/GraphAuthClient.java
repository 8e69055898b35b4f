package com.microblink.digital.mail;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.microblink.digital.internal.services.GraphUser;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;


/**
 * Interface for microsoft identity client app that authenticates to MS Graph server
 */
public interface GraphAuthClient {

    /**
     * Fetches user data
     *
     * @param token access token
     * @return {@link GraphUser graph user data}
     * @throws MsalException if an error occurred while fetching user's data
     * @throws InterruptedException if the thread which executes this method has been interrupted
     */
    @androidx.annotation.Nullable
    GraphUser me(@NonNull String token) throws MsalException, InterruptedException;

    /**
     * Acquires access token
     *
     * @return access token or null
     * @throws MsalException if an error occurred while acquiring the token
     * @throws InterruptedException if the thread which executes this method has been interrupted
     */
    @androidx.annotation.Nullable
    String acquireToken() throws MsalException, InterruptedException;

    /**
     * Signs out
     *
     * @param signOutCallback listener used for listening to sign out events
     */
    void signOut(@NonNull ISingleAccountPublicClientApplication.SignOutCallback signOutCallback);

    /**
     * Starts sign-in flow
     *
     * @param activity activity from which sign-in is started
     * @param authCallback listener used for listening to sign in events
     */
    void signIn(@NonNull Activity activity, @NonNull AuthenticationCallback authCallback) throws IllegalStateException;

}
