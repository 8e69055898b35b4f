/*
 * Turns the server's qualified receipt promotions into Promotion objects, one per input entry and
 * in input order, each with a reward currency of USD, any total reward value, and the product
 * indices of every qualifying instance.
 */
package com.microblink.core.internal;

import androidx.annotation.Nullable;

import com.microblink.core.Promotion;
import com.microblink.core.internal.services.ReceiptPromotion;
import com.microblink.core.internal.services.ReceiptPromotionInstance;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public final class ReceiptPromotionsMapper
    implements Mapper<List<Promotion>, List<ReceiptPromotion>> {

    public ReceiptPromotionsMapper() { }

    /**
     * Converts receipt promotions into final promotion object
     */
    @Nullable
    @Override
    public List<Promotion> transform(@Nullable List<ReceiptPromotion> object) {
        // A null or empty input gives null, not an empty list, so callers must handle null.
        if (CollectionUtils.isNullOrEmpty(object)) {
            return null;
        }

        List<Promotion> promotions = new ArrayList<>();
        //noinspection Java8ListReplaceAll
        for (ReceiptPromotion promo : object) {
            // Each promotion starts with code 0 and no message; the reward is applied below only
            // when the server sent a value.
            final Promotion promotion = new Promotion(promo.id(), promo.slug(), 0, null).rewardCurrency("USD");
            final BigDecimal rewardValue = promo.totalRewardValue();
            if (rewardValue != null) {
                promotion.plusReward(rewardValue);
            }
            final List<ReceiptPromotionInstance> instances = promo.qualifiedPromotionInstances();
            if (!CollectionUtils.isNullOrEmpty(instances)) {
                for (ReceiptPromotionInstance inst : instances) {
                    // Each instance's index list is passed in turn, so a promotion met twice gets
                    // two qualification calls.
                    promotion.qualification(inst.qualifiedProductIndices());
                }
            }

            promotions.add(promotion);
        }

        return promotions;
    }
}
