/*
 * Mutable set of public fields that parsing code fills in and ProductMapper2 reads to build a
 * Product. Up to three candidate values are kept for description, sku and price, each with its own
 * confidence and count, while equality depends only on line and sku.
 */
package com.microblink.linking.order;

import java.util.ArrayList;
import java.util.Objects;

import androidx.annotation.Nullable;

/**
 * A helper class holding parsed product data that is used internally to create
 * {@link com.microblink.core.Product} objects.
 */
@Deprecated
public class ProductDraft {

    /**
     * Nested drafts of the same type; when the list is non-empty, ProductMapper2 hands it to its
     * subProductMapper, so the nesting is mapped recursively into Product sub-products.
     */
    @Nullable
    public ArrayList<ProductDraft> subProducts;

    /**
     * When both sensitive and the mapper's includeSensitive are true, the mapper keeps only line
     * and the sensitive flag; voided is copied to the product unchanged.
     */
    public boolean ignored, notEligible, voided;
    public boolean sensitive;

    /**
     * line takes part in equals and hashCode and is copied straight to Product.line.
     */
    public int descriptionCount, descriptionCount2, descriptionCount3, line, count, count2, count3;

    /**
     * totalPrice and fullPrice start at -31000 instead of 0; ProductMapper2 passes each through
     * PricingUtils.valid and substitutes 0f when that check fails. Of the three price slots, only
     * price with priceConfidence reaches the product's unit price.
     */
    public float priceAfterCoupons, priceAfterCouponsConfidence, descriptionConfidence,
            descriptionConfidence2, descriptionConfidence3, skuConfidence, skuConfidence2,
            priceConfidence, skuConfidence3, price, price2, price3, quantity,
            quantityConfidence, totalPrice = -31000, fullPrice = -31000, fullPriceConfidence,
            uomConfidence, uomAmount, uomAmountConfidence, uomPrice, uomPriceConfidence,
            totalPriceConfidence, descriptionPrefixConfidence, descriptionPostfixConfidence,
            skuPrefixConfidence, skuPostfixConfidence;

    /**
     * Starts at -1 and is passed unchanged to Product.probability.
     */
    public double probability = -1;

    /**
     * The mapper prefers fuzzyRpn over sku and fuzzyRsd over description when they are non-empty;
     * the prefix and postfix strings become typed values only when non-empty.
     */
    @Nullable
    public String description, description2, description3, sku, sku2, sku3,
            partialPrice, uom, brand, productName, imageUrl, category, upc, size,
            rewardsGroup, competitorRewardsGroup, shippingStatus, fuzzyRsd, fuzzyRpn, fuelType,
            descriptionPrefix, descriptionPostfix, skuPrefix, skuPostfix;

    /**
     * Equal when line and sku match, so two drafts on the same line with the same sku compare
     * equal even if their prices or descriptions differ; changing line or sku while a draft sits
     * in a hash set or map breaks lookups.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProductDraft that = (ProductDraft) o;
        return line == that.line &&
                Objects.equals(sku, that.sku);
    }

    @Override
    public int hashCode() {
        return Objects.hash(line, sku);
    }

    @Override
    public String toString() {
        return "OcrProduct{" +
                "priceAfterCoupons=" + priceAfterCoupons +
                ", priceAfterConfidence=" + priceAfterCouponsConfidence +
                ", description='" + description + '\'' +
                ", descriptionCount=" + descriptionCount +
                ", descriptionConfidence=" + descriptionConfidence +
                ", description2='" + description2 + '\'' +
                ", descriptionCount2=" + descriptionCount2 +
                ", descriptionConfidence2=" + descriptionConfidence2 +
                ", description3='" + description3 + '\'' +
                ", descriptionCount3=" + descriptionCount3 +
                ", descriptionConfidence3=" + descriptionConfidence3 +
                ", line=" + line +
                ", sku='" + sku + '\'' +
                ", count=" + count +
                ", skuConfidence=" + skuConfidence +
                ", sku2='" + sku2 + '\'' +
                ", count2=" + count2 +
                ", skuConfidence2=" + skuConfidence2 +
                ", priceConfidence=" + priceConfidence +
                ", sku3='" + sku3 + '\'' +
                ", count3=" + count3 +
                ", skuConfidence3=" + skuConfidence3 +
                ", price=" + price +
                ", price2=" + price2 +
                ", price3=" + price3 +
                ", partialPrice='" + partialPrice + '\'' +
                ", quantity=" + quantity +
                ", quantityConfidence=" + quantityConfidence +
                ", totalPrice=" + totalPrice +
                ", fullPrice=" + fullPrice +
                ", fullPriceConfidence=" + fullPriceConfidence +
                ", uom='" + uom + '\'' +
                ", uomConfidence=" + uomConfidence +
                ", uomAmount=" + uomAmount +
                ", uomAmountConfidence=" + uomAmountConfidence +
                ", uomPrice=" + uomPrice +
                ", uomPriceConfidence=" + uomPriceConfidence +
                ", ignored=" + ignored +
                ", notEligible=" + notEligible +
                ", totalPriceConfidence=" + totalPriceConfidence +
                ", brand='" + brand + '\'' +
                ", name='" + productName + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", category='" + category + '\'' +
                ", upc='" + upc + '\'' +
                ", size='" + size + '\'' +
                ", rewardsGroup='" + rewardsGroup + '\'' +
                ", competitorRewardsGroup='" + competitorRewardsGroup + '\'' +
                ", shippingStatus='" + shippingStatus + '\'' +
                ", fuzzyRsd='" + fuzzyRsd + '\'' +
                ", fuzzyRpn='" + fuzzyRpn + '\'' +
                ", voided=" + voided +
                ", probability=" + probability +
                ", sensitive=" + sensitive +
                ", fuelType='" + fuelType + '\'' +
                ", subProducts=" + subProducts +
                '}';
    }
}
