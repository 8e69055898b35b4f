package com.microblink.digital;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.microblink.core.Timberland;

/**
 * A result called if a {@link GoogleSignInAccount} task fails by the {@link GoogleSignInClient}
 */
@Keep
class GmailSignInOnFailure implements com.google.android.gms.tasks.OnFailureListener {

    /**
     * A non-nullable google sign in client which will return an intent to retry sign in
     */
    @NonNull
    private final GoogleSignInClient client;
    /**
     * A non-null future google sign in account
     */
    @NonNull
    private final com.google.android.gms.tasks.TaskCompletionSource<GoogleSignInAccount> source;


    /**
     * Construct a new on failure listener for the
     * {@link GmailClient#login(android.app.Activity, java.util.concurrent.Executor)} login.
     *
     * @param client a non-null google sign in client which will provide an intent
     * @param source an non-null task completion source which will be set on results
     */
    public GmailSignInOnFailure(@NonNull GoogleSignInClient client, @NonNull com.google.android.gms.tasks.TaskCompletionSource<GoogleSignInAccount> source) {
        // The source is shared with GmailSignInOnSuccess and completed by whichever listener runs.
        this.source = source;
        this.client = client;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        Timberland.e(e);
        // Only ApiException is wrapped with a fresh sign-in intent so the caller can start
        // interactive login under SIGN_IN_REQUEST_CODE; other failures pass through unchanged.
        if (e instanceof ApiException) {
            source.setException(
                    new GmailAuthException(
                            "Unable to access account",
                            GmailClient.SIGN_IN_REQUEST_CODE,
                            (ApiException) e,
                            client.getSignInIntent()
                    )
            );
        } else {
            source.setException(e);
        }
    }
}
