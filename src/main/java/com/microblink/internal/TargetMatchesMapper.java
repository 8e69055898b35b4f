/*
 * Turns an OCR result into the list of its products that match any of the configured search
 * targets. Each raw product is converted with ProductMapper using the same scan options, then
 * tested against the targets read from those options when this mapper is built. Non-matching and
 * null entries are dropped, and the result is an empty list, never null, when there are no
 * products or no targets.
 */
package com.microblink.internal;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

import com.microblink.OcrResult;
import com.microblink.ScanOptions;
import com.microblink.core.Product;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.Mapper;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.TypeValueUtils;

import java.util.ArrayList;
import java.util.List;

public final class TargetMatchesMapper implements Mapper<List<Product>, OcrResult> {

    @NonNull
    private final ScanOptions scanOptions;

    private List<Product> searchTargets;

    public TargetMatchesMapper(@NonNull ScanOptions scanOptions) {
        this.scanOptions = scanOptions;
        this.searchTargets = scanOptions.searchTargets();
    }

    /**
     * A target matches when each of its fields either is unset or equals the product's: number and
     * description are compared ignoring case, quantity is compared exactly, and a target quantity
     * of 0 or less counts as unset. For example, a target with number "123", no description and
     * quantity 0 matches every product numbered "123" whatever its description or quantity; the
     * first matching target ends the search.
     */
    private boolean matchesSearchTarget(@NonNull Product product, List<Product> searchTargets) {
        if (searchTargets == null || CollectionUtils.isNullOrEmpty(searchTargets)) {
            return false;
        }
        for (Product p : searchTargets) {
            // compare number
            String number = TypeValueUtils.value(p.productNumber());
            if (StringUtils.isNullOrEmpty(number) || number.equalsIgnoreCase(TypeValueUtils.value(product.productNumber()))) {
                // compare description
                String description = TypeValueUtils.value(p.description());
                if (StringUtils.isNullOrEmpty(description) || description.equalsIgnoreCase(TypeValueUtils.value(product.description()))) {
                    // compare quantity
                    float quantity = TypeValueUtils.value(p.quantity());
                    if (!(quantity > 0) || quantity == TypeValueUtils.value(product.quantity())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Nullable
    @Override
    public List<Product> transform(@NonNull OcrResult value) {
        // map products from current item
        List<Product> products = new ArrayList<>();
        if (value.products != null && value.products.length > 0) {
            ProductMapper productsMapper = new ProductMapper(scanOptions);
            for (OcrProduct p : value.products) {
                if (p == null) {
                    continue;
                }
                Product selectedProduct = productsMapper.transform(p);
                if (matchesSearchTarget(selectedProduct, searchTargets)) {
                    products.add(selectedProduct);
                }
            }
        }
        return products;
    }
}
