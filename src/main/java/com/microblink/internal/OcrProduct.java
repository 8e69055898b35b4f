/*
 * Mutable holder for one receipt product read by OCR. It holds candidate descriptions, SKUs and
 * prices with their confidences, quantity, unit of measure and flags, plus catalogue fields filled
 * in after a product-intel lookup, and it nests through subProducts. equals and hashCode key on
 * line and sku only, while matches requires equal line and price plus an equal description or sku.
 * The result mapper reads these fields and writes sensitive, fuzzyRsd and fuzzyRpn back onto the
 * instance.
 */
package com.microblink.internal;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Objects;

public final class OcrProduct {
    public float priceAfterCoupons;
    public float priceAfterConfidence;

    @Nullable
    public String description;
    public int descriptionCount;
    public float descriptionConfidence;
    @Nullable
    public String description2;
    public int descriptionCount2;
    public float descriptionConfidence2;
    @Nullable
    public String description3;
    public int descriptionCount3;
    public float descriptionConfidence3;

    /**
     * Receipt line the product was read on; together with sku it forms the identity used by equals
     * and hashCode.
     */
    public int line;

    /**
     * Primary SKU; sku2 and sku3 repeat the same layout, but the result mapper reads only this one
     * and skuConfidence.
     */
    @Nullable
    public String sku;
    public int count;
    public float skuConfidence;
    @Nullable
    public String sku2;
    public int count2;
    public float skuConfidence2;
    public float priceConfidence;
    @Nullable
    public String sku3;
    public int count3;
    public float skuConfidence3;

    public float price;
    public float price2;
    public float price3;
    @Nullable
    public String partialPrice;
    public float quantity;
    public float quantityConfidence;
    /**
     * totalPrice and fullPrice start at -31000f rather than zero; the result mapper passes each
     * through PricingUtils.valid and substitutes -1 when the check fails.
     */
    public float totalPrice = -31000f;
    public float fullPrice = -31000f;
    public float fullPriceConfidence;
    @Nullable
    public String uom;
    public float uomConfidence;
    public float uomAmount;
    public float uomAmountConfidence;
    public float uomPrice;
    public float uomPriceConfidence;
    public boolean ignored;
    public boolean notEligible;
    public float totalPriceConfidence;

    @Nullable
    public String descriptionPrefix;
    public float descriptionPrefixConfidence;
    @Nullable
    public String descriptionPostfix;
    public float descriptionPostfixConfidence;
    @Nullable
    public String skuPrefix;
    public float skuPrefixConfidence;
    @Nullable
    public String skuPostfix;
    public float skuPostfixConfidence;

    @Nullable
    public ArrayList<OcrAdditionalLine> infoLines;

    /**
     * Written by the result mapper from the lookup result, so any earlier value, a non-null one
     * included, can be replaced by null.
     */
    @Nullable
    public String fuzzyRsd;
    @Nullable
    public String fuzzyRpn;
    public boolean voided;
    public double probability = -1.0;
    public boolean sensitive;
    /**
     * Nested OCR products; the result mapper picks entries by each sub-result's productIndex, so
     * their order matters.
     */
    @Nullable
    public ArrayList<OcrProduct> subProducts;

    /**
     * The result mapper reads only shippingStatus and fuelType here, taking brand, name and the
     * other catalogue values from the intel lookup instead.
     */
    @Nullable
    public String brand, category, shippingStatus, upc,imageUrl, name, size, rewardsGroup, competitorRewardsGroup, fuelType;

    /**
     * Only line and sku count, so two reads of one line with the same SKU are equal even if their
     * prices or descriptions differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        //noinspection SimplifiableIfStatement
        if (o == null || getClass() != o.getClass()) return false;

        OcrProduct products = (OcrProduct) o;

        if (line != products.line) return false;
        return Objects.equals(sku, products.sku);
    }

    @Override
    public int hashCode() {
        // Changing line or sku on an instance already held in a hash-based collection would leave
        // it in the wrong bucket.
        return Objects.hash(line, sku);
    }

    public boolean matches(@Nullable Object o) {
        if (this == o) return true;
        //noinspection SimplifiableIfStatement
        if (o == null || getClass() != o.getClass()) return false;

        OcrProduct products = (OcrProduct) o;

        if (line != products.line) return false;
        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
        if (Float.compare(products.price, price) != 0) return false;
        // Two null descriptions count as equal, so such products on the same line at the same
        // price match whatever their SKUs.
        return Objects.equals(description, products.description) || Objects.equals(sku, products.sku);
    }

    @Override
    public String toString() {
        return "OcrProduct{" +
                "priceAfterCoupons=" + priceAfterCoupons +
                ", priceAfterConfidence=" + priceAfterConfidence +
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
                ", infoLines=" + infoLines +
                ", brand='" + brand + '\'' +
                ", name='" + name + '\'' +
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
