/*
 * Converts a list of product-lookup records into Product objects, one for each input in the same
 * order. Each one is made by copying nineteen fields through Product's builder without changing
 * them.
 */
package com.microblink.core.internal;

import androidx.annotation.NonNull;

import com.microblink.core.Product;
import com.microblink.core.internal.services.ProductIntelProduct;

import java.util.List;

/**
 * Products mapper from {@link ProductIntelProduct}
 * to {@link Product}
 */
public final class ProductIntelProductMapper implements Mapper<List<Product>, List<ProductIntelProduct>> {

    /**
     * Never returns null: a null or empty input gives a new empty list, unlike
     * ReceiptInfoProductsMapper, which returns null in that case.
     */
    @NonNull
    @Override
    public List<Product> transform(@NonNull final List<ProductIntelProduct> products) {
        final List<Product> resultProducts = CollectionUtils.newArrayList();

        if (!CollectionUtils.isNullOrEmpty(products)) {
            for (final ProductIntelProduct ipiProduct : products) {
                // Values pass through as they are and no defaults are filled in here, so a null
                // from the source reaches the builder unchanged.
                final Product product = Product.newBuilder()
                        .productName(ipiProduct.productName())
                        .brand(ipiProduct.brand())
                        .category(ipiProduct.category())
                        .size(ipiProduct.size())
                        .rewardsGroup(ipiProduct.rewardsGroup())
                        .competitorRewardsGroup(ipiProduct.competitorRewardsGroup())
                        .upc(ipiProduct.upc())
                        .imageUrl(ipiProduct.imageUrl())
                        .probability(ipiProduct.probability())
                        .sensitive(ipiProduct.sensitive())
                        .blinkReceiptBrand(ipiProduct.blinkReceiptBrand())
                        .blinkReceiptCategory(ipiProduct.blinkReceiptCategory())
                        .extendedFields(ipiProduct.extendedFields())
                        .attributes(ipiProduct.attributes())
                        .sector(ipiProduct.sector())
                        .department(ipiProduct.department())
                        .majorCategory(ipiProduct.majorCategory())
                        .subCategory(ipiProduct.subCategory())
                        .itemType(ipiProduct.itemType())
                        .build();
                // The output keeps the input order because items are only ever appended.
                resultProducts.add(product);
            }
        }

        return resultProducts;
    }
}
