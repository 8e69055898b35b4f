package com.melmetro.sdk.zone;

import android.location.Location;

import androidx.annotation.NonNull;

/**
 * Interface for on significant location change events
 */
public interface SignificantLocationChangeListener {

  /**
   * The location is guaranteed non-null by contract.
   */
  void onSignificantLocationChange(@NonNull Location location);
}
