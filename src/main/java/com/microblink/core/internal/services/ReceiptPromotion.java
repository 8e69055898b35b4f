/*
 * Holds one promotion attached to a receipt: its id, its slug, the total reward value and the
 * instances in which it qualified, all filled by Gson.
 */
package com.microblink.core.internal.services;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

public final class ReceiptPromotion {

    public long id() {
        return id;
    }

    @Nullable public List<ReceiptPromotionInstance> qualifiedPromotionInstances() {
        return qualifiedPromotionInstances;
    }

    @Nullable public String slug() {
        return slug;
    }

    @Nullable public BigDecimal totalRewardValue() {
        return totalRewardValue;
    }

    @Override
    public String toString() {
        return "ReceiptPromotion{" +
                "id=" + id +
                ", slug='" + slug + '\'' +
                ", totalRewardValue=" + totalRewardValue +
                ", qualifiedPromotionInstances=" + qualifiedPromotionInstances +
                '}';
    }

    @SerializedName("id") private long id;
    @SerializedName("slug") private String slug;
    /**
     * BigDecimal keeps the JSON number's exact decimal digits, so 0.10 stays 0.10 rather than
     * becoming the nearest float; null when absent.
     */
    @SerializedName("total_reward_value") private BigDecimal totalRewardValue;
    /**
     * Each instance carries its own list of qualifying product indices.
     */
    @SerializedName("qualified_promotion_instances") private List<ReceiptPromotionInstance> qualifiedPromotionInstances;
}
