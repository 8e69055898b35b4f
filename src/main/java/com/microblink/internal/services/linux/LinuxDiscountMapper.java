/*
 * Converts a parsed Discount into an OcrDiscount, splitting each wrapped field into a plain value
 * and a separate confidence through TypeValueUtils.
 */
package com.microblink.internal.services.linux;

import androidx.annotation.NonNull;

import com.microblink.core.FloatType;
import com.microblink.core.StringType;
import com.microblink.core.internal.Mapper;
import com.microblink.core.internal.TypeValueUtils;
import com.microblink.internal.OcrDiscount;

public final class LinuxDiscountMapper implements Mapper<OcrDiscount, Discount> {
    @NonNull
    @Override
    public OcrDiscount transform(@NonNull Discount discount) {
        // Starts from a fresh OcrDiscount, so any field whose source is null keeps the object's
        // default value.
        OcrDiscount ocrDiscount = new OcrDiscount();
        StringType description = discount.description();
        if (description != null) {
            ocrDiscount.description = TypeValueUtils.value(description);
            ocrDiscount.descriptionConfidence = TypeValueUtils.confidence(description);
        }
        FloatType price = discount.price();
        if (price != null) {
            ocrDiscount.price = TypeValueUtils.value(price);
            ocrDiscount.priceConfidence = TypeValueUtils.confidence(price);
        }
        // line is a primitive and is copied unconditionally, so an absent line key arrives as 0.
        ocrDiscount.line = discount.line();
        StringType sku = discount.sku();
        if (sku != null) {
            ocrDiscount.sku = TypeValueUtils.value(sku);
            ocrDiscount.skuConfidence = TypeValueUtils.confidence(sku);
        }
        StringType type = discount.type();
        if (type != null) {
            // Only the value of type is copied; no confidence is carried over for it.
            ocrDiscount.discountType = TypeValueUtils.value(type);
        }
        return ocrDiscount;
    }
}
