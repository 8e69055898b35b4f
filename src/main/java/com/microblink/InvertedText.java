/*
 * Immutable holder for the date, time, total, product list and coupon list read from a receipt in
 * an inverted-text pass, any of which may be null. InvertedTextLinuxTransformer and
 * InvertedTextOcrTransformer create it only after finding a non-empty date. Callers read the
 * values through plain accessors.
 */
package com.microblink;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;


import com.microblink.core.FloatType;
import com.microblink.core.StringType;
import com.microblink.internal.OcrDiscount;
import com.microblink.internal.OcrProduct;

import java.util.List;

final class InvertedText {

    @androidx.annotation.Nullable
    private final StringType date;
    @androidx.annotation.Nullable
    private final StringType time;
    /**
     * Has no effect on dateTime(); it is read only through total().
     */
    @androidx.annotation.Nullable
    private final FloatType total;
    @androidx.annotation.Nullable
    private final List<OcrProduct> products;
    @androidx.annotation.Nullable
    private final List<OcrDiscount> coupons;

    public InvertedText(@androidx.annotation.Nullable StringType date, @androidx.annotation.Nullable StringType time,
            @androidx.annotation.Nullable FloatType total, @androidx.annotation.Nullable List<OcrProduct> products,
            @androidx.annotation.Nullable List<OcrDiscount> coupons) {
        this.date = date;
        this.time = time;
        this.total = total;
        this.products = products;
        this.coupons = coupons;
    }

    @androidx.annotation.Nullable
    public List<OcrDiscount> coupons() {
        return coupons;
    }

    @androidx.annotation.Nullable
    public StringType date() {
        return date;
    }

    /**
     * Builds a fresh pair on each call so callers get date and time together; either half may be
     * null.
     */
    @NonNull
    public Pair<StringType, StringType> dateTime() {
        return new Pair<>(date, time);
    }

    @androidx.annotation.Nullable
    public List<OcrProduct> products() {
        return products;
    }

    @androidx.annotation.Nullable
    public StringType time() {
        return time;
    }

    @NonNull
    @Override
    public String toString() {
        return "InvertedText{" +
                "date=" + date +
                ", time=" + time +
                ", total=" + total +
                ", products=" + products +
                ", coupons=" + coupons +
                '}';
    }

    @androidx.annotation.Nullable
    public FloatType total() {
        return total;
    }
}
