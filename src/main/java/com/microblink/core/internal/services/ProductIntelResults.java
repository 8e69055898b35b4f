/*
 * Top-level Gson body of a product-intel response: a success flag, a uid, the api_token and one
 * ProductIntelResult per entry in results. Fields are filled only by deserialization; a missing
 * results key leaves results() null, not empty.
 */
package com.microblink.core.internal.services;

import com.google.gson.annotations.SerializedName;

import androidx.annotation.Nullable;

import java.util.List;

@SuppressWarnings("CanBeFinal")
public final class ProductIntelResults {

  /**
   * false when the key is absent, the same value as a reported failure.
   */
  @SerializedName("success")
  private boolean success;

  @SerializedName("uid")
  private int uid;

  @SerializedName("api_token")
  private String token;

  @SerializedName("results")
  private List<ProductIntelResult> results;

  public ProductIntelResults() {
  }

  @Nullable
  public List<ProductIntelResult> results() {
    return results;
  }

  public boolean success() {
    return success;
  }

  @Nullable
  public String token() {
    return token;
  }

  public int uid() {
    return uid;
  }

  @Override
  public String toString() {
    // Includes the token value in the printed text.
    return "ProductIntelResults{" +
        "success=" + success +
        ", uid=" + uid +
        ", token='" + token + '\'' +
        ", results=" + results +
        '}';
  }
}
