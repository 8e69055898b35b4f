/*
 * Turns a product-intel lookup response into product summaries by matching each result to the OCR
 * products stored under its index. The sparse array maps a search index to every OCR product sent
 * under it, so one result can yield several summaries. Each pair goes to a
 * ProductIntelligenceResultMapper, and only non-null summaries are kept, in result order.
 */
package com.microblink.internal;

import android.util.Pair;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.microblink.ScanOptions;
import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.Mapper;
import com.microblink.core.internal.services.ProductIntelLookupResults;
import com.microblink.core.internal.services.ProductIntelResult;

import java.util.ArrayList;
import java.util.List;

public final class ProductIntelligenceMatchingMapper
        implements Mapper<List<ProductSummary>, ProductIntelLookupResults> {

    @NonNull
    private final SparseArray<List<OcrProduct>> searchIndexOcrLookupMap;
    @NonNull
    private final ScanOptions options;
    @NonNull
    private final ProductIntelligenceResultMapper mapper;


    public ProductIntelligenceMatchingMapper(@NonNull ScanOptions options,
                                             @NonNull SparseArray<List<OcrProduct>> searchIndexOcrLookupMap) {
        this.searchIndexOcrLookupMap = searchIndexOcrLookupMap;
        this.options = options;
        // The result mapper gets its own AdditionalLinesMapper for converting info lines.
        mapper = new ProductIntelligenceResultMapper(options, new AdditionalLinesMapper());
    }

    @NonNull
    @Override
    public String toString() {
        return "ProductIntelligenceMapper{" +
                "ocrProducts=" + searchIndexOcrLookupMap +
                ", options=" + options +
                '}';
    }

    @NonNull
    @Override
    public List<ProductSummary> transform(@NonNull ProductIntelLookupResults productIntelligenceLookupResults) {
        final List<ProductIntelResult> productResults;

        List<ProductSummary> list = new ArrayList<>();

        // A null response leaves productResults null, which ends with an empty list being
        // returned.
        if (productIntelligenceLookupResults != null) {
            productResults = productIntelligenceLookupResults.data().results();
        } else {
            productResults = null;
        }

        if (!CollectionUtils.isNullOrEmpty(productResults)) {
            for (ProductIntelResult productResult : productResults) {
                int searchIndex = productResult.productIndex();
                // Results carrying index -10 are logged and skipped before any lookup.
                if (searchIndex == -10) {
                    Timberland.w("Invalid product intel index");
                    continue;
                }

                // The try is per result: an exception is logged and the loop moves on, keeping
                // summaries already added, including any from this result before the failure.
                try {
                    // SparseArray.get returns null for an index with no entry, which the emptiness
                    // check below skips.
                    List<OcrProduct> matchedProducts = searchIndexOcrLookupMap.get(searchIndex);

                    if (!CollectionUtils.isNullOrEmpty(matchedProducts)) {
                        for (OcrProduct ocrProduct : matchedProducts) {
                            final ProductSummary p = mapper.transform(new Pair<>(ocrProduct, productResult));
                            if (p != null) {
                                list.add(p);
                            }
                        }
                    }
                } catch (Exception e) {
                    Timberland.e(e);
                }
            }
        }

        return list;
    }
}
