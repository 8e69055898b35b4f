/*
 * Converts receipt product records into Product objects, recursing into sub-products so that each
 * nested record becomes a nested Product. Scanned fields are wrapped in typed values with a fixed
 * confidence of 100. A missing quantity becomes 1, and a missing or invalid unit price becomes 0,
 * with PricingUtils deciding what is valid. Null or empty input gives null rather than an empty
 * list, and a product without sub-products gets null subProducts in the same way.
 */
package com.microblink.core.internal;

import androidx.annotation.NonNull;

import com.microblink.core.FloatType;
import com.microblink.core.Product;
import com.microblink.core.StringType;
import com.microblink.core.internal.services.ReceiptProduct;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Products mapper from {@link ReceiptProduct}
 * to {@link Product}
 */
public final class ReceiptInfoProductsMapper implements Mapper<List<Product>, List<ReceiptProduct>> {

    /**
     * Callers must handle a null result for empty input, unlike the other mappers here, which
     * return an empty list.
     */
    @Nullable
    @Override
    public List<Product> transform(@NonNull final List<ReceiptProduct> products) {
        List<Product> resultProducts = null;

        if (!CollectionUtils.isNullOrEmpty(products)) {
            resultProducts = new ArrayList<>();

            for (final ReceiptProduct receiptProduct : products) {
                // Each string field takes its value straight from the record and gets a fixed
                // confidence of 100.0.
                final StringType productNumber = TypeValueUtils.valueOf(
                        receiptProduct.productNumber(), 100.0f);

                final StringType description = TypeValueUtils.valueOf(
                        receiptProduct.shortDescription(), 100.0f);

                final float quantity;
                // A null quantity becomes 1.0, so a line with no quantity reads as one unit.
                if (receiptProduct.quantity() != null) {
                    quantity = receiptProduct.quantity().floatValue();
                } else {
                    quantity = 1.0f;
                }
                final FloatType productQuantity = TypeValueUtils.valueOf(quantity, 100.0f);

                final Float unitPrice = receiptProduct.unitPrice();
                final FloatType productUnitPrice;
                // The unit price is kept only when it is present and more than 0.001 away from the
                // invalid-price marker -31000; for example, -31000 becomes 0 while 2.49 is kept.
                if (unitPrice != null && PricingUtils.valid(unitPrice.floatValue())) {
                    productUnitPrice = TypeValueUtils.valueOf(unitPrice.floatValue(), 100.0f);
                } else {
                    productUnitPrice = TypeValueUtils.valueOf(0f, 100.0f);
                }

                final StringType unitOfMeasure = TypeValueUtils.valueOf(
                        receiptProduct.unitOfMeasure(), 100.0f);

                final List<ReceiptProduct> subProducts = receiptProduct.subProducts();
                final List<Product> productsList;
                if (!CollectionUtils.isNullOrEmpty(subProducts)) {
                    // Sub-products go through the same rules recursively, to any depth of nesting.
                    productsList = transform(subProducts);
                } else {
                    productsList = null;
                }

                // purchasedPrice is wrapped with FloatType's one-argument constructor rather than
                // TypeValueUtils, and regularPrice is passed on without wrapping.
                final Product product = Product.newBuilder()
                        .productNumber(productNumber)
                        .description(description)
                        .quantity(productQuantity)
                        .unitPrice(productUnitPrice)
                        .unitOfMeasure(unitOfMeasure)
                        .totalPrice(new FloatType(receiptProduct.purchasedPrice()))
                        .fullPrice(receiptProduct.regularPrice())
                        .productName(receiptProduct.productName())
                        .brand(receiptProduct.brand())
                        .category(receiptProduct.category())
                        .size(receiptProduct.size())
                        .rewardsGroup(receiptProduct.getFetchRewardsGroup())
                        .competitorRewardsGroup(receiptProduct.fetchCompetitorRewardsGroup())
                        .upc(receiptProduct.upc())
                        .imageUrl(receiptProduct.imageUrl())
                        .subProducts(productsList)
                        .sensitive(receiptProduct.sensitive())
                        .extendedFields(receiptProduct.extendedFields())
                        .fuelType(receiptProduct.fuelType())
                        .build();

                resultProducts.add(product);
            }
        }

        // Null when the input was null or empty; otherwise one Product for each record, in input
        // order.
        return resultProducts;
    }
}
