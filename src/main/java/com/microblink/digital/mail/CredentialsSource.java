package com.microblink.digital.mail;


import androidx.annotation.Nullable;

import com.microblink.digital.PasswordCredentials;

/**
 * Supplies the mailbox password credentials on demand.
 */
public interface CredentialsSource {

    /**
     * This method is called to fetch user credentials.
     *
     * @return the credentials, or null
     */
    @Nullable
    @androidx.annotation.WorkerThread
    PasswordCredentials getCredentials();

    /**
     * Whether the user credentials are required.
     *
     * @return true when credentials are required
     */
    boolean isRequired();
}
