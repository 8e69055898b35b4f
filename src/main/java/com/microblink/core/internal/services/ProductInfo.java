/*
 * Gson holder for one e-receipt line item, holding its quantity, prices, identifiers, grouping
 * labels and shipping status. It can contain nested ProductInfo items, so one object may stand for
 * a whole tree of products. There are no setters; values come only from Gson deserialization. Keys
 * that are absent leave strings and lists null and the float fields at 0.0.
 */
package com.microblink.core.internal.services;

import com.google.gson.annotations.SerializedName;

import androidx.annotation.Nullable;

import java.util.List;

@SuppressWarnings("CanBeFinal")
public final class ProductInfo {

  @SerializedName("brand_name")
  private String brandName;

  @SerializedName("category")
  private String category;

  /**
   * Filled from e_receipt_short_description and read through description().
   */
  @SerializedName("e_receipt_short_description")
  private String description;

  @SerializedName("fetch_competitor_rewards_group")
  private String fetchCompetitorRewardsGroup;

  @SerializedName("fetch_rewards_group")
  private String fetchRewardsGroup;

  @SerializedName("image_url")
  private String imageUrl;

  @SerializedName("product_name")
  private String productName;

  /**
   * Filled from e_receipt_product_number and read through productNumber().
   */
  @SerializedName("e_receipt_product_number")
  private String productNumber;

  /**
   * The float fields quantity, totalPrice and unitPrice all read 0.0 when their key is missing,
   * the same value an explicit zero gives.
   */
  @SerializedName("quantity")
  private float quantity;

  @SerializedName("shipping_status")
  private String shippingStatus;

  @SerializedName("size")
  private String size;

  /**
   * Unlike the other snake_case keys, this JSON key is camelCase "subProducts". Each element is a
   * full ProductInfo, so nesting can go to any depth.
   */
  @SerializedName("subProducts")
  private List<ProductInfo> subProducts;

  @SerializedName("total_price")
  private float totalPrice;

  @SerializedName("unit_price")
  private float unitPrice;

  @SerializedName("uom")
  private String uom;

  @SerializedName("upc")
  private String upc;

  public ProductInfo() {
  }

  @Nullable
  public String brandName() {
    return brandName;
  }

  @Nullable
  public String category() {
    return category;
  }

  @Nullable
  public String description() {
    return description;
  }

  @Nullable
  public String fetchCompetitorRewardsGroup() {
    return fetchCompetitorRewardsGroup;
  }

  @Nullable
  public String fetchRewardsGroup() {
    return fetchRewardsGroup;
  }

  @Nullable
  public String imageUrl() {
    return imageUrl;
  }

  @Nullable
  public String productName() {
    return productName;
  }

  @Nullable
  public String productNumber() {
    return productNumber;
  }

  public float quantity() {
    return quantity;
  }

  @Nullable
  public String shippingStatus() {
    return shippingStatus;
  }

  @Nullable
  public String size() {
    return size;
  }

  @Nullable
  public List<ProductInfo> subProducts() {
    // Returns the stored list itself, or null when the key was absent; it is not an empty list.
    return subProducts;
  }

  public float totalPrice() {
    return totalPrice;
  }

  public float unitPrice() {
    return unitPrice;
  }

  @Nullable
  public String uom() {
    return uom;
  }

  @Nullable
  public String upc() {
    return upc;
  }

  /**
   * Lists all sixteen fields. subProducts is printed through each child's own toString, so deep
   * trees give long output.
   */
  @Override public String toString() {
    return "ProductInfo{" +
        "quantity=" + quantity +
        ", unitPrice=" + unitPrice +
        ", totalPrice=" + totalPrice +
        ", productNumber='" + productNumber + '\'' +
        ", description='" + description + '\'' +
        ", uom='" + uom + '\'' +
        ", productName='" + productName + '\'' +
        ", brandName='" + brandName + '\'' +
        ", category='" + category + '\'' +
        ", size='" + size + '\'' +
        ", upc='" + upc + '\'' +
        ", imageUrl='" + imageUrl + '\'' +
        ", fetchRewardsGroup='" + fetchRewardsGroup + '\'' +
        ", fetchCompetitorRewardsGroup='" + fetchCompetitorRewardsGroup + '\'' +
        ", shippingStatus='" + shippingStatus + '\'' +
        ", subProducts=" + subProducts +
        '}';
  }
}
