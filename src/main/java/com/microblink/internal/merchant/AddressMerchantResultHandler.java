/*
 * MerchantHandler that delegates to MerchantResultCoordinators working over AddressMatch values.
 * It reports whatever merchant they found, or null when it was built without coordinators.
 */
package com.microblink.internal.merchant;

import androidx.annotation.Nullable;

public final class AddressMerchantResultHandler implements MerchantHandler {

    @Nullable
    private MerchantResultCoordinators<AddressMatch> coordinators;

    public AddressMerchantResultHandler(@Nullable MerchantResultCoordinators<AddressMatch> coordinators) {
        this.coordinators = coordinators;
    }

    @Override
    public @Nullable MerchantResult merchant() {
        return coordinators != null ? coordinators.foundMerchant() : null;
    }
}
