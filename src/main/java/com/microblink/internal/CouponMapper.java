package com.microblink.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.microblink.core.Coupon;
import com.microblink.core.CouponType;
import com.microblink.core.Product;
import com.microblink.core.StringType;
import com.microblink.core.internal.Mapper;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.TypeValueUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Turns the OCR discounts of a receipt into coupons; a coupon points at the index of the product
 * (among the given products) on the line its discount relates to, or -1.
 */
public final class CouponMapper implements Mapper<List<Coupon>, List<OcrDiscount>> {

    @Nullable
    private final List<Product> products;

    public CouponMapper(@Nullable List<Product> products) {
        this.products = products;
    }

    @NonNull
    @Override
    public List<Coupon> transform(@NonNull List<OcrDiscount> discounts) {
        final List<Coupon> coupons = new ArrayList<>(discounts.size());
        for (OcrDiscount discount : discounts) {
            if (discount == null) {
                continue;
            }
            coupons.add(new Coupon(
                    couponType(discount.discountType),
                    TypeValueUtils.valueOf(discount.price, discount.priceConfidence),
                    string(discount.sku, discount.skuConfidence),
                    string(discount.description, discount.descriptionConfidence),
                    relatedProductIndex(discount.relatedProductLineNumber)));
        }
        return coupons;
    }

    private int relatedProductIndex(int line) {
        if (products == null || line <= 0) {
            return -1;
        }
        for (int i = 0; i < products.size(); i++) {
            final Product product = products.get(i);
            if (product != null && product.line() == line) {
                return i;
            }
        }
        return -1;
    }

    @NonNull
    private static CouponType couponType(@Nullable String discountType) {
        if (StringUtils.isNullOrEmpty(discountType)) {
            return CouponType.UNKNOWN;
        }
        try {
            return CouponType.valueOf(discountType.trim().toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return CouponType.UNKNOWN;
        }
    }

    @Nullable
    private static StringType string(@Nullable String value, float confidence) {
        return StringUtils.isNullOrEmpty(value) ? null : TypeValueUtils.valueOf(value, confidence);
    }
}
