/*
 * Wraps a single-account MSAL public client app to sign a user in to Microsoft Graph, get access
 * tokens silently and fetch the signed-in user. The constructor starts creating the client app
 * asynchronously, stores it in clientApp from the creation callback and passes the outcome on to
 * the caller's listener. Until onCreated has run, or after creation fails, clientApp is null and
 * each of me, acquireToken, signOut and signIn throws IllegalStateException, so callers need to
 * wait for the created listener first. The token from acquireToken is what me hands to
 * graphService.
 */
package com.microblink.digital.mail;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.microblink.digital.internal.GraphService;
import com.microblink.digital.internal.services.GraphUser;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;

import androidx.annotation.MainThread;

import java.util.Objects;

/**
 * Provides a method of sign in to MS Graph server
 */
public final class MsalGraphAuthClient implements GraphAuthClient {

    /**
     * Requested both at interactive sign-in and at silent token acquisition, so a silently
     * obtained token covers the same mail and profile reads granted at sign-in.
     */
    public static final String[] SCOPES = new String[]{"mail.read", "user.read"};

    @NonNull
    public final GraphService graphService;

    @NonNull
    public final Context appContext;

    /**
     * Set only from the creation callback, possibly after the constructor has returned; null means
     * creation is pending or has failed.
     */
    @androidx.annotation.Nullable
    public ISingleAccountPublicClientApplication clientApp;

    /**
     * Creates microsoft identity client app, which authenticates to MS Graph server
     *
     * @param appContext context
     * @param configurationId resource id of the configuration file for microsoft identity app
     * @param graphService {@link GraphService} implementation
     * @param createdListener listener that will be notified of any app creation events
     */
    public MsalGraphAuthClient(@NonNull Context appContext, @androidx.annotation.RawRes int configurationId, @NonNull GraphService graphService, @NonNull final IPublicClientApplication.ISingleAccountApplicationCreatedListener createdListener) {
        // Only the application context is kept in the field; the creation call below still
        // receives the context passed in.
        this.appContext = Objects.requireNonNull(appContext).getApplicationContext();
        this.graphService = Objects.requireNonNull(graphService);
        PublicClientApplication.createSingleAccountPublicClientApplication(appContext, configurationId, new IPublicClientApplication.ISingleAccountApplicationCreatedListener() {
            @Override
            public void onCreated(ISingleAccountPublicClientApplication application) {
                // The field is assigned before notifying, so the listener's onCreated sees the
                // same instance that later calls will use.
                clientApp = application;
                if (createdListener != null) {
                    createdListener.onCreated(clientApp);
                }
            }

            @Override
            public void onError(MsalException exception) {
                // Clearing the field makes every later call fail fast with IllegalStateException
                // instead of using a client that does not exist.
                clientApp = null;
                if (createdListener != null) {
                    createdListener.onError(exception);
                }
            }
        });
    }

    @androidx.annotation.Nullable
    @Override
    @androidx.annotation.WorkerThread
    public GraphUser me(@NonNull String token) throws MsalException, InterruptedException {
        // The client app is not used here, but its absence still blocks the Graph call, so a user
        // is fetched only after creation succeeded.
        if (clientApp == null) {
            throw new IllegalStateException("creating client application failed!");
        }
        try {
            return graphService.me(token);
        } catch (Exception e) {
            throw e;
        }
    }

    @androidx.annotation.Nullable
    @Override
    @androidx.annotation.WorkerThread
    public String acquireToken() throws MsalException, InterruptedException {
        if (clientApp == null) {
            throw new IllegalStateException("creating client application failed!");
        }
        try {

            // Synchronous silent request against the common authority for the cached account,
            // which is why this runs on a worker thread; a null result yields a null token.
            IAuthenticationResult authenticationResult = clientApp.acquireTokenSilent(SCOPES, "https://login.microsoftonline.com/common");
            return authenticationResult != null ? authenticationResult.getAccessToken() : null;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void signOut(@NonNull final ISingleAccountPublicClientApplication.SignOutCallback signOutCallback) {
        if (clientApp == null) {
            throw new IllegalStateException("creating client application failed!");
        }
        try {
            // The wrapper forwards both the error and the success outcome of sign-out to the
            // caller's listener.
            clientApp.signOut(new ISingleAccountPublicClientApplication.SignOutCallback() {
                @Override
                public void onError(@NonNull MsalException exception) {
                    if (signOutCallback != null) {
                        signOutCallback.onError(exception);
                    }
                }

                @Override
                public void onSignOut() {
                    if (signOutCallback != null) {
                        signOutCallback.onSignOut();
                    }
                }
            });
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    @MainThread
    public void signIn(@NonNull Activity activity, @NonNull final AuthenticationCallback authCallback) {
        if (clientApp == null) {
            throw new IllegalStateException("creating client application failed!");
        }
        try {
            // A null login hint leaves the account choice to the user; every outcome is forwarded
            // unchanged to authCallback.
            clientApp.signIn(activity, null, SCOPES, new AuthenticationCallback() {

                @Override
                public void onCancel() {
                    if (authCallback != null) {
                        authCallback.onCancel();
                    }
                }

                @Override
                public void onError(MsalException exception) {
                    if (authCallback != null) {
                        authCallback.onError(exception);
                    }
                }

                @Override
                public void onSuccess(IAuthenticationResult authenticationResult) {
                    if (authCallback != null) {
                        authCallback.onSuccess(authenticationResult);
                    }
                }

            });
        } catch (Exception e) {
            throw e;
        }
    }

}
