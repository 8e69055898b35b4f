package com.microblink.internal.merchant;

import androidx.annotation.Nullable;

/**
 * Fail-safe {@link MerchantHandler} that can handle null-ed members without throwing {@link NullPointerException}
 */
public final class TaxMatchResultHandler implements MerchantHandler {

    @Nullable
    private final MerchantResultCoordinators<TaxMatch> coordinators;

    public TaxMatchResultHandler(@Nullable MerchantResultCoordinators<TaxMatch> coordinators) {
        this.coordinators = coordinators;
    }

    /**
     * Null when no coordinators were given or nothing valid has been found yet.
     */
    @Nullable
    @Override
    public MerchantResult merchant() {
        return coordinators != null ? coordinators.foundMerchant() : null;
    }

}
