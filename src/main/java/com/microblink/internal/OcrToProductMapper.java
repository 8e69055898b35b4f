/*
 * Maps a list of OCR products to core Products one at a time, through a ProductMapper built from
 * the scan options and optional sub-products.
 */
package com.microblink.internal;

import androidx.annotation.NonNull;

import com.microblink.ScanOptions;
import com.microblink.core.Product;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.Mapper;

import androidx.annotation.Nullable;

import java.util.List;

public final class OcrToProductMapper
        implements Mapper<List<Product>, List<OcrProduct>> {

    private final ProductMapper mapper;

    public OcrToProductMapper(@NonNull ScanOptions options) {
        this(options, null);
    }

    public OcrToProductMapper(@NonNull ScanOptions options,
                              @Nullable List<Product> subProducts) {
        mapper = new ProductMapper(options, subProducts, this);
    }

    @NonNull
    @Override
    public List<Product> transform(@NonNull List<OcrProduct> ocrProducts) {
        final List<Product> list = CollectionUtils.newArrayList(new Product[0]);

        // Null or empty input returns an empty list, never null.
        if (!CollectionUtils.isNullOrEmpty(ocrProducts)) {
            for (OcrProduct product : ocrProducts) {
                // Null entries are skipped, so the output can be shorter than the input; the order
                // is otherwise kept.
                if (product != null) {
                    final Product p = mapper.transform(product);
                    list.add(p);
                }
            }
        }


        return list;
    }
}
