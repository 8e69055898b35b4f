package com.microblink.internal.merchant;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Chains several handlers for attempting to determine merchant details.
 * <p>
 * Handlers are asked in the order they were chained; the first non-null result is used.
 */
public final class MerchantResultHandler {

    @NonNull
    private Set<MerchantHandler> handlers = new LinkedHashSet<>();

    /**
     * Chains a handler.
     *
     * @param handler handler to be chained for execution.
     * @return builder instance (this)
     */
    @NonNull
    public MerchantResultHandler chain(@NonNull final MerchantHandler handler) {
        handlers.add(handler);
        return this;
    }

    /**
     * Determines merchant.
     *
     * @return merchant result, or {@code null} if it could not be determined.
     */
    @Nullable
    public MerchantResult determineMerchant() {
        // LinkedHashSet keeps chaining order and ignores a handler that is already chained.
        for (MerchantHandler handler : handlers) {
            final MerchantResult result = handler.merchant();
            if (result != null) {
                return result;
            }
        }
        return null;
    }
}
