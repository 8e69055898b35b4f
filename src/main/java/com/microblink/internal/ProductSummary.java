package com.microblink.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.microblink.core.Product;
import com.microblink.core.internal.services.ProductIntelResult;

/**
 * One product read from a receipt: the OCR line, the product built from it and, when the product
 * intelligence service was asked, its answer.
 */
public final class ProductSummary {

    @Nullable private OcrProduct ocrProduct;
    @Nullable private Product product;
    @Nullable private ProductIntelResult result;

    @NonNull
    public ProductSummary ocrProduct(@Nullable OcrProduct ocrProduct) {
        this.ocrProduct = ocrProduct;
        return this;
    }

    @NonNull
    public ProductSummary product(@Nullable Product product) {
        this.product = product;
        return this;
    }

    @NonNull
    public ProductSummary result(@Nullable ProductIntelResult result) {
        this.result = result;
        return this;
    }

    @Nullable
    public OcrProduct ocrProduct() {
        return ocrProduct;
    }

    @Nullable
    public Product product() {
        return product;
    }

    @Nullable
    public ProductIntelResult result() {
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        return "ProductSummary{ocrProduct=" + ocrProduct + ", product=" + product + ", result=" + result + '}';
    }
}
