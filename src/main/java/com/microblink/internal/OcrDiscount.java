/*
 * Plain holder for one recognized discount line: its description, SKU and price with their
 * confidences, optional prefix and postfix texts, the discount type, and the line number of the
 * product it relates to.
 */
package com.microblink.internal;

import androidx.annotation.Nullable;

public final class OcrDiscount {
    public String description;
    public float descriptionConfidence;
    public int line;
    public float price;
    public String discountType;
    public String sku;
    /**
     * The prefix and postfix texts may be null, unlike the other strings, which are not marked.
     */
    @Nullable public String descriptionPrefix;
    public float descriptionPrefixConfidence;
    @Nullable public String descriptionPostfix;
    public float descriptionPostfixConfidence;
    @Nullable public String skuPrefix;
    public float skuPrefixConfidence;
    @Nullable public String skuPostfix;
    public float skuPostfixConfidence;
    public float skuConfidence;
    public float priceConfidence;
    public int relatedProductLineNumber;

    /**
     * The prefix and postfix fields and descriptionPrefix confidences are left out of this text.
     */
    @Override
    public String toString() {
        return "OcrDiscount{" +
                "description='" + description + '\'' +
                ", descriptionConfidence=" + descriptionConfidence +
                ", line=" + line +
                ", price=" + price +
                ", discountType='" + discountType + '\'' +
                ", sku='" + sku + '\'' +
                ", skuConfidence=" + skuConfidence +
                ", priceConfidence=" + priceConfidence +
                ", relatedProductLineNumber=" + relatedProductLineNumber +
                '}';
    }
}
