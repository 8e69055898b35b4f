/*
 * Maps a list of drafts to products in order, skipping null entries. It also serves as the
 * sub-product mapper of its own ProductMapper2, so nested drafts are converted by the same code
 * and settings.
 */
package com.microblink.linking.order;

import androidx.annotation.NonNull;

import com.microblink.core.Product;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.Mapper;

import java.util.List;

import androidx.annotation.Nullable;

@Deprecated
public final class ProductTransformer implements Mapper<List<Product>, List<ProductDraft>> {

    public final ProductMapper2 productMapper;

    public ProductTransformer(boolean includeSensitive) {
        this(includeSensitive, null);
    }

    public ProductTransformer(boolean includeSensitive, @Nullable List<Product> possibleProducts) {
        // Hands over this before the constructor finishes; the mapper only stores the reference
        // until transform uses it.
        this.productMapper = new ProductMapper2(includeSensitive, possibleProducts, this);
    }

    @NonNull
    @Override
    public List<Product> transform(@NonNull List<ProductDraft> OcrProducts) {
        // Null or empty input gives an empty list, and input [a, null, b] yields two products.
        List<Product> products = CollectionUtils.newArrayList();

        if (!CollectionUtils.isNullOrEmpty(OcrProducts)) {
            for (ProductDraft ocrProduct : OcrProducts) {
                if (ocrProduct != null) {
                    products.add(productMapper.transform(ocrProduct));
                }
            }
        }

        return products;
    }

}
