package com.microblink;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.microblink.internal.OcrProduct;
import com.microblink.internal.ProductSummaryDigest;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * Interface for products lookup functionality
 */

public interface ProductLookup {
    /**
     * Looks up products for scans captured by the Recognizer
     *
     * @param products       scanned products details from Recognizer
     * @param bannerId       contextual bannerId for the scanned products
     * @param name           name of current site for which scanned products belong to
     * @param address        address of current store site for which scanned products belong to
     * @param findItemDetail whether to find item details based only on the names.
     * @param currentSite    site where receipt was captured
     * @return digest of the product summaries
     */
    @NonNull
    Task<ProductSummaryDigest> products(@NonNull final List<OcrProduct> products,
                                            final int bannerId,
                                            @Nullable final String name,
                                            @Nullable final String address,
                                            boolean findItemDetail,
                                            boolean currentSite);
}
