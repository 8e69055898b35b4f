package com.microblink.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.microblink.ScanOptions;
import com.microblink.core.Product;
import com.microblink.core.StringType;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.Mapper;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.TypeValueUtils;

import java.util.List;
import java.util.Objects;

/**
 * Turns one OCR product into a product, each recognized value paired with its confidence. Sub
 * products come from the list given at construction, else from mapping the OCR product's own sub
 * products (only when the scan options ask for sub products).
 */
public final class ProductMapper implements Mapper<Product, OcrProduct> {

    @NonNull
    private final ScanOptions options;
    @Nullable
    private final List<Product> subProducts;
    @Nullable
    private final OcrToProductMapper subProductMapper;

    public ProductMapper(@NonNull ScanOptions options) {
        this(options, null, null);
    }

    public ProductMapper(@NonNull ScanOptions options, @Nullable List<Product> subProducts,
                         @Nullable OcrToProductMapper subProductMapper) {
        this.options = Objects.requireNonNull(options);
        this.subProducts = subProducts;
        this.subProductMapper = subProductMapper;
    }

    @NonNull
    @Override
    public Product transform(@NonNull OcrProduct source) {
        List<Product> subs = subProducts;
        if (subs == null && options.returnSubProducts() && subProductMapper != null
                && !CollectionUtils.isNullOrEmpty(source.subProducts)) {
            subs = subProductMapper.transform(source.subProducts);
        }
        return Product.newBuilder()
                .productNumber(string(source.sku, source.skuConfidence))
                .description(string(source.description, source.descriptionConfidence))
                .quantity(TypeValueUtils.valueOf(source.quantity, source.quantityConfidence))
                .unitPrice(TypeValueUtils.valueOf(source.price, source.priceConfidence))
                .unitOfMeasure(string(source.uom, source.uomConfidence))
                .totalPrice(TypeValueUtils.valueOf(source.totalPrice, source.totalPriceConfidence))
                .fullPrice(source.fullPrice)
                .priceAfterCoupons(TypeValueUtils.valueOf(source.priceAfterCoupons, source.priceAfterConfidence))
                .line(source.line)
                .productName(source.name)
                .brand(source.brand)
                .category(source.category)
                .size(source.size)
                .rewardsGroup(source.rewardsGroup)
                .competitorRewardsGroup(source.competitorRewardsGroup)
                .upc(source.upc)
                .imageUrl(source.imageUrl)
                .shippingStatus(source.shippingStatus)
                .fuelType(source.fuelType)
                .additionalLines(new AdditionalLinesMapper().transform(source.infoLines))
                .voided(source.voided)
                .probability(source.probability)
                .sensitive(source.sensitive)
                .descriptionPrefix(string(source.descriptionPrefix, source.descriptionPrefixConfidence))
                .descriptionPostfix(string(source.descriptionPostfix, source.descriptionPostfixConfidence))
                .skuPrefix(string(source.skuPrefix, source.skuPrefixConfidence))
                .skuPostfix(string(source.skuPostfix, source.skuPostfixConfidence))
                .subProducts(subs)
                .build();
    }

    @Nullable
    private static StringType string(@Nullable String value, float confidence) {
        return StringUtils.isNullOrEmpty(value) ? null : TypeValueUtils.valueOf(value, confidence);
    }
}
