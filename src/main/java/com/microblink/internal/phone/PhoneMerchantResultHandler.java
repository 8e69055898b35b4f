/*
 * Exposes the merchant found by the phone-match coordinators through the MerchantHandler
 * interface, and returns null when no coordinators were supplied.
 */
package com.microblink.internal.phone;

import com.microblink.internal.merchant.MerchantHandler;
import com.microblink.internal.merchant.MerchantResult;
import com.microblink.internal.merchant.MerchantResultCoordinators;

import androidx.annotation.Nullable;

public final class PhoneMerchantResultHandler implements MerchantHandler {

    @Nullable
    private MerchantResultCoordinators<PhoneMatch> coordinators;

    public PhoneMerchantResultHandler(@Nullable MerchantResultCoordinators<PhoneMatch> coordinators) {
        this.coordinators = coordinators;
    }

    @Nullable
    @Override
    public MerchantResult merchant() {
        // With null coordinators no merchant can be reported, so this returns null instead of
        // throwing.
        return coordinators != null ? coordinators.foundMerchant() : null;
    }
}
