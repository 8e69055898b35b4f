/*
 * Gson-mapped data for one promotion. Every field is filled only by deserialization through its
 * `@SerializedName` key; the class has no setters, so values come solely from the JSON. A key
 * missing from the JSON leaves a count or id at 0 and a text or reward field null, which is why
 * the object accessors are marked nullable. `toString` lists every field under the label
 * `PromotionInfo` for logging.
 */
package com.microblink.core.internal.services;

import com.google.gson.annotations.SerializedName;

import androidx.annotation.Nullable;

import java.math.BigDecimal;

public final class PromoInfo {
    @SerializedName("id")
    private long id;
    @SerializedName("promotion_name")
    private String name;
    @SerializedName("submission_date")
    private String submissionDate;
    @SerializedName("purchased_date")
    private String purchasedDate;

    /**
     * Counts are plain ints, so a missing key and an explicit 0 cannot be told apart.
     */
    @SerializedName("current_receipt_count")
    private int currentReceiptCount;

    @SerializedName("max_submissions")
    private int maxSubmissions;

    @SerializedName("qualifying_receipt_count")
    private int qualifyingReceiptCount;
    @SerializedName("slug")
    private String slug;

    /**
     * `BigDecimal` keeps the reward amount exactly as written in the JSON, avoiding the rounding a
     * float or double would add.
     */
    @SerializedName("reward_value")
    private BigDecimal rewardValue;

    @SerializedName("reward_currency")
    private String rewardCurrency;
    @SerializedName("promotions_per_receipt")
    private int promotionsPerReceipt;

    /**
     * `promotion_type` is stored as a raw string and is not mapped to any enum.
     */
    @SerializedName("promotion_type")
    private String type;

    public int currentReceiptCount() {
        return currentReceiptCount;
    }

    public long id() {
        return id;
    }

    public int maxSubmissions() {
        return maxSubmissions;
    }

    @Nullable
    public String name() {
        return name;
    }

    public int promotionsPerReceipt() {
        return promotionsPerReceipt;
    }

    @Nullable
    public String purchasedDate() {
        return purchasedDate;
    }

    public int qualifyingReceiptCount() {
        return qualifyingReceiptCount;
    }

    @Nullable
    public String rewardCurrency() {
        return rewardCurrency;
    }

    @Nullable
    public BigDecimal rewardValue() {
        return rewardValue;
    }

    @Nullable
    public String slug() {
        return slug;
    }

    @Nullable
    public String submissionDate() {
        return submissionDate;
    }

    @Override
    public String toString() {
        return "PromotionInfo{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", submissionDate='" + submissionDate + '\'' +
                ", purchasedDate='" + purchasedDate + '\'' +
                ", currentReceiptCount=" + currentReceiptCount +
                ", maxSubmissions=" + maxSubmissions +
                ", qualifyingReceiptCount=" + qualifyingReceiptCount +
                ", slug='" + slug + '\'' +
                ", rewardValue=" + rewardValue +
                ", rewardCurrency='" + rewardCurrency + '\'' +
                ", promotionsPerReceipt=" + promotionsPerReceipt +
                ", type='" + type + '\'' +
                '}';
    }

    @Nullable
    public String type() {
        return type;
    }
}
