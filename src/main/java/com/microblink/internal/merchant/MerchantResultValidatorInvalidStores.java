package com.microblink.internal.merchant;

import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * This implementation of {@link MerchantResultValidatorImpl} returns false if the store is matched
 * to a store via phone number, and the store is in the {@link #MERCHANTS} list of invalid stores.
 */
@SuppressWarnings("WeakerAccess")
public class MerchantResultValidatorInvalidStores extends MerchantResultValidatorImpl {

    private static final List<String> MERCHANTS = Arrays.asList("starbucks", "starbucks us", "caribou", "dunkin' donuts", "subway");

    @Override
    public boolean valid(@Nullable MerchantResult result) {
        // super.valid already ensures name is non-null, so toLowerCase cannot throw here.
        // Locale.US keeps lowercasing stable across device locales; only PHONE-sourced matches are
        // rejected.
        return super.valid(result) && result != null
                && (!MerchantResult.PHONE.equalsIgnoreCase(result.source) || !MERCHANTS.contains(result.name.toLowerCase(Locale.US)));
    }
}
