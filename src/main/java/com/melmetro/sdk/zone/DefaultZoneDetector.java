package com.melmetro.sdk.zone;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.List;

/**
 * Zone detector that processes relevant zone and zone trigger information.
 *
 * <p><b>Internal API. Do not use directly</b></p>
 */
interface DefaultZoneDetector {
  /**
   * The detection technologies a detector can report from.
   */
  enum Technology {
    GEOFENCE,
    LOCATION_SERVICE,
    MELMETRO_BEACON,
    WIFI
  }

  /**
   * update relevant zone data for detector
   *
   * @param zones - updated set of relevant zones
   */
  void setRelevantZones(final Collection<ZoneParcelable> zones);

  /**
   * @param zone   zone to register
   * @param radius range for this zone
   */
  void registerZone(final Zone zone, final int radius);

  /**
   * Register list of passed zones.
   *
   * @param zonesAndRadii - list of zones to add
   */
  void registerZones(final List<AbstractMap.SimpleEntry<Zone, Integer>> zonesAndRadii);

  /**
   * Unregister zone
   *
   * @param zone zone to unregister
   * @param radius range for which to unregister this zone
   */
  void unregisterZone(final Zone zone, final int radius);

  /**
   * Unregisters zone completely
   */
  void unregisterZone(final Zone zone);

  /**
   * Only one listener is held; a later call replaces it.
   */
  void setZoneEventsListener(final ZoneEventsListener zoneEventsListener);

  /**
   * Clean up any resources
   */
  void close();

}
