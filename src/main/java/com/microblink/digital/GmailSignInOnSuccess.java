package com.microblink.digital;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.microblink.core.Timberland;

/**
 * A result called if a {@link GoogleSignInAccount} task on
 * {@link GmailClient#login(android.app.Activity, java.util.concurrent.Executor)} succeeds.
 */
@Keep
class GmailSignInOnSuccess implements com.google.android.gms.tasks.OnSuccessListener<GoogleSignInAccount> {

    //region Variable Declaration

    /**
     * A non-nullable task to complete when the google account task succeeds.
     */
    @NonNull
    private final com.google.android.gms.tasks.TaskCompletionSource<GoogleSignInAccount> source;

    /**
     * Construct a new on success listener for the
     * {@link GmailClient#login(android.app.Activity, java.util.concurrent.Executor)} login.
     *
     * @param source an non-null task completion source which will be set on results
     */
    public GmailSignInOnSuccess(@NonNull com.google.android.gms.tasks.TaskCompletionSource<GoogleSignInAccount> source) {
        // The same source given to the paired GmailSignInOnFailure.
        this.source = source;
    }

    //endregion

    @Override
    public void onSuccess(@NonNull GoogleSignInAccount account) {
        Timberland.d("signed into google account");
        source.setResult(account);
    }


}
