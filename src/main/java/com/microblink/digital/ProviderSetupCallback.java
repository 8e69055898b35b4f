package com.microblink.digital;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * <p>
 *     The callback is giving you the results of the login results events while the call is active.
 * </p>
 */
@Keep
public interface ProviderSetupCallback {
  /**
   * <p>
   *     The call back returns the current set of results from the login process and given information.
   * </p>
   *
   * @param results {@link ProviderSetupResults}
   */
  void onResultsChanged(@NonNull ProviderSetupResults results);
}
