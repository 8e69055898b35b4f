/*
 * Gson holder for one entry of a lookup response. It holds the best product, possible matches,
 * similar products, fuzzy match strings and nested sub-results of the same type. The index is
 * stored as strings and turned into an int only when productIndex() is called, which falls back to
 * a sentinel value when the index cannot be used. There are no setters; every field comes from
 * deserialization.
 */
package com.microblink.core.internal.services;

import com.google.gson.annotations.SerializedName;
import com.microblink.core.Timberland;
import com.microblink.core.internal.StringUtils;

import androidx.annotation.Nullable;

import java.util.List;

@SuppressWarnings("CanBeFinal")
public final class ProductIntelResult {

  /**
   * Sentinel returned by productIndex() when neither index key holds a parseable number.
   */
  public static final int INVALID_PRODUCT_INDEX = -10;

  @SerializedName("fuzzy_rsd")
  @Nullable
  private String fuzzyRsd;

  @SerializedName("fuzzy_rpn")
  @Nullable
  private String fuzzyRpn;

  /**
   * Kept as a string and parsed only in productIndex(), and only when product_index is empty.
   */
  @SerializedName("index")
  @Nullable
  private String index;

  @SerializedName("is_sensitive")
  private boolean sensitive;

  @SerializedName("product_data")
  @Nullable
  private ProductIntelProduct product;

  @SerializedName("product_index")
  @Nullable
  private String productIndex;

  @SerializedName("possible_matches")
  @Nullable
  private List<ProductIntelProduct> possibleMatches;

  /**
   * Filled from the similar_products key but read through suggestions().
   */
  @SerializedName("similar_products")
  @Nullable
  private List<ProductIntelProduct> suggestions;

  /**
   * Each sub-result has the same shape, including its own index and product data.
   */
  @SerializedName("subproducts")
  private List<ProductIntelResult> subproducts;

  public ProductIntelResult() {
  }

  @Nullable
  public String fuzzyRpn() {
    return fuzzyRpn;
  }

  @Nullable
  public String fuzzyRsd() {
    return fuzzyRsd;
  }

  @Nullable
  public List<ProductIntelProduct> possibleMatches() {
    return possibleMatches;
  }

  @Nullable
  public ProductIntelProduct product() {
    return product;
  }

  public int productIndex() {
    // "product_index" is preferred; "index" is the fallback
    try {
      // Examples: product_index "3" gives 3. An empty or missing product_index with index "7"
      // gives 7. Both empty gives -10.
      if (!StringUtils.isNullOrEmpty(productIndex)) {
        return Integer.parseInt(productIndex);
      } else {

        return StringUtils.isNullOrEmpty(index) ? INVALID_PRODUCT_INDEX : Integer.parseInt(index);
      }

    } catch (Exception e) {
      Timberland.e(e);
      // A non-numeric value such as "abc" makes parseInt throw. The exception is logged and the
      // sentinel is returned instead, so callers never see the exception.
      return INVALID_PRODUCT_INDEX;
    }
  }

  public boolean sensitive() {
    return sensitive;
  }

  @Nullable
  public List<ProductIntelResult> subproducts() {
    return subproducts;
  }

  @Nullable
  public List<ProductIntelProduct> suggestions() {
    return suggestions;
  }

  /**
   * Prints the raw index strings instead of the parsed value from productIndex().
   */
  @Override
  public String toString() {
    return "ProductIntelResult{" +
        "index='" + index + '\'' +
        ", productIndex='" + productIndex + '\'' +
        ", suggestions=" + suggestions +
        ", product=" + product +
        ", possibleMatches=" + possibleMatches +
        ", sensitive=" + sensitive +
        ", fuzzyRsd='" + fuzzyRsd + '\'' +
        ", fuzzyRpn='" + fuzzyRpn + '\'' +
        ", subproducts=" + subproducts +
        '}';
  }
}
