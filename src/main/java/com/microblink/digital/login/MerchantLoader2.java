/*
 * Fetches merchants from every source the service offers and merges them into one set, returned
 * inside a task that signals when the merge is done.
 */
package com.microblink.digital.login;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.digital.Merchant;
import com.microblink.digital.mail.MerchantSource2;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;

public final class MerchantLoader2 {

    @NonNull
    private final MerchantSource2 merchantService;

    public MerchantLoader2(@NonNull MerchantSource2 merchantService) {
        this.merchantService = Objects.requireNonNull(merchantService);
    }

    @NonNull
    public Task<List<Task<?>>> initialize(final @NonNull Executor executor) {
        // fetchAll's result is read as a list of tasks, each yielding a set of merchants;
        // continueWith without an executor runs this merge on the main thread. A failed source is
        // logged and skipped, but if fetchAll itself failed, getResult throws and the merged task
        // fails.
        final Task<Set<Merchant>> record = merchantService.fetchAll(executor)
                .continueWith(task -> {
                    final Set<Merchant> merchants = CollectionUtils.newHashSet();
                    final List<Task<Set<Merchant>>> tasks = (List<Task<Set<Merchant>>>) (List<?>) task.getResult();

                    if (!CollectionUtils.isNullOrEmpty(tasks)) {
                        for (final Task<Set<Merchant>> fetchTask : tasks) {
                            try {
                                final Set<Merchant> records = fetchTask.getResult();
                                if (!CollectionUtils.isNullOrEmpty(records)) {
                                    merchants.addAll(records);
                                }
                            } catch (Exception e) {
                                Timberland.e(e);
                            }
                        }
                    }

                    return merchants;
                });

        // whenAllComplete succeeds even if the merged task failed, so callers must inspect its
        // single element to get the set or the error.
        return Tasks.whenAllComplete(CollectionUtils.newArrayList(record));
    }
}
