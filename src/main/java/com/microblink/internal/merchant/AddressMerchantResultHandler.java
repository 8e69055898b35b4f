package com.microblink.internal.merchant;

import annotations.Nullable2;

/**
 * Yields the merchant found by the coordinators, or null when none were given.
 */
public final class AddressMerchantResultHandler implements MerchantHandler {

    @Nullable2
    private MerchantResultCoordinators<AddressMatch> coordinators;

    public AddressMerchantResultHandler(@Nullable2 MerchantResultCoordinators<AddressMatch> coordinators) {
        this.coordinators = coordinators;
    }

    @Override
    public @Nullable2 MerchantResult merchant() {
        return coordinators != null ? coordinators.foundMerchant() : null;
    }
}
