/*
 * Line item of an order, filled by Gson from the JSON keys in its SerializedName annotations;
 * apart from the public voided flag, callers can only read it through getters.
 */
package com.microblink.linking.order;

import com.google.gson.annotations.SerializedName;

import androidx.annotation.Nullable;

@Deprecated
public final class OrderItem implements Cloneable {
    /**
     * Each string stays null when its key is missing from the JSON.
     */
    @Nullable
    @SerializedName("asin")
    private String asin;
    @Nullable
    @SerializedName("desc")
    private String description;
    /**
     * Price and quantity are floats, so a fractional quantity such as 1.5 is kept, and both stay 0
     * when the JSON omits them.
     */
    @SerializedName("price")
    private float price;
    @SerializedName("qty")
    private float quantity;
    @Nullable
    @SerializedName("brand")
    private String brand;
    @Nullable
    @SerializedName("category")
    private String category;
    @Nullable
    @SerializedName("upc")
    private String upc;
    @Nullable
    @SerializedName("image_url")
    private String imageUrl;
    @Nullable
    @SerializedName("product_name")
    private String productName;
    @Nullable
    @SerializedName("size")
    private String size;
    @Nullable
    @SerializedName("rewards_group")
    private String rewardsGroup;
    @Nullable
    @SerializedName("competitor_rewards_group")
    private String competitorRewardsGroup;

    /**
     * Public, mutable and without a SerializedName, so Gson maps it to a JSON key of the same
     * name, "voided", and callers may also set it directly.
     */
    public boolean voided;

    /**
     * Leaves every string null, both numbers at 0 and voided false until Gson or a caller fills
     * them.
     */
    public OrderItem() {
        //empty
    }

    @Nullable
    public String getAsin() {
        return asin;
    }

    public float getQuantity() {
        return quantity;
    }

    @Nullable
    public String getCategory() {
        return category;
    }

    @Nullable
    public String getCompetitorRewardsGroup() {
        return competitorRewardsGroup;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @Nullable
    public String getImageUrl() {
        return imageUrl;
    }

    @Nullable
    public String getProductName() {
        return productName;
    }

    @Nullable
    public String getRewardsGroup() {
        return rewardsGroup;
    }

    @Nullable
    public String getSize() {
        return size;
    }

    @Nullable
    public String getUpc() {
        return upc;
    }

    /**
     * Prints every field including voided, and shows the quantity under the label qty, matching
     * its JSON key.
     */
    @Override
    public String toString() {
        return "AmazonProduct{" +
                "asin='" + asin + '\'' +
                ", description='" + description + '\'' +
                ", price=" + price +
                ", qty=" + quantity +
                ", brand='" + brand + '\'' +
                ", category='" + category + '\'' +
                ", upc='" + upc + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", productName='" + productName + '\'' +
                ", size='" + size + '\'' +
                ", rewardsGroup='" + rewardsGroup + '\'' +
                ", competitorRewardsGroup='" + competitorRewardsGroup + '\'' +
                ", voided=" + voided +
                '}';
    }

    public float getPrice() {
        return price;
    }

    @Nullable
    public String getBrand() {
        return brand;
    }
}
