/*
 * Converts a list of mail-parsed products into core Products. Sub-products are handled recursively
 * through a ProductTransformer that calls back into this transformer. When keepSubProducts is
 * false, each parent's sub-products are moved up into the top-level list right after their parent,
 * and only those with a valid total price are kept.
 */
package com.microblink.digital.mail;

import androidx.annotation.NonNull;


import com.microblink.core.Product;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.Mapper;
import com.microblink.core.internal.PricingUtils;

import java.util.List;

public final class ProductListTransformer implements Mapper<List<Product>, List<MailProduct>> {

    @NonNull
    public final Mapper<Product, MailProduct> productMapper;

    public final boolean keepSubProducts;

    public ProductListTransformer(@androidx.annotation.Nullable List<Product> possibleProducts, boolean sensitiveEnabled, boolean keepSubProducts) {
        this.keepSubProducts = keepSubProducts;
        // Passing this makes the recursion mutual: ProductTransformer maps each item's
        // sub-products by calling transform here again, so nested levels are flattened from the
        // bottom up.
        this.productMapper = new ProductTransformer(possibleProducts, sensitiveEnabled, this);
    }

    @NonNull
    @Override
    public List<Product> transform(@NonNull List<MailProduct> from) {
        final List<Product> to = CollectionUtils.newArrayList();
        if (!CollectionUtils.isNullOrEmpty(from)) {
            for (MailProduct efxProduct : from) {
                // Null inputs and products the mapper returns as null are skipped.
                if (efxProduct == null) continue;
                final Product mbdProduct = productMapper.transform(efxProduct);
                if (mbdProduct == null) continue;
                to.add(mbdProduct);
                final List<Product> subProducts = mbdProduct.subProducts();
                // A parent with sub-products A (valid total price) and B (invalid) gives [parent,
                // A], and the parent's own sub-product list ends up empty.
                if (!keepSubProducts && !CollectionUtils.isNullOrEmpty(subProducts)) {
                    // Each sub-product from the list of sub-products will now be
                    // a root product
                    for (Product subProduct : subProducts) {
                        if (PricingUtils.valid(subProduct.totalPrice())) {
                            to.add(subProduct);
                        }
                    }
                    // Clearing stops the moved sub-products from appearing both at the top level
                    // and under the parent; it changes the list held by the Product itself.
                    subProducts.clear();
                }
            }
        }
        return to;
    }
}
