/*
 * Implements EmailSource by handing IMAP connection and message fetching to an ImapSession,
 * credential storage to a PasswordCredentialsStore and folder-name bookkeeping to an
 * ImapFolderStore. The two search methods turn caller input into IMAP inputs, numeric UIDs or From
 * terms, before the session runs them. The methods that remove stored credentials, authenticate
 * and reset, disconnect the session first. All work runs on a worker thread, as the annotations
 * mark.
 */
package com.microblink.digital.mail;

import androidx.annotation.NonNull;


import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.digital.Merchant;
import com.microblink.digital.PasswordCredentials;
import com.microblink.digital.Provider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.search.FromTerm;
import javax.mail.search.SearchTerm;

public final class ImapEmailSource implements EmailSource {

    /**
     * Shared by every connection, search and folder-listing call, so a disconnect from
     * authenticate or reset affects later searches too.
     */
    @NonNull public final ImapSession session;
    @NonNull public final PasswordCredentialsStore authenticator;
    public final ImapFolderStore folderResolver;

    public ImapEmailSource(@NonNull ImapSession session, @NonNull PasswordCredentialsStore authenticator,
                           @NonNull ImapFolderStore folderResolver) {
        this.session = Objects.requireNonNull(session);
        this.authenticator = Objects.requireNonNull(authenticator);
        this.folderResolver = Objects.requireNonNull(folderResolver);
    }

    @NonNull
    @Override
    @androidx.annotation.WorkerThread
    public List<ImapMessage> searchByUids(@NonNull List<String> uids, @NonNull String folder) {
        // A null or empty list returns a new empty list without touching the session.
        if (CollectionUtils.isNullOrEmpty(uids)) {
            Timberland.w("no uids found to search");
            return CollectionUtils.newArrayList();
        }

        // A uid that fails to parse is logged, and its slot keeps the array default 0, so ["12",
        // "x"] becomes {12, 0}.
        long[] messageIds = new long[uids.size()];
        for (int index = 0; index < uids.size(); index++) {
            try {
                messageIds[index] = Long.parseLong(uids.get(index));
            } catch (Exception x) {
                Timberland.e(x);
            }
        }

        return session.fetchMessagesByUids(messageIds, folder);
    }

    @Override
    @androidx.annotation.WorkerThread
    public void disconnect() {
        session.disconnect();
    }

    @Override
    @androidx.annotation.WorkerThread
    public boolean connect(@NonNull PasswordCredentials credentials) throws MessagingException {
        return session.connect(credentials);
    }

    @Override
    @androidx.annotation.WorkerThread
    public boolean authenticate(@NonNull PasswordCredentials credentials) {
        // The session is closed before the stored credentials are deleted, so the result is only
        // the outcome of the delete.
        session.disconnect();
        return authenticator.delete(credentials);
    }

    @androidx.annotation.WorkerThread
    @Override
    @NonNull
    public List<ImapMessage> searchByMerchants(@NonNull List<Merchant> merchants, @NonNull String folder,
                                               @NonNull Date since, @androidx.annotation.Nullable Date until) {
        if (CollectionUtils.isNullOrEmpty(merchants)) {
            Timberland.w("no merchants found to search inbox");
            return CollectionUtils.newArrayList();
        }

        // A merchant email that is not a valid address is logged and left out of the OR term.
        List<SearchTerm> terms = new ArrayList<>();
        for (int index = 0; index < merchants.size(); index++) {
            Merchant merchant = merchants.get(index);
            try {
                // Each valid sender address becomes one FromTerm, and the session ORs them
                // together, so a message from any listed merchant matches.
                terms.add(new FromTerm(new InternetAddress(merchant.email())));
            } catch (AddressException x) {
                Timberland.e(x);
            }
        }
        // If every address was rejected, an empty array is still passed on to the session.
        SearchTerm[] emails = terms.toArray(new SearchTerm[0]);

        return session.searchMessages(emails, folder, since, until);
    }

    @androidx.annotation.WorkerThread
    @Override
    @NonNull
    public Set<String> listFolderNames(@NonNull Provider provider) {
        return folderResolver.getFolderNames(provider);
    }

    @androidx.annotation.WorkerThread
    @Override
    public boolean hasMatchingFolder(@NonNull Provider provider) {

        // Stays false when the folder listing returns null or no folders, so folder names are
        // saved only when at least one folder was found.
        boolean saved = false;

        // check if sdk has access to the inbox folder
        Folder[] folders = session.listAllFolders();
        if (folders != null && folders.length > 0) {
            saved = folderResolver.saveFolderNames(provider, folders);
        }

        return saved;
    }

    @androidx.annotation.WorkerThread
    @Override
    public boolean validateCredentials(@NonNull PasswordCredentials credentials) {

        // validate that the credentials provider is of IMAP protocol
        Provider.checkIfImapProvider(credentials.provider(), true);

        return authenticator.save(credentials);
    }

    @androidx.annotation.WorkerThread
    @Override
    public void reset() {
        session.disconnect();
        // Only stored credentials for these three providers are removed.
        authenticator.deleteFor(Provider.GMAIL, Provider.AOL, Provider.YAHOO);
    }
}
