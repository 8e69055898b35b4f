/*
 * Immutable holder pairing a tax id with the API key for an ABN lookup; ABNRepository reads both
 * when it calls the lookup service.
 */
package com.microblink.internal.services.abn;

import androidx.annotation.NonNull;

public class ABNLookupRequest {

    private final String taxId;
    private final String apiKey;

    /**
     * Only apiKey is marked non-null; taxId may be null.
     */
    public ABNLookupRequest(String taxId, @NonNull String apiKey) {
        this.taxId = taxId;
        this.apiKey = apiKey;
    }

    public String apiKey() {
        return apiKey;
    }

    public String taxId() {
        return taxId;
    }

    @NonNull
    @Override
    public String toString() {
        return "ABNLookupRequest{" +
                "taxId='" + taxId + '\'' +
                ", apiKey='" + apiKey + '\'' +
                '}';
    }
}
