package com.microblink.internal.merchant;

import androidx.annotation.NonNull;

import annotations.Nullable2;

import java.util.ArrayList;
import java.util.Map;

/**
 * Holds the merchant result from a lookup, plus phone-lookup candidates. Every field may be null.
 */
public class MerchantDetection {

    public @Nullable2 ArrayList<MerchantResult> candidateForPhoneLookup;

    public @Nullable2 MerchantResult merchantResult;

    public @Nullable2
    Map<String, MerchantResult> phoneLookupMap;

    /**
     * phoneLookupMap is left out of the string form.
     */
    @NonNull
    @Override
    public String toString() {
        return "MerchantDetection{" +
                "merchantResult=" + merchantResult +
                ", candidateForPhoneLookup=" + candidateForPhoneLookup +
                '}';
    }
}
