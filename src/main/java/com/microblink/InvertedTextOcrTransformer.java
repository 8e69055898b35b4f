/*
 * Picks the first OCR result, in the map's iteration order, whose derived date is non-empty and
 * turns it into an InvertedText. It returns null for an empty map or when no result yields a date.
 */
package com.microblink;

import androidx.annotation.NonNull;


import com.microblink.core.DateTime;
import com.microblink.core.StringType;
import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.Mapper;
import com.microblink.core.internal.PricingUtils;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.TypeValueUtils;
import com.microblink.internal.OcrDateTransformer;
import com.microblink.internal.OcrDiscount;
import com.microblink.internal.OcrProduct;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class InvertedTextOcrTransformer implements Mapper<InvertedText, Map<Integer, OcrResult>> {

    public InvertedTextOcrTransformer() {}

    @androidx.annotation.Nullable
    @Override
    public InvertedText transform(@NonNull Map<Integer, OcrResult> payload) {
        if (!CollectionUtils.isNullOrEmpty(payload)) {
            for (Map.Entry<Integer, OcrResult> entry : payload.entrySet()) {
                // Each entry has its own try, so an exception for one result is logged and the
                // next entry is tried.
                try {
                    final OcrResult result = entry.getValue();
                    // Date and time come from OcrDateTransformer applied to the whole result; a
                    // null DateTime gives a null date, and the entry is skipped.
                    final OcrDateTransformer transformer = new OcrDateTransformer();
                    final DateTime dateTime = transformer.transform(result);
                    final StringType dateType = dateTime != null ? dateTime.date() : null;
                    final OcrProduct[] inputProducts = result.products;
                    final List<OcrProduct> outputProducts =
                            inputProducts != null ? Arrays.asList(inputProducts) : null;
                    final OcrDiscount[] inputCoupons = result.discounts;
                    final List<OcrDiscount> outputCoupons =
                            inputCoupons != null ? Arrays.asList(inputCoupons) : null;

                    if (!StringUtils.isNullOrEmpty(TypeValueUtils.value(dateType))) {
                        return new InvertedText(
                                dateType,
                                dateTime != null ? dateTime.time() : null,
                                PricingUtils.valid(result.total) ? TypeValueUtils.valueOf(
                                        result.total, result.totalConfidence) : null,
                                outputProducts,
                                outputCoupons
                        );
                    }
                } catch (Exception exception) {
                    Timberland.e(exception);
                }
            }
        }

        return null;
    }
}
