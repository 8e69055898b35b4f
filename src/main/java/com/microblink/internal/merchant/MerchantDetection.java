/*
 * Mutable result of a merchant lookup. It holds the chosen merchant, the candidates for a phone
 * lookup and a String-keyed map of phone lookup results. All fields are public and may be null.
 */
package com.microblink.internal.merchant;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Map;

public class MerchantDetection {

    public @Nullable ArrayList<MerchantResult> candidateForPhoneLookup;

    public @Nullable MerchantResult merchantResult;

    public @Nullable
    Map<String, MerchantResult> phoneLookupMap;

    /**
     * Leaves out phoneLookupMap.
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
