/*
 * Builds Promotion entries from qualifying-promotion responses, taking each entry's promotion id
 * and slug plus the code and message of its first error.
 */
package com.microblink.core.internal;

import androidx.annotation.NonNull;

import com.microblink.core.Promotion;
import com.microblink.core.Timberland;
import com.microblink.core.internal.services.PromoInfo;
import com.microblink.core.internal.services.PromotionException;
import com.microblink.core.internal.services.QualifyingPromotion;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class UnQualifyPromotionsMapper implements Mapper<List<Promotion>, List<QualifyingPromotion>> {

    /**
     * Converts disqualifying promotion into final promotion object
     */
    @NonNull
    @Override
    public List<Promotion> transform(@Nullable List<QualifyingPromotion> object) {
        // Unlike the qualified-promotion mapper, this one never returns null; null or empty input
        // gives an empty list.
        final List<Promotion> promotions = new ArrayList<>();
        try {
            if (!CollectionUtils.isNullOrEmpty(object)) {
                for (final QualifyingPromotion qualifyingPromo : object) {
                    final PromoInfo promo = qualifyingPromo.promotion();
                    final List<PromotionException> errors = qualifyingPromo.errors();
                    // Entries without promotion info are skipped; an entry with no errors gets
                    // code 0 and a null message.
                    if (promo != null) {
                        final PromotionException first = !CollectionUtils.isNullOrEmpty(errors) ? CollectionUtils.getFirst(errors) : null;
                        promotions.add(new Promotion(promo.id(), promo.slug(), first != null ? first.code() : 0, first != null ? first.message() : null));
                    }
                }
            }
        }
        catch (Exception e) {
            // Any exception is logged and swallowed, so entries added before it are still
            // returned.
            Timberland.e(e);
        }

        return promotions;
    }
}
