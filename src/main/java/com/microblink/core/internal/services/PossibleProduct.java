/*
 * Gson holder for one candidate product match, with snake_case JSON keys mapped onto camelCase
 * fields. The class has no setters, so fields are filled only when Gson builds the object through
 * the no-arg constructor. Keys missing from the JSON leave reference fields null and numeric or
 * boolean fields at zero or false. The one exception is probability, which keeps its initial
 * value. The accessors return the stored values directly, and some of them use names that differ
 * from the fields they read.
 */
package com.microblink.core.internal.services;

import com.google.gson.annotations.SerializedName;

import androidx.annotation.Nullable;

import java.math.BigDecimal;
import java.util.Map;

@SuppressWarnings("CanBeFinal")
public final class PossibleProduct {

  @SerializedName("brand")
  private String brand;

  @SerializedName("category")
  private String category;

  @SerializedName("competitor_rewards_group")
  private String competitorRewardsGroup;

  @SerializedName("department")
  private String department;

  /**
   * Free-form string pairs kept as Gson read them; null when the key is absent.
   */
  @SerializedName("extended_fields")
  private Map<String, String> extendedFields;

  /**
   * Stays 0 when the key is missing, so 0 cannot be told apart from an absent value.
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
   * BigDecimal keeps the price's decimal digits exactly as parsed, without float rounding; null
   * when absent.
   */
  @SerializedName("price")
  private BigDecimal price;

  /**
   * Gson keeps this initial value when the key is missing, so -1.0 marks a probability that was
   * not sent.
   */
  @SerializedName("probability")
  private double probability = -1.0;

  @SerializedName("product_name")
  private String productName;

  @SerializedName("rewards_group")
  private String rewardsGroup;

  /**
   * Read through rpn() rather than a method named after the field.
   */
  @SerializedName("receipt_product_number")
  private String receiptProductNumber;

  @SerializedName("score")
  private double score;

  @SerializedName("sector")
  private String sector;

  /**
   * The JSON key is_sensitive maps here and is exposed as sensitive().
   */
  @SerializedName("is_sensitive")
  private boolean sensitive;

  /**
   * Exposed as shortDescription().
   */
  @SerializedName("receipt_short_description")
  private String receiptShortDescription;

  @SerializedName("size")
  private String size;

  @SerializedName("sub_category")
  private String subCategory;

  @SerializedName("store_brand")
  private boolean storeBrand;

  @SerializedName("upc")
  private String upc;

  public PossibleProduct() {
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
    // Returns the stored map itself, so a caller's changes show up in later calls and in toString.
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
    return receiptShortDescription;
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
   * Prints all fields in an order of its own, with receiptProductNumber shown as rpn and null
   * references printed as "null".
   */
  @Override public String toString() {
    return "PossibleProduct{" +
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
        ", rpn='" + receiptProductNumber + '\'' +
        ", upc='" + upc + '\'' +
        ", imageUrl='" + imageUrl + '\'' +
        ", productName='" + productName + '\'' +
        ", size='" + size + '\'' +
        ", receiptShortDescription='" + receiptShortDescription + '\'' +
        ", rewardsGroup='" + rewardsGroup + '\'' +
        ", competitorRewardsGroup='" + competitorRewardsGroup + '\'' +
        ", sensitive=" + sensitive +
        ", extendedFields=" + extendedFields +
        '}';
  }
}
