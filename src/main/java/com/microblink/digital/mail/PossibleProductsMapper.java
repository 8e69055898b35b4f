/*
 * Converts each service-layer possible product into a core Product, one to one. The output keeps
 * the input order and length. Only the descriptive, reward, probability, sensitivity and extended
 * fields are carried over; prices, quantities and line data are not set.
 */
package com.microblink.digital.mail;

import androidx.annotation.NonNull;

import com.microblink.core.Product;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.Mapper;
import com.microblink.core.internal.services.PossibleProduct;

import java.util.List;

/**
 * Maps a list of possible products from the services layer to a list of {@link Product}s.
 */
public final class PossibleProductsMapper implements Mapper<List<Product>, List<PossibleProduct>> {

    @NonNull
    @Override
    public List<Product> transform(@NonNull List<PossibleProduct> from) {
        final List<Product> to = CollectionUtils.newArrayList();
        // A null or empty input gives an empty list, never null.
        if (!CollectionUtils.isNullOrEmpty(from)) {
            for (PossibleProduct result : from) {
                // Each product is built fresh from the values shown; pricing, line and sub-product
                // fields are left unset here.
                to.add(
                        Product.newBuilder()
                                .productName(result.productName())
                                .brand(result.brand())
                                .category(result.category())
                                .size(result.size())
                                .rewardsGroup(result.rewardsGroup())
                                .competitorRewardsGroup(result.competitorRewardsGroup())
                                .upc(result.upc())
                                .imageUrl(result.imageUrl())
                                .probability(result.probability())
                                .sensitive(result.sensitive())
                                .extendedFields(result.extendedFields())
                                .build()
                );
            }
        }
        return to;
    }
}
