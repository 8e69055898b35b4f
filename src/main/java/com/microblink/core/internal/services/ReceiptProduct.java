/*
 * Holds one product line of a receipt, read by Gson from JSON and exposed through getters only.
 * Lines can nest: subproducts holds more ReceiptProduct objects, forming a tree that toString
 * recurses into. Most numbers are primitives that read as 0 or false when absent, but
 * unit_quantity and unit_price are boxed Float, so their absence shows as null. Several getters
 * differ from their JSON keys, e.g. productNumber() for receipt_product_number.
 */
package com.microblink.core.internal.services;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

@SuppressWarnings({"unused", "WeakerAccess", "SpellCheckingInspection"})
public final class ReceiptProduct {

    @Nullable public String brand() {
        return brand;
    }

    @Nullable public String category() {
        return category;
    }

    public boolean clearance() {
        return clearance;
    }

    public boolean discounted() {
        return discounted;
    }

    @Nullable public Map<String, String> extendedFields() {
        return extendedFields;
    }

    @Nullable public String fetchCompetitorRewardsGroup() {
        return fetchCompetitorRewardsGroup;
    }

    // The only getter with a get prefix; it returns fetch_rewards_group, which is a different key
    // from the one behind fetchCompetitorRewardsGroup().
    @Nullable public String getFetchRewardsGroup() {
        return fetchRewardsGroup;
    }

    @Nullable public String fuelType() {
        return fuelType;
    }

    public long id() {
        return id;
    }

    @Nullable public String imageUrl() {
        return imageUrl;
    }

    public int index() {
        return index;
    }

    // id, productId and receiptId are three separate longs, each 0 when its key is missing.
    public long productId() {
        return productId;
    }

    @Nullable public String productName() {
        return productName;
    }

    @Nullable public String productNumber() {
        return productNumber;
    }

    public boolean qualifiedToPromotion() {
        return qualifiedToPromotion;
    }

    public long receiptId() {
        return receiptId;
    }

    public float regularPrice() {
        return regularPrice;
    }

    public boolean sensitive() {
        return sensitive;
    }

    @Nullable public String shortDescription() {
        return shortDescription;
    }

    @Nullable public String size() {
        return size;
    }

    // Null when the JSON has no subproducts; walking every line means recursing into each child's
    // own subProducts().
    @Nullable public List<ReceiptProduct> subProducts() {
        return subProducts;
    }

    @Nullable public String unitOfMeasure() {
        return unitOfMeasure;
    }

    // Boxed, so a missing unit_quantity returns null rather than 0; unboxing it into a float
    // without a null check throws NullPointerException.
    @Nullable public Float quantity() {
        return quantity;
    }

    @Nullable public Float unitPrice() {
        return unitPrice;
    }

    @Nullable public String upc() {
        return upc;
    }

    // purchasedPrice and regularPrice are primitive floats, so 0.0 means either free or absent;
    // discounted() and clearance() are separate flags read from their own keys and are not derived
    // from these prices.
    public float purchasedPrice() {
        return purchasedPrice;
    }

    @Override
    public String toString() {
        // Recurses through subProducts via List.toString, so deep nesting yields long output.
        return "ReceiptProduct{" +
                "regularPrice=" + regularPrice +
                ", discounted=" + discounted +
                ", clearance=" + clearance +
                ", purchasedPrice=" + purchasedPrice +
                ", id=" + id +
                ", receiptId=" + receiptId +
                ", productId=" + productId +
                ", productNumber='" + productNumber + '\'' +
                ", shortDescription='" + shortDescription + '\'' +
                ", quantity=" + quantity +
                ", unitPrice=" + unitPrice +
                ", index=" + index +
                ", qualifiedToPromotion=" + qualifiedToPromotion +
                ", fetchCompetitorRewardsGroup='" + fetchCompetitorRewardsGroup + '\'' +
                ", fetchRewardsGroup='" + fetchRewardsGroup + '\'' +
                ", size='" + size + '\'' +
                ", productName='" + productName + '\'' +
                ", brand='" + brand + '\'' +
                ", category='" + category + '\'' +
                ", upc='" + upc + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", unitOfMeasure='" + unitOfMeasure + '\'' +
                ", fuelType='" + fuelType + '\'' +
                ", subProducts=" + subProducts +
                ", sensitive=" + sensitive +
                ", extendedFields=" + extendedFields +
                '}';
    }

    @SerializedName("regular_price") private float regularPrice;
    @SerializedName("discounted") private boolean discounted;
    @SerializedName("clearance") private boolean clearance;
    @SerializedName("purchased_price") private float purchasedPrice;
    @SerializedName("id") private long id;
    @SerializedName("receipt_id") private long receiptId;
    @SerializedName("product_id") private long productId;
    // The product number and short description come from keys prefixed receipt_, which the Java
    // names drop.
    @SerializedName("receipt_product_number") private String productNumber;
    @SerializedName("receipt_short_description") private String shortDescription;
    @SerializedName("unit_of_measure") private String unitOfMeasure;
    // unit_quantity maps to quantity; a Float allows fractional amounts such as 1.5.
    @SerializedName("unit_quantity") private Float quantity;
    @SerializedName("unit_price") private Float unitPrice;
    @SerializedName("index") private int index;
    @SerializedName("qualified_to_promotion") private boolean qualifiedToPromotion;
    @SerializedName("fetch_competitor_rewards_group") private String fetchCompetitorRewardsGroup;
    @SerializedName("fetch_rewards_group") private String fetchRewardsGroup;
    @SerializedName("size") private String size;
    @SerializedName("product_name") private String productName;
    @SerializedName("brand") private String brand;
    @SerializedName("category") private String category;
    @SerializedName("upc") private String upc;
    @SerializedName("image_url") private String imageUrl;
    @SerializedName("fuel_type") private String fuelType;
    @SerializedName("subproducts") private List<ReceiptProduct> subProducts;
    // Read from the JSON key is_sensitive; false when absent.
    @SerializedName("is_sensitive") private boolean sensitive;
    // Gson builds this map from a JSON object whose values are read as strings; null when the key
    // is missing.
    @SerializedName("extended_fields") private Map<String, String> extendedFields;
}
