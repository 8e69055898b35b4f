/*
 * Copies a merchant set into a list, dropping each merchant whose email starts with orders+ and
 * ends in one fixed domain.
 */
package com.microblink.digital.login;

import androidx.annotation.NonNull;

import com.microblink.digital.Merchant;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Merchant filter
 */
@SuppressWarnings("WeakerAccess")
public final class MerchantFilter implements Callable<List<Merchant>> {
    @NonNull
    public final Set<Merchant> merchants;

    public MerchantFilter(@NonNull Set<Merchant> merchants) {
        this.merchants = Objects.requireNonNull(merchants);
    }

    @Override
    public List<Merchant> call() {
        // The list keeps the set's iteration order.
        final List<Merchant> filtered = new ArrayList<>();

        //exclude all instacart ignored matchers
        for (Merchant m : merchants) {
            final String email = m.email();
            // Both ends must match: an orders+ address at that domain is dropped, while a plain
            // orders@ address there, or an orders+ address at another domain, is kept.
            if (email.startsWith("orders+") &&
                    email.endsWith("@instacart.com")) {
                continue;
            }
            filtered.add(m);
        }

        return filtered;
    }
}
