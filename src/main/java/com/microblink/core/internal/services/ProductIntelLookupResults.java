/*
 * Mutable envelope for one product-intel lookup. It pairs the parsed ProductIntelResults with data
 * about the call: status code, duration, any error, the parameters sent and the raw body. The data
 * field is final and never reassigned; the no-arg constructor fills it with an empty
 * ProductIntelResults. The other fields are public and can also be set through fluent setters that
 * return this, for example new ProductIntelLookupResults().statusCode(200).duration(35).
 */
package com.microblink.core.internal.services;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

import java.util.Map;

public final class ProductIntelLookupResults {

  @NonNull
  public final ProductIntelResults data;
  /**
   * Stays 0 until set, both through direct assignment and through statusCode(int).
   */
  public int statusCode;
  public long duration;
  @Nullable
  public Throwable throwable;

  @Nullable
  public Map<String, String> parameters;

  @Nullable
  public String raw;

  public ProductIntelLookupResults() {
    // Passes an empty result object so that data() never returns null, even for a failed lookup.
    this(new ProductIntelResults());
  }

  public ProductIntelLookupResults(@NonNull ProductIntelResults data) {
    this.data = data;
  }

  @NonNull
  public ProductIntelResults data() {
    return data;
  }

  public long duration() {
    return duration;
  }

  @Nullable
  public Map<String, String> parameters() {
    return parameters;
  }

  @Nullable
  public String raw() {
    return raw;
  }

  public int statusCode() {
    return statusCode;
  }

  @Nullable
  public Throwable throwable() {
    return throwable;
  }

  /**
   * Setters store the value and return the same instance for chaining; they make no copies.
   */
  @NonNull
  public ProductIntelLookupResults throwable(@Nullable Throwable throwable) {
    this.throwable = throwable;
    return this;
  }

  @NonNull
  public ProductIntelLookupResults duration(long duration) {
    this.duration = duration;
    return this;
  }

  @NonNull
  public ProductIntelLookupResults parameters(@Nullable Map<String, String> parameters) {
    this.parameters = parameters;
    return this;
  }

  @NonNull
  public ProductIntelLookupResults raw(@Nullable String raw) {
    this.raw = raw;
    return this;
  }

  @NonNull
  public ProductIntelLookupResults statusCode(int statusCode) {
    this.statusCode = statusCode;
    return this;
  }

  /**
   * Leaves out raw, so a long response body is kept out of the log output.
   */
  @Override
  public String toString() {
    return "IntelligenceLookupResults{" +
        "data=" + data +
        ", statusCode=" + statusCode +
        ", duration=" + duration +
        ", throwable=" + throwable +
        ", parameters=" + parameters +
        '}';
  }
}
