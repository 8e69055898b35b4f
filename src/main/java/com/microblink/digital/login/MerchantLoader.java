/*
 * Loads merchants by starting the merchant source's fetch on the given executor and merging the
 * sets from its result tasks into one de-duplicated set. The continuation reads the fetch result
 * as a list of tasks, each of which holds a set of merchants.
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
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Default merchant loader
 */
@SuppressWarnings("WeakerAccess")
public final class MerchantLoader {

    @NonNull
    private final MerchantSource2 merchantService;

    public MerchantLoader(@NonNull MerchantSource2 merchantService) {
        this.merchantService = merchantService;
    }

    /**
     * Initializes merchant loader
     *
     * @param executor thread executer to use for loading merchant request
     * @return task wrapped merchant list
     */
    @NonNull
    public Task<List<Task<?>>> initialize(@NonNull Executor executor) {
        // The continuation is wrapped in whenAllComplete over a one-element list, so the returned
        // task completes even if the continuation fails, and callers find the merged set in the
        // first element of the result list.
        return Tasks.whenAllComplete(CollectionUtils.newArrayList(merchantService.fetchAll(executor)
                .continueWith(task -> {
                    final Set<Merchant> merchants = CollectionUtils.newHashSet();

                    @SuppressWarnings("ConstantConditions")
                    final List<Task<Set<Merchant>>> result = (List<Task<Set<Merchant>>>) (List<?>) task.getResult();
                    if (!CollectionUtils.isNullOrEmpty(result)) {
                        for (Task<Set<Merchant>> t : result) {
                            try {
                                // getResult throws for a failed inner task; catching that per task
                                // keeps the merchant sets from the other tasks.
                                final Set<Merchant> ms = t.getResult();
                                if (!CollectionUtils.isNullOrEmpty(ms)) {
                                    merchants.addAll(ms);
                                }
                            } catch (Exception e) {
                                Timberland.e(e);
                            }
                        }
                    }

                    return merchants;
                })
        ));
    }
}
