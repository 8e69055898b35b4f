/*
 * Converts one ProductDraft into a Product. It cleans the two summary prices, wraps the optional
 * strings with their confidences and maps any sub-products through the injected list mapper. It
 * then builds either a minimal sensitive product or a fully populated one. ProductTransformer
 * passes itself as that list mapper, so nested drafts recurse through both classes.
 */
package com.microblink.linking.order;

import androidx.annotation.NonNull;

import com.microblink.core.FloatType;
import com.microblink.core.Product;
import com.microblink.core.StringType;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.Mapper;
import com.microblink.core.internal.PricingUtils;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.TypeValueUtils;

import java.util.List;
import java.util.Objects;

import androidx.annotation.Nullable;

@Deprecated
public class ProductMapper2 implements Mapper<Product, ProductDraft> {

    public final boolean includeSensitive;

    @NonNull
    public final Mapper<List<Product>, List<ProductDraft>> subProductMapper;

    /**
     * The same list reference is attached to every product this mapper builds, and it may be null.
     */
    @Nullable
    public final List<Product> possibleProducts;

    public ProductMapper2(
            boolean includeSensitive,
            @Nullable final List<Product> possibleProducts,
            @NonNull final Mapper<List<Product>, List<ProductDraft>> subProductMapper) {
        this.includeSensitive = includeSensitive;
        this.possibleProducts = possibleProducts;
        // Throws NullPointerException at construction when no sub-product mapper is given, rather
        // than later during transform.
        this.subProductMapper = Objects.requireNonNull(subProductMapper);
    }

    @NonNull
    @Override
    public Product transform(@NonNull final ProductDraft product) {
        // A price that PricingUtils.valid rejects becomes 0f, and one it accepts, say 4.99, is
        // kept; totalPrice is later wrapped without a confidence.
        final float fullPrice = PricingUtils.valid(product.fullPrice) ? product.fullPrice : 0f;
        final float totalPrice = PricingUtils.valid(product.totalPrice) ? product.totalPrice : 0f;

        // Sensitive handling needs both the mapper flag and the draft flag, so with
        // includeSensitive false every draft takes the full path below.
        final boolean sensitive = includeSensitive && product.sensitive;

        final int line = product.line;
        // Computed before the sensitive check, so sub-products are mapped even when the sensitive
        // branch then discards them.
        final List<Product> subProducts = CollectionUtils.isNullOrEmpty(product.subProducts) ? null :
                subProductMapper.transform(product.subProducts);
        // A null or empty prefix or postfix string yields null rather than an empty typed value.
        final StringType descriptionPrefix = StringUtils.isNullOrEmpty(product.descriptionPrefix) ? null : TypeValueUtils.valueOf(product.descriptionPrefix, product.descriptionPrefixConfidence);
        final StringType descriptionPostfix = StringUtils.isNullOrEmpty(product.descriptionPostfix) ? null : TypeValueUtils.valueOf(product.descriptionPostfix, product.descriptionPostfixConfidence);
        final StringType skuPrefix = StringUtils.isNullOrEmpty(product.skuPrefix) ? null : TypeValueUtils.valueOf(product.skuPrefix, product.skuPrefixConfidence);
        final StringType skuPostfix = StringUtils.isNullOrEmpty(product.skuPostfix) ? null : TypeValueUtils.valueOf(product.skuPostfix, product.skuPostfixConfidence);

        final Product.Builder productBuilder = Product.newBuilder()
                .line(line);
        // A sensitive product carries only line and sensitive=true; descriptions, prices and every
        // other field are left unset.
        if (sensitive) {
            return productBuilder
                    .sensitive(true)
                    .build();
        } else {
            // fuzzyRpn and fuzzyRsd win when non-empty and are wrapped without a confidence: sku
            // "123" at 0.8 with fuzzyRpn "456" yields product number "456". The sensitive setter
            // here copies the draft's own flag, so with includeSensitive false a sensitive draft
            // comes out flagged true but keeps all its data.
            return productBuilder
                    .productNumber(StringUtils.isNullOrEmpty(product.fuzzyRpn) ? new StringType(product.sku, product.skuConfidence) :
                            new StringType(product.fuzzyRpn))
                    .description(StringUtils.isNullOrEmpty(product.fuzzyRsd) ? new StringType(product.description, product.descriptionConfidence) :
                            new StringType(product.fuzzyRsd))
                    .quantity(new FloatType(product.quantity, product.quantityConfidence))
                    .unitPrice(new FloatType(product.price, product.priceConfidence))
                    .unitOfMeasure(new StringType(product.uom, product.uomConfidence))
                    .totalPrice(new FloatType(totalPrice))
                    .fullPrice(fullPrice)
                    .productName(product.productName)
                    .brand(product.brand)
                    .category(product.category)
                    .size(product.size)
                    .rewardsGroup(product.rewardsGroup)
                    .competitorRewardsGroup(product.competitorRewardsGroup)
                    .upc(product.upc)
                    .imageUrl(product.imageUrl)
                    .priceAfterCoupons(new FloatType(product.priceAfterCoupons, product.priceAfterCouponsConfidence))
                    .shippingStatus(product.shippingStatus)
                    .voided(product.voided)
                    .probability(product.probability)
                    .possibleProducts(possibleProducts)
                    .subProducts(subProducts)
                    .sensitive(product.sensitive)
                    .fuelType(product.fuelType)
                    .descriptionPrefix(descriptionPrefix)
                    .descriptionPostfix(descriptionPostfix)
                    .skuPrefix(skuPrefix)
                    .skuPostfix(skuPostfix)
                    .build();
        }
    }
}
