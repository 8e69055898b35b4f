package com.microblink.linking.order;

import com.google.gson.annotations.SerializedName;

import annotations.Nullable2;

/**
 * An order line item parsed by Gson. The SerializedName keys, e.g. "qty" and "desc", are the JSON
 * contract, not the field names.
 */
@Deprecated
public final class OrderItem implements Cloneable {
    @Nullable2
    @SerializedName("asin")
    private String asin;
    @Nullable2
    @SerializedName("desc")
    private String description;
    @SerializedName("price")
    private float price;
    /**
     * price and quantity stay 0 when their keys are missing. quantity is a float, so fractional
     * amounts parse.
     */
    @SerializedName("qty")
    private float quantity;
    @Nullable2
    @SerializedName("brand")
    private String brand;
    @Nullable2
    @SerializedName("category")
    private String category;
    @Nullable2
    @SerializedName("upc")
    private String upc;
    @Nullable2
    @SerializedName("image_url")
    private String imageUrl;
    @Nullable2
    @SerializedName("product_name")
    private String productName;
    @Nullable2
    @SerializedName("size")
    private String size;
    @Nullable2
    @SerializedName("rewards_group")
    private String rewardsGroup;
    @Nullable2
    @SerializedName("competitor_rewards_group")
    private String competitorRewardsGroup;

    /**
     * Has no SerializedName, so Gson reads it from a "voided" key by field name. Being public,
     * callers can also set it directly.
     */
    public boolean voided;

    /**
     * No-argument constructor that Gson uses before filling fields by reflection.
     */
    public OrderItem() {
        //empty
    }

    @Nullable2
    public String getAsin() {
        return asin;
    }

    public float getQuantity() {
        return quantity;
    }

    @Nullable2
    public String getCategory() {
        return category;
    }

    @Nullable2
    public String getCompetitorRewardsGroup() {
        return competitorRewardsGroup;
    }

    @Nullable2
    public String getDescription() {
        return description;
    }

    @Nullable2
    public String getImageUrl() {
        return imageUrl;
    }

    @Nullable2
    public String getProductName() {
        return productName;
    }

    @Nullable2
    public String getRewardsGroup() {
        return rewardsGroup;
    }

    @Nullable2
    public String getSize() {
        return size;
    }

    @Nullable2
    public String getUpc() {
        return upc;
    }

    /**
     * Labelled "AmazonProduct" rather than by the class name.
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

    @Nullable2
    public String getBrand() {
        return brand;
    }
}
