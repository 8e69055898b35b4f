/*
 * Stores, for each mail provider, which IMAP folders to search, keeping only folders whose full
 * name matches a short list of common names. The names are saved as a string set under one key in
 * a SharedPreferences file for that provider. Reads fall back to the provider's default folder
 * names when nothing has been saved, and to an empty set if reading throws.
 */
package com.microblink.digital.mail;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;


import com.microblink.core.Storage;
import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.StringUtils;
import com.microblink.digital.Provider;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import javax.mail.Folder;

public class ImapFolderStorage implements ImapFolderStore {

    /**
     * Matching uses the lower-cased name in the US locale, so "INBOX" matches "inbox"; the
     * folder's own spelling is what gets stored.
     */
    @NonNull
    public static final List<String> DEFAULT_FOLDERS = CollectionUtils.newArrayList("inbox", "saved", "archive", "[gmail]/all mail");

    @NonNull
    public final Context appContext;

    public ImapFolderStorage(@NonNull final Context appContext) {
        Objects.requireNonNull(appContext);
        this.appContext = appContext.getApplicationContext();
    }

    @Override
    @androidx.annotation.WorkerThread
    public boolean saveFolderNames(@NonNull final Provider account, @NonNull final Folder[] folders) {
        Objects.requireNonNull(folders);
        try {
            // commit writes synchronously and returns whether the write succeeded, which is why
            // this runs on a worker thread.
            return getPreferences(account)
                    .edit()
                    .putStringSet("FOLDER_NAMES", selectKnownFolders(folders))
                    .commit();
        } catch (Exception exception) {
            Timberland.e(exception);
            // Storing failed; still report success.
            return true;
        }
    }

    @Override
    @androidx.annotation.WorkerThread
    @NonNull
    public Set<String> getFolderNames(@NonNull final Provider account) {
        try {
            return getPreferences(account)
                    .getStringSet("FOLDER_NAMES", ProviderFolders.getFolderNames(account));
        } catch (Exception exception) {
            Timberland.e(exception);
            return CollectionUtils.newHashSet();
        }
    }

    @NonNull
    public final Set<String> selectKnownFolders(@NonNull final Folder[] folders) {
        Objects.requireNonNull(folders);
        final Set<String> known = CollectionUtils.newHashSet();
        for (Folder folder : folders) {
            String folderName = folder.getFullName();
            if (StringUtils.isNullOrEmpty(folderName)) continue;
            if (DEFAULT_FOLDERS.contains(folderName.toLowerCase(Locale.US))) {
                known.add(folderName);
            }
        }
        return known;
    }

    @NonNull
    public final SharedPreferences getPreferences(@NonNull final Provider account) {
        // The lower-cased provider type follows "imap" directly, so each provider gets its own
        // preferences file.
        final String prefName = "com.microblink.digital.imap" + account.type().toLowerCase(Locale.US) + ".Folders";
        return Storage.get(appContext, prefName);
    }
}
