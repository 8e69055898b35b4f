/*
 * Contract for looking up an ABN record, either asynchronously through a listener or with a direct
 * call, with pending work cancelable through Cancelable.
 */
package com.microblink.internal.services.abn;

import androidx.annotation.NonNull;

import com.microblink.Cancelable;
import com.microblink.OnCompleteListener;

public interface ABNLookupService extends Cancelable {

  void enqueue(
      @NonNull String apiKey,
      @NonNull String taxId,
      @NonNull OnCompleteListener<ABNResponse> callback);

  @NonNull
  ABNResponse execute(@NonNull String apiKey, @NonNull String taxId);
}
