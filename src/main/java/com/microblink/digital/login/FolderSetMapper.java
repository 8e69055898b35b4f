/*
 * Merges the UID lists from a batch of finished search tasks into one set, dropping duplicates.
 * Each task result is cast to MailMessages; unsuccessful or empty results add nothing. A task
 * whose result cannot be read is logged and skipped.
 */
package com.microblink.digital.login;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.Mapper;
import com.microblink.digital.mail2.MailMessages;

import java.util.List;
import java.util.Set;

public final class FolderSetMapper implements Mapper<Set<String>, List<Task<?>>>  {

    @Nullable
    @Override
    public Set<String> transform(@NonNull List<Task<?>> tasks) {
        // This set is returned even when tasks is null or empty, so callers get an empty set in
        // that case.
        final Set<String> folders = CollectionUtils.newHashSet();
        try {
            if (!CollectionUtils.isNullOrEmpty(tasks)) {
                for (Task<?> task : tasks) {
                    try {
                        // getResult throws for a task that failed or is not complete, and the cast
                        // throws for any other result type. Both are caught below, so the
                        // remaining tasks are still read.
                        final MailMessages mailMessages = (MailMessages) task.getResult();
                        if (mailMessages != null && mailMessages.isSuccess()) {
                            final List<String> mailMessagesList = mailMessages.getUids();
                            if (!CollectionUtils.isNullOrEmpty(mailMessagesList)) {
                                // Adding to a set means a UID reported by several tasks is kept
                                // once.
                                folders.addAll(mailMessagesList);
                            }
                        }
                    } catch (Exception exception) {
                        Timberland.e(exception);
                    }
                }
            }
        } catch (Exception e) {
            Timberland.e(e);
        }
        return folders;
    }
}
