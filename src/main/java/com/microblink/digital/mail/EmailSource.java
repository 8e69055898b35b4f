package com.microblink.digital.mail;

import androidx.annotation.NonNull;


import com.microblink.digital.Merchant;
import com.microblink.digital.PasswordCredentials;
import com.microblink.digital.Provider;

import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.mail.MessagingException;

/**
 * Abstracts away the email inbox search and login.
 */
public interface EmailSource {

    /**
     * Lists all folder that match the mailbox provider
     * @param provider the provider (i.e Gmail or AOL) that has a match to inbox folder
     * @return a set of folder names
     */
    @NonNull
    Set<String> listFolderNames(@NonNull Provider provider);

    /**
     * Checks if the mailbox provider has a matching inbox folder
     * @param provider the provider to matches to an inbox folder
     * @return true if provide has a matching inbox folder
     */
    boolean hasMatchingFolder(@NonNull Provider provider);

    /**
     * Disconnects the service
     */
    void disconnect();

    /**
     * Connects to the email service
     * @param credentials the email service credentials
     * @return true if successfully connect
     * @throws MessagingException may throw an authentication error
     */
    boolean connect(@NonNull PasswordCredentials credentials) throws MessagingException;

    /**
     * Deletes the service credentials
     * @param credentials the email service credentials
     * @return true if successfully deletes the credentials
     */
    boolean authenticate(@NonNull PasswordCredentials credentials);

    /**
     * Save <code>PasswordCredentials</code> to a store. Calling this method
     * must validate the credentials.
     *
     * @param credentials the user credentials to an email inbox
     * @return true if credential were successfully saved and validated.
     */
    @androidx.annotation.WorkerThread
    boolean validateCredentials(@NonNull PasswordCredentials credentials);

    /**
     * Searches the email inbox by unique messages ids
     * @param uids the list of email uids
     * @param folder name of the inbox folder
     * @return a list of email messages
     */
    @NonNull
    List<ImapMessage> searchByUids(@NonNull List<String> uids, @NonNull String folder);

    /**
     * Searches the mailbox by merchant email address
     * @param merchants the list of merchants
     * @param folder name of the inbox folder
     * @param since the first date of the date range
     * @param until the last date of the date range
     * @return a list of email messages
     */
    @NonNull
    List<ImapMessage> searchByMerchants(@NonNull List<Merchant> merchants, @NonNull String folder,
                                               @NonNull Date since, @androidx.annotation.Nullable Date until);

    /**
     * Deletes all mailbox credentials and disconnects the IMAP store
     */
    void reset();

}
