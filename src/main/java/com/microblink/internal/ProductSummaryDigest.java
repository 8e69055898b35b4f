package com.microblink.internal;

import androidx.annotation.NonNull;

import com.microblink.core.internal.services.ProductIntelLookupResults;

import java.util.List;

/**
 * The products of one lookup batch together with the lookup response they came from; a lookup
 * made without the product intelligence service carries an empty response.
 */
public final class ProductSummaryDigest {

    @NonNull private final List<ProductSummary> summaries;
    @NonNull private final ProductIntelLookupResults lookupResponse;

    public ProductSummaryDigest(@NonNull List<ProductSummary> summaries) {
        this(summaries, new ProductIntelLookupResults());
    }

    public ProductSummaryDigest(@NonNull List<ProductSummary> summaries, @NonNull ProductIntelLookupResults lookupResponse) {
        this.summaries = summaries;
        this.lookupResponse = lookupResponse;
    }

    @NonNull
    public List<ProductSummary> summaries() {
        return summaries;
    }

    @NonNull
    public ProductIntelLookupResults lookupResponse() {
        return lookupResponse;
    }
}
