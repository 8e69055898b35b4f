package com.melmetro.sdk.zone;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * Interface for Melmetro zones. Defines methods to inspect the zone.
 */
public interface Zone {

  /**
   * Returns a {@link List} of triggers defined
   *
   * @return {@link List} of {@link ZoneParcelable.TriggerParcelable} triggers that are part of
   * the zone definition
   */
  @NonNull
  List<ZoneParcelable.TriggerParcelable> getTriggers();

  /**
   * Returns the zone id
   *
   * @return string zone id
   */
  @NonNull
  String getZoneId();

  /**
   * Returns the parent zone id
   *
   * @return string parent zone id
   */
  @NonNull
  String getParentZoneId();

  /**
   * Returns an attribute associated with the zone
   *
   * @param key the key associated with the attribute
   * @return the attribute for the given key
   */
  @Nullable
  Object getAttribute(String key);
}
