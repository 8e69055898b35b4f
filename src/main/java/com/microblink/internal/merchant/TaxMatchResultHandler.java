package com.microblink.internal.merchant;

import annotations.Nullable2;

/**
 * Fail-safe {@link MerchantHandler} that can handle null-ed members without throwing {@link NullPointerException}
 */
public final class TaxMatchResultHandler implements MerchantHandler {

    @Nullable2
    private final MerchantResultCoordinators<TaxMatch> coordinators;

    public TaxMatchResultHandler(@Nullable2 MerchantResultCoordinators<TaxMatch> coordinators) {
        this.coordinators = coordinators;
    }

    /**
     * Null when no coordinators were given or nothing valid has been found yet.
     */
    @Nullable2
    @Override
    public MerchantResult merchant() {
        return coordinators != null ? coordinators.foundMerchant() : null;
    }

}
