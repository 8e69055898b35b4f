/*
 * Reads and saves the IMAP folder names to search for each provider.
 */
package com.microblink.digital.mail;

import androidx.annotation.NonNull;

import com.microblink.digital.Provider;

import java.util.Set;

import javax.mail.Folder;

public interface ImapFolderStore {

    @NonNull
    Set<String> getFolderNames(@NonNull Provider account);

    boolean saveFolderNames(@NonNull Provider account, @NonNull Folder[] folders);
}
