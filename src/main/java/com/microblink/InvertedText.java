package com.microblink;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import annotations.Nullable;

import com.microblink.core.FloatType;
import com.microblink.core.StringType;
import com.microblink.internal.OcrDiscount;
import com.microblink.internal.OcrProduct;

import java.util.List;

/**
 * Date, time, total, products and coupons read from an inverted scan of a frame; every field may
 * be null.
 */
final class InvertedText {

    @Nullable
    private final StringType date;
    @Nullable
    private final StringType time;
    @Nullable
    private final FloatType total;
    @Nullable
    private final List<OcrProduct> products;
    @Nullable
    private final List<OcrDiscount> coupons;

    public InvertedText(@Nullable StringType date, @Nullable StringType time,
            @Nullable FloatType total, @Nullable List<OcrProduct> products,
            @Nullable List<OcrDiscount> coupons) {
        this.date = date;
        this.time = time;
        this.total = total;
        this.products = products;
        this.coupons = coupons;
    }

    @Nullable
    public List<OcrDiscount> coupons() {
        return coupons;
    }

    @Nullable
    public StringType date() {
        return date;
    }

    @NonNull
    public Pair<StringType, StringType> dateTime() {
        // Either element of the pair may be null.
        return new Pair<>(date, time);
    }

    @Nullable
    public List<OcrProduct> products() {
        return products;
    }

    @Nullable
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

    @Nullable
    public FloatType total() {
        return total;
    }
}
