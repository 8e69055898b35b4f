/*
 * Maps one mail-parsed product to a core Product, pairing each extracted value with its confidence
 * score. Sub-products are mapped first through the list mapper supplied, which is how
 * ProductListTransformer recurses back here. When sensitivity handling is on and the item is
 * marked sensitive, the result carries only the sensitive flag and the line number. Otherwise all
 * details are copied, with an invalid full or total price replaced by 0.
 */
package com.microblink.digital.mail;

import androidx.annotation.NonNull;


import com.microblink.core.FloatType;
import com.microblink.core.Product;
import com.microblink.core.StringType;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.Mapper;
import com.microblink.core.internal.PricingUtils;
import com.microblink.core.internal.StringUtils;

import java.util.List;
import java.util.Objects;

public final class ProductTransformer implements Mapper<Product, MailProduct> {

    /**
     * Maps nested sub-products; ProductListTransformer passes itself here.
     */
    @NonNull
    public final Mapper<List<Product>, List<MailProduct>> subProductsMapper;

    /**
     * Attached unchanged to every non-sensitive product this transformer builds.
     */
    @androidx.annotation.Nullable
    public final List<Product> possibleProducts;

    public final boolean sensitiveEnabled;

    public ProductTransformer(@androidx.annotation.Nullable List<Product> possibleProducts, boolean sensitiveEnabled, @NonNull Mapper<List<Product>, List<MailProduct>> subProductsMapper) {
        this.possibleProducts = possibleProducts;
        this.sensitiveEnabled = sensitiveEnabled;
        Objects.requireNonNull(subProductsMapper);
        this.subProductsMapper = subProductsMapper;
    }

    @androidx.annotation.Nullable
    @Override
    public Product transform(@NonNull MailProduct from) {
        final List<MailProduct> subProducts = from.getSubProducts();
        final List<Product> mappedSubProducts;
        if (!CollectionUtils.isNullOrEmpty(subProducts)) {
            // Sub-products are mapped even for a sensitive item, but they are attached only in the
            // non-sensitive branch.
            mappedSubProducts = subProductsMapper.transform(subProducts);
        } else {
            mappedSubProducts = null;
        }
        final float fullPrice;
        // PricingUtils.valid decides; an invalid price becomes 0 rather than being passed through.
        if (PricingUtils.valid(from.getFullPrice())) {
            fullPrice = from.getFullPrice();
        } else {
            fullPrice = 0f;
        }
        final float totalPrice;
        if (PricingUtils.valid(from.getTotalPrice())) {
            totalPrice = from.getTotalPrice();
        } else {
            totalPrice = 0f;
        }
        final boolean fromSensitive = from.isSensitive();
        // Both must be true; with sensitiveEnabled false, a sensitive item is still fully mapped.
        final boolean sensitive = sensitiveEnabled && fromSensitive;
        final int line = from.getLine();
        final Product.Builder builder = Product.newBuilder()
                .sensitive(sensitive)
                .line(line);
        if (!sensitive) {
            final StringType productNumber;
            if (!StringUtils.isNullOrEmpty(from.getFuzzyRpn())) {
                // A fuzzy-matched value takes precedence with a fixed confidence of 100; otherwise
                // the SKU is used with its own confidence. The description below follows the same
                // rule.
                productNumber = new StringType(from.getFuzzyRpn(), 100f);
            } else {
                productNumber = new StringType(from.getSku(), from.getSkuConfidence());
            }

            final StringType description;
            if (!StringUtils.isNullOrEmpty(from.getFuzzyRsd())) {
                description = new StringType(from.getFuzzyRsd(), 100f);
            } else {
                description = new StringType(from.getDescription(), from.getDescriptionConfidence());
            }

            final FloatType quantity = new FloatType(from.getQuantity(), from.getQuantityConfidence());
            final FloatType price = new FloatType(from.getPrice(), from.getPriceConfidence());
            final StringType unitOfMeasure = new StringType(from.getUom(), from.getUomConfidence());

            // The total price gets no confidence score. The last call sets sensitive again, to the
            // item's own flag: here sensitive is false, so the flag can be true only when
            // sensitiveEnabled is false.
            builder.productNumber(productNumber)
                    .description(description)
                    .quantity(quantity)
                    .unitPrice(price)
                    .unitOfMeasure(unitOfMeasure)
                    .totalPrice(new FloatType(totalPrice))
                    .fullPrice(fullPrice)
                    .line(line)
                    .productName(from.getName())
                    .brand(from.getBrand())
                    .category(from.getCategory())
                    .size(from.getSize())
                    .rewardsGroup(from.getRewardsGroup())
                    .competitorRewardsGroup(from.getCompetitorRewardsGroup())
                    .upc(from.getUpc())
                    .imageUrl(from.getImageUrl())
                    .priceAfterCoupons(new FloatType(from.getPriceAfterCoupons(), from.getPriceAfterConfidence()))
                    .shippingStatus(from.getShippingStatus())
                    .voided(from.isVoided())
                    .probability(from.getProbability())
                    .possibleProducts(possibleProducts)
                    .subProducts(mappedSubProducts)
                    .sensitive(fromSensitive);
        }
        // For a sensitive item the product holds only sensitive set to true and the line number.
        return builder.build();
    }
}
