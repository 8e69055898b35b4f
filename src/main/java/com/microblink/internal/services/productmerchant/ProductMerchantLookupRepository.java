package com.microblink.internal.services.productmerchant;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.microblink.core.Timberland;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.services.ServiceGenerator;
import com.microblink.internal.OcrProduct;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Asks the product service which merchants sell the products read from a receipt.
 */
public final class ProductMerchantLookupRepository {

    @Nullable
    public ProductMerchantLookupResponse executeProductMerchantLookup(@NonNull List<OcrProduct> products) {
        final List<String> descriptions = new ArrayList<>();
        for (OcrProduct product : products) {
            if (product != null && !StringUtils.isNullOrEmpty(product.description)) {
                descriptions.add(product.description);
            }
        }
        if (descriptions.isEmpty()) {
            return null;
        }
        try {
            final Response<ProductMerchantLookupResponse> response = ServiceGenerator.getInstance()
                    .createService(ProductMerchantRemoteService.class)
                    .lookup(descriptions)
                    .execute();
            return response.isSuccessful() ? response.body() : null;
        } catch (Exception e) {
            Timberland.e(e);
            return null;
        }
    }
}
