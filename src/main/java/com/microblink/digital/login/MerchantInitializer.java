/*
 * Starts the merchant service's fetch on an executor and, once that finishes, reads each child
 * task's merchant set and merges them into one set. The merged set is the result of a continuation
 * task, which is wrapped as the only element of the whenAllComplete task that callers wait on.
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

/**
 * Collects the merchants loaded by the merchant service into a single set.
 */
public final class MerchantInitializer {

    @NonNull
    private final MerchantSource2 merchantService;

    public MerchantInitializer(@NonNull MerchantSource2 merchantService) {
        this.merchantService = Objects.requireNonNull(merchantService);
    }

    @NonNull
    public Task<List<Task<?>>> initialize(@NonNull final Executor executor) {
        // The returned task succeeds once the continuation finishes. Its list holds that one
        // continuation task, whose result is either the merged Set<Merchant> or an exception.
        return Tasks.whenAllComplete(CollectionUtils.newArrayList(merchantService.fetchAll(executor)
                .continueWith(task -> {
                    final Set<Merchant> merchants = CollectionUtils.newHashSet();
                    // The unchecked cast assumes fetchAll's result is a list of Set<Merchant>
                    // tasks. If fetchAll failed, getResult throws here and the continuation task
                    // fails.
                    final List<Task<Set<Merchant>>> result = (List<Task<Set<Merchant>>>) (List<?>) task.getResult();
                    if (!CollectionUtils.isNullOrEmpty(result)) {
                        for (Task<Set<Merchant>> taskChild : result) {
                            try {
                                Set<Merchant> merchantSet = taskChild.getResult();
                                if (!CollectionUtils.isNullOrEmpty(merchantSet)) {
                                    merchants.addAll(merchantSet);
                                }
                            } catch (Exception e) {
                                Timberland.e(e);
                            }
                        }
                    }
                    return merchants;
                })));
    }

}
