/*
 * Gson holder for one product returned by a product-intel lookup. It reads the same JSON keys as
 * PossibleProduct and adds four more: br_brand, br_category, attributes and item_type. Fields are
 * set only by deserialization through the no-arg constructor; there are no setters. Missing keys
 * leave references null and primitives at 0 or false, except probability. The accessors hand back
 * the stored values unchanged. ProductIntelResult uses this type for its main product, its
 * possible matches and its similar products.
 */
package com.microblink.core.internal.services;

import com.google.gson.annotations.SerializedName;

import androidx.annotation.Nullable;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

@SuppressWarnings("CanBeFinal")
public final class ProductIntelProduct {

  @SerializedName("brand")
  private String brand;

  /**
   * br_brand and br_category are separate keys from brand and category, and both pairs are stored
   * side by side without being merged.
   */
  @SerializedName("br_brand")
  private String blinkReceiptBrand;

  @SerializedName("br_category")
  private String blinkReceiptCategory;

  @SerializedName("category")
  private String category;

  @SerializedName("competitor_rewards_group")
  private String competitorRewardsGroup;

  @SerializedName("department")
  private String department;

  /**
   * A single map of extra string fields, whereas attributes below is a list of such maps.
   */
  @SerializedName("extended_fields")
  private Map<String, String> extendedFields;

  /**
   * Each element is its own string map; the list is null when the key is absent.
   */
  @SerializedName("attributes")
  private List<Map<String, String>> attributes;

  /**
   * Like id and score, this reads 0 when the key is missing.
   */
  @SerializedName("frags_matched")
  private int fragsMatched;

  @SerializedName("id")
  private long id;

  @SerializedName("image_url")
  private String imageUrl;

  @SerializedName("major_category")
  private String majorCategory;

  /**
   * Parsed as BigDecimal so that decimal prices keep their digits; null when absent.
   */
  @SerializedName("price")
  private BigDecimal price;

  /**
   * Defaults to -1.0 when the key is absent.
   */
  @SerializedName("probability")
  private double probability = -1.0;

  @SerializedName("product_name")
  private String productName;

  @SerializedName("rewards_group")
  private String rewardsGroup;

  /**
   * Exposed through rpn().
   */
  @SerializedName("receipt_product_number")
  private String receiptProductNumber;

  @SerializedName("score")
  private double score;

  @SerializedName("sector")
  private String sector;

  /**
   * Mapped from is_sensitive; false when missing.
   */
  @SerializedName("is_sensitive")
  private boolean sensitive;

  /**
   * Mapped from receipt_short_description and printed under that name in toString.
   */
  @SerializedName("receipt_short_description")
  private String shortDescription;

  @SerializedName("size")
  private String size;

  @SerializedName("sub_category")
  private String subCategory;

  /**
   * false when absent, so a missing value looks the same as a product that is not a store brand.
   */
  @SerializedName("store_brand")
  private boolean storeBrand;

  @SerializedName("upc")
  private String upc;

  @SerializedName("item_type")
  private String itemType;

  public ProductIntelProduct() {
  }

  @Nullable
  public List<Map<String, String>> attributes() {
    // Returns the stored list and maps themselves, so changes made by a caller alter this object.
    return attributes;
  }

  @Nullable
  public String blinkReceiptBrand() {
    return blinkReceiptBrand;
  }

  @Nullable
  public String blinkReceiptCategory() {
    return blinkReceiptCategory;
  }

  @Nullable
  public String brand() {
    return brand;
  }

  @Nullable
  public String category() {
    return category;
  }

  @Nullable
  public String competitorRewardsGroup() {
    return competitorRewardsGroup;
  }

  @Nullable
  public String department() {
    return department;
  }

  @Nullable
  public Map<String, String> extendedFields() {
    return extendedFields;
  }

  public int fragsMatched() {
    return fragsMatched;
  }

  public long id() {
    return id;
  }

  @Nullable
  public String imageUrl() {
    return imageUrl;
  }

  @Nullable
  public String itemType() {
    return itemType;
  }

  @Nullable
  public String majorCategory() {
    return majorCategory;
  }

  @Nullable
  public BigDecimal price() {
    return price;
  }

  public double probability() {
    return probability;
  }

  @Nullable
  public String productName() {
    return productName;
  }

  @Nullable
  public String rewardsGroup() {
    return rewardsGroup;
  }

  /**
   * Returns receiptProductNumber under the short name used by PossibleProduct too.
   */
  @Nullable
  public String rpn() {
    return receiptProductNumber;
  }

  public double score() {
    return score;
  }

  @Nullable
  public String sector() {
    return sector;
  }

  public boolean sensitive() {
    return sensitive;
  }

  @Nullable
  public String shortDescription() {
    return shortDescription;
  }

  @Nullable
  public String size() {
    return size;
  }

  public boolean storeBrand() {
    return storeBrand;
  }

  @Nullable
  public String subCategory() {
    return subCategory;
  }

  @Nullable
  public String upc() {
    return upc;
  }

  /**
   * Prints all twenty-six fields, including nested maps and lists through their own toString.
   */
  @Override public String toString() {
    return "ProductIntelProduct{" +
        "department='" + department + '\'' +
        ", fragsMatched=" + fragsMatched +
        ", id=" + id +
        ", majorCategory='" + majorCategory + '\'' +
        ", probability=" + probability +
        ", score=" + score +
        ", subCategory='" + subCategory + '\'' +
        ", storeBrand=" + storeBrand +
        ", sector='" + sector + '\'' +
        ", price=" + price +
        ", brand='" + brand + '\'' +
        ", category='" + category + '\'' +
        ", blinkReceiptBrand='" + blinkReceiptBrand + '\'' +
        ", blinkReceiptCategory='" + blinkReceiptCategory + '\'' +
        ", rpn='" + receiptProductNumber + '\'' +
        ", upc='" + upc + '\'' +
        ", imageUrl='" + imageUrl + '\'' +
        ", productName='" + productName + '\'' +
        ", size='" + size + '\'' +
        ", receiptShortDescription='" + shortDescription + '\'' +
        ", rewardsGroup='" + rewardsGroup + '\'' +
        ", competitorRewardsGroup='" + competitorRewardsGroup + '\'' +
        ", sensitive=" + sensitive +
        ", extendedFields=" + extendedFields +
        ", attributes=" + attributes +
        ", itemType='" + itemType + '\'' +
        '}';
  }
}
