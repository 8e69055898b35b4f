/*
 * Merges qualifying-promotion entries into one Promotion per slug; entries with the same slug
 * combine into a single Promotion whose qualifications and rewards build up. A HashMap keyed by
 * slug holds the running results, so the order of the returned list follows the map and not the
 * input. Any exception during the pass is logged and an empty list is returned, dropping any
 * partial results.
 */
package com.microblink.core.internal;

import androidx.annotation.NonNull;

import com.microblink.core.Promotion;
import com.microblink.core.Timberland;
import com.microblink.core.internal.services.PromoInfo;
import com.microblink.core.internal.services.QualifyingPromotion;

import androidx.annotation.Nullable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Promotion mapper from a list of {@link QualifyingPromotion}.
 * In the case of the list of {@link QualifyingPromotion} this mapper will do aggregation instead
 * of a simple one-to-one mapping.
 */
public final class QualifyPromotionMapper implements Mapper<List<Promotion>, List<QualifyingPromotion>> {

    @NonNull
    @Override
    public List<Promotion> transform(@Nullable final List<QualifyingPromotion> qualifyingPromotions) {
        try {
            if (!CollectionUtils.isNullOrEmpty(qualifyingPromotions)) {
                // For each slug, id and currency come from the first entry seen; later entries
                // with that slug add only product indices and reward.
                final Map<String, Promotion> promotionMap = new HashMap<>();

                for (final QualifyingPromotion qualifyingPromotion : qualifyingPromotions) {
                    final PromoInfo promoInfo = qualifyingPromotion.promotion();
                    if (promoInfo != null) {
                        final String promoSlug = promoInfo.slug();

                        // Entries with no promotion info, or with a null or empty slug, are
                        // skipped entirely.
                        if (!StringUtils.isNullOrEmpty(promoSlug)) {
                            Promotion promotion;

                            if (!promotionMap.containsKey(promoSlug)) {
                                // The reward starts at BigDecimal.ZERO so that every entry's
                                // reward, the first one included, is passed to plusReward the same
                                // way.
                                promotion = new Promotion(
                                        promoInfo.id(),
                                        promoSlug,
                                        BigDecimal.ZERO,
                                        promoInfo.rewardCurrency()
                                );
                                promotionMap.put(promoSlug, promotion);
                            } else {
                                promotion = promotionMap.get(promoSlug);
                            }

                            final List<Integer> productIndices = qualifyingPromotion.productIndices();
                            if (!CollectionUtils.isNullOrEmpty(productIndices)) {
                                // qualification is called once for each entry that has indices;
                                // null or empty index lists are never passed on.
                                promotion.qualification(productIndices);
                            }

                            BigDecimal rewardValue = promoInfo.rewardValue();
                            // A null reward counts as zero, so plusReward never receives null.
                            if (rewardValue == null) {
                                rewardValue = BigDecimal.ZERO;
                            }
                            promotion.plusReward(rewardValue);
                        }
                    }
                }

                // Copies the map values into a new list, in HashMap iteration order.
                return new ArrayList<>(promotionMap.values());
            }
        } catch (final Exception e) {
            Timberland.e(e);
        }

        // Reached for null or empty input, or after a logged exception.
        return CollectionUtils.newArrayList();
    }
}
