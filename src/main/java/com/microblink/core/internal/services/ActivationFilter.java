package com.microblink.core.internal.services;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.microblink.core.Activation;
import com.microblink.core.internal.CollectionUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Filters activations based on the allowed activation slugs.
 */
@Keep
public final class ActivationFilter {

    @Nullable
    private final List<String> slugs;

    /**
     * @param slugs for which activations should be filtered. If the given argument is null or an empty list,
     * no filtering will be applied, but the activations will be returned as given.
     */
    public ActivationFilter(@Nullable List<String> slugs) {
        this.slugs = slugs;
    }

    /**
     * @param activations to be filtered
     * @return copy of the given activation list with (possible) filtering applied.
     */
    @NonNull
    public List<Activation> filter(@NonNull List<Activation> activations) {
        // A new list is always returned, so callers may change it without touching the input list.
        List<Activation> filteredActivations = new ArrayList<>();
        // A null slug list becomes an empty set, so null and empty both take the no-filter branch
        // below and every activation is kept.
        Set<String> slugsSet = this.slugs == null ? new HashSet<>() : new HashSet<>(this.slugs);
        for (int i = 0, len = activations.size(); i < len; i++) {
            Activation activation = activations.get(i);
            // With no slugs every activation is copied in input order; otherwise only those whose
            // slug is in the set are kept, in input order.
            if (!CollectionUtils.isNullOrEmpty(slugsSet)) {
                if (slugsSet.contains(activation.slug())) {
                    filteredActivations.add(activation);
                }
            } else {
                filteredActivations.add(activation);
            }
        }
        return filteredActivations;
    }
}
