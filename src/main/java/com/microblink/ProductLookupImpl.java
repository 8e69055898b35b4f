package com.microblink;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.internal.OcrProduct;
import com.microblink.internal.ProductMapper;
import com.microblink.internal.ProductSummary;
import com.microblink.internal.ProductSummaryDigest;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation to perform product lookup. See {@link ProductLookup}
 */
public class ProductLookupImpl implements ProductLookup {

    /**
     * Turns each ocr product into a product locally. No remote lookup happens here.
     */
    @NonNull
    private final ProductMapper mapper;

    public ProductLookupImpl(@NonNull final ScanOptions options) {
        this.mapper = new ProductMapper(options);
        Timberland.d("product lookup summaries without intel key");
    }

    /**
     * Maps the scanned products to product summaries locally.
     *
     * @param products       scanned products details from Recognizer
     * @param bannerId       contextual bannerId for the scanned products
     * @param name           name of current site for which scanned products belong to
     * @param address        address of current store site for which scanned products belong to
     * @param findItemDetail whether to find item details based only on the names.
     * @param currentSite    site where receipt was captured
     * @return digest of the product summaries, empty if mapping failed
     */
    @NonNull
    @Override
    public Task<ProductSummaryDigest> products(@NonNull final List<OcrProduct> products,
                                               int bannerId,
                                               @Nullable String name,
                                               @Nullable String address,
                                               boolean findItemDetail,
                                               boolean currentSite) {
        // Tasks.call without an executor runs the callable on the main thread. Banner id, name,
        // address and both flags are not used by this implementation.
        return Tasks
                .call(() -> {
                    // An exception on any product discards the whole batch. The task still
                    // succeeds, but its digest is empty rather than partial.
                    try {
                        final List<ProductSummary> summaries = new ArrayList<>();
                        for (OcrProduct product : products) {
                            summaries.add(new ProductSummary()
                                    .product(mapper.transform(product))
                                    .ocrProduct(product));
                        }
                        return new ProductSummaryDigest(summaries);
                    } catch (Exception exception) {
                        Timberland.e(exception);
                    }
                    return new ProductSummaryDigest(CollectionUtils
                            .newArrayList());
                });
    }
}
