/*
 * Callable that fetches, from one folder, the messages whose UIDs are in the given set, through
 * the mail source. Any Exception is logged and turned into an empty list, so the task returns
 * normally when several such tasks are combined.
 */
package com.microblink.digital.login;

import androidx.annotation.NonNull;

import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.digital.mail.EmailSource;
import com.microblink.digital.mail.ImapMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;

public final class FolderSearchTask implements Callable<List<ImapMessage>> {

    @NonNull
    public final String folder;

    @NonNull
    public final Set<String> folders;

    @NonNull
    public final EmailSource mailService;

    public FolderSearchTask(@NonNull final EmailSource mailService,
                     @NonNull final Set<String> folders,
                     @NonNull final String folder) {
        this.folder = Objects.requireNonNull(folder);
        this.folders = Objects.requireNonNull(folders);
        this.mailService = Objects.requireNonNull(mailService);
    }

    @Override
    public List<ImapMessage> call() {
        List<ImapMessage> messages;
        try {
            Timberland.d("searching messages for folder " + this.folder);
            // The set is copied into a new ArrayList because searchByUids takes a list; the stored
            // set itself is not passed on.
            messages = this.mailService.searchByUids(new ArrayList<>(this.folders), this.folder);
        } catch (Exception exception) {
            // Because of this fallback, a failed search and a folder with no matches look the same
            // to callers.
            messages = CollectionUtils.newArrayList();
            Timberland.e(exception);
        }
        return messages;
    }

}
