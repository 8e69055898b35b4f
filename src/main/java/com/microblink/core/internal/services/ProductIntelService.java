/*
 * Contract for asynchronous product-intel lookups. Each call runs a list of LookupSearch requests
 * on the given Executor and returns a Play services Task that completes with a
 * ProductIntelLookupResults. The two overloads take the same arguments, except that the second
 * also takes returnAttributes.
 */
package com.microblink.core.internal.services;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.concurrent.Executor;

public interface ProductIntelService {

  /**
   * authKey and authSecret are annotated nullable, so callers may leave them out.
   */
  @SuppressWarnings("SameParameterValue")
  @NonNull
  Task<ProductIntelLookupResults> search(
      @NonNull Executor executor,
      @NonNull List<LookupSearch> searches,
      int numSuggestions,
      @Nullable String authKey,
      @Nullable String authSecret,
      boolean noFuzzy,
      boolean returnSubproducts);

  /**
   * Same parameters as the first overload, plus the returnAttributes flag.
   */
  @SuppressWarnings("SameParameterValue")
  @NonNull
  Task<ProductIntelLookupResults> search(
      @NonNull Executor executor,
      @NonNull List<LookupSearch> searches,
      int numSuggestions,
      @Nullable String authKey,
      @Nullable String authSecret,
      boolean noFuzzy,
      boolean returnSubproducts,
      boolean returnAttributes);
}
