package com.microblink;

import android.content.Context;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.ExecutorSupplier;
import com.microblink.core.internal.services.LookupSearch;
import com.microblink.core.internal.services.ProductIntelLookupResults;
import com.microblink.core.internal.services.ProductIntelService;
import com.microblink.core.internal.services.ProductIntelServiceImpl;
import com.microblink.internal.OcrProduct;
import com.microblink.internal.ProductIntelligenceMatchingMapper;
import com.microblink.internal.ProductSummary;
import com.microblink.internal.ProductSummaryDigest;

import java.util.ArrayList;
import java.util.List;

/**
 * Product lookup through the product intelligence service: each OCR product becomes one search,
 * and the service's matches are mapped back onto the OCR products they were searched for.
 */
public final class ProductIntelLookup implements ProductLookup {

    @NonNull private final ScanOptions options;
    @NonNull private final ProductIntelService service;

    public ProductIntelLookup(@NonNull ScanOptions options, @NonNull Context context, @Nullable String productIntelligenceKey) {
        this.options = options;
        this.service = new ProductIntelServiceImpl(context, productIntelligenceKey);
    }

    @NonNull
    @Override
    public Task<ProductSummaryDigest> products(@NonNull List<OcrProduct> products,
                                               int bannerId,
                                               @Nullable String name,
                                               @Nullable String address,
                                               boolean findItemDetail,
                                               boolean currentSite) {
        final List<LookupSearch> searches = new ArrayList<>();
        final SparseArray<List<OcrProduct>> searchIndexOcrLookupMap = new SparseArray<>();
        for (OcrProduct product : products) {
            if (product == null) continue;
            final List<OcrProduct> indexed = new ArrayList<>();
            indexed.add(product);
            searchIndexOcrLookupMap.put(searches.size(), indexed);
            searches.add(new LookupSearch.Builder()
                    .description(product.description)
                    .productNumber(product.sku)
                    .line(product.line)
                    .unitPrice(product.price)
                    .fullPrice(product.fullPrice)
                    .rsdConfidence(product.descriptionConfidence)
                    .rpnConfidence(product.skuConfidence)
                    .build());
        }
        return service.search(ExecutorSupplier.getInstance().io(), searches, bannerId, null, null,
                        !findItemDetail, currentSite)
                .continueWith(ExecutorSupplier.getInstance().io(), task -> {
                    final ProductIntelLookupResults results = task.isSuccessful() && task.getResult() != null
                            ? task.getResult()
                            : new ProductIntelLookupResults().throwable(task.getException());
                    List<ProductSummary> summaries = null;
                    try {
                        summaries = new ProductIntelligenceMatchingMapper(options, searchIndexOcrLookupMap).transform(results);
                    } catch (Exception e) {
                        Timberland.e(e);
                    }
                    return new ProductSummaryDigest(summaries != null ? summaries : CollectionUtils.newArrayList(), results);
                });
    }
}
