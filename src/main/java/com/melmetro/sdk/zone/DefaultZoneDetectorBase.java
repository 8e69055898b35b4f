package com.melmetro.sdk.zone;

import android.text.TextUtils;

import com.melmetro.logging.Area;
import com.melmetro.logging.LoggerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Abstract base class for devices that implement {@link DefaultZoneDetector}
 *
 * <p><b>Internal API. Do not use directly</b></p>
 */
public abstract class DefaultZoneDetectorBase implements DefaultZoneDetector {

  /**
   * Number of characters in beacon data hashes to use when when matching
   * beacon broadcast data with expected beacon data hashes.
   */
  protected static final int BEACON_DATA_HASH_MATCHING_PREFIX_LENGTH = 32;
  private static final String ZONE_ATTRIBUTES_LATITUDE_KEY = "latitude";
  private static final String ZONE_ATTRIBUTES_LONGITUDE_KEY = "longitude";

  protected volatile ZoneEventsListener zoneEventsListener = null;
  /**
   * Cache of zones entered at a certain proximity for the current set of relevant zones.
   * Must be synchronized using {@link #zoneToProximityToCountLock}
   */
  protected final Object zoneToProximityToCountLock = new Object();
  protected final ConcurrentHashMap<Zone, ConcurrentHashMap<Integer, Integer>> zoneToProximityToCount =
      new ConcurrentHashMap<>();

  /**
   * Manager that keeps internal structure for currently relevant zones
   */
  protected final ZoneStateManager zoneStateManager;
  protected final ZoneManager zoneManager;

  /**
   * Both managers are required; a null argument fails fast instead of later on use.
   */
  public DefaultZoneDetectorBase(ZoneManager zoneManager, ZoneStateManager zoneStateManager) {
    if (zoneManager == null) {
      throw new IllegalArgumentException("'zoneManager' can not be null");
    }
    if (zoneStateManager == null) {
      throw new IllegalArgumentException("'zoneStateManager' can not be null");
    }
    this.zoneManager = zoneManager;
    this.zoneStateManager = zoneStateManager;
  }

  /**
   * Returns the distance to the given beacon given its reported signal strength.
   * Relies on {@link ZoneParcelable.TriggerParcelable#getSignalDistanceMap()}
   * signal to distance map.
   *
   * @param trigger        beacon trigger for which to determine distance
   * @param signalStrength signal strength measured with this beacon
   * @return distance to beacon
   */
  public int getDistanceFromSignalStrength(ZoneParcelable.TriggerParcelable trigger, int signalStrength) {
    if (!"melmetro_beacon".equals(trigger.getType())) {
      throw new IllegalArgumentException("'trigger' must be of 'melmetro_beacon' type");
    }

    // With no map the result stays Integer.MAX_VALUE, meaning out of range for any finite
    // proximity.
    int distance = Integer.MAX_VALUE;
    Map<Integer, Integer> signalDistanceMap = trigger.getSignalDistanceMap();

    if (signalDistanceMap != null && signalDistanceMap.size() > 0) {
      // The TreeMap sorts the signal thresholds so they can be walked from strongest to weakest.
      TreeMap<Integer, Integer> map = new TreeMap<Integer, Integer>(signalDistanceMap);
      // recommended distance is the distance recommended by the trigger that is
      // valid for the given signal strength
      for (Integer key : map.descendingKeySet()) {
        // Returns the distance of the strongest threshold the signal meets, e.g. {-60:1, -80:5}
        // with -70 gives 5; below every threshold, the weakest one's distance is kept.
        distance = map.get(key);
        if (signalStrength >= key) {
          break;
        }
      }
    } else {
      LoggerManager.getInstance()
          .getHelper()
          .warn(Area.PRESENCE.getValue(),
              "Trigger %1$s of type melmetro_beacon has no signal strength to " +
                  "distance map", trigger.getTriggerId());
    }
    return distance;
  }

  /**
   * Retrieves a list of relevant {@link ZoneProximityListenerWrapper} for a given zone reading.
   *
   * @param zone             zone to retrieve listeners for
   * @param proximity        proximity for which to retrieve listeners. To support nesting,
   *                         the retrieved listeners will be those registered for the provided
   *                         proximity as well as for larger proximity values
   */
  public List<ZoneProximityListenerWrapper> getListenersForZoneAndProximity(Zone zone, int proximity) {
    List<ZoneProximityListenerWrapper> listeners = new ArrayList<ZoneProximityListenerWrapper>();
    if (zoneStateManager.getZoneToProximityToListener().containsKey(zone)) {
      for (Integer listenerProximity : zoneStateManager.getZoneToProximityToListener().get(zone).keySet()) {
        // retrieve all listeners that are registered for given proximity
        if (proximity <= listenerProximity) {
          listeners.addAll(zoneStateManager.getZoneToProximityToListener().get(zone).get
              (listenerProximity).values());
        }
      }
    }
    return listeners;
  }

  /**
   * Retrieves the first of the trigger's expected beacon data hashes that starts
   * with the passed <code>beaconDataHashMatchingPrefix</code>.
   *
   * @param beaconDataHashMatchingPrefix prefix of the scanned beacon data
   * @param trigger                      beacon trigger to retrieve matching beacon hash data from
   * @return the matched data or <code>null</code> if not found
   */
  public String getMatchingBeaconDataHash(String beaconDataHashMatchingPrefix,
                                          ZoneParcelable.TriggerParcelable trigger) {
    if (!"melmetro_beacon".equals(trigger.getType())) {
      return null;
    }
    if (trigger.getBtleDatas() == null || trigger.getBtleDatas().size() <= 0) {
      LoggerManager.getInstance().getHelper().warn(Area.PRESENCE.getValue(),
          String.format(Locale.US,
              "Trigger %1$s of type melmetro_beacon has no beacon data hashes",
              trigger.getTriggerId()));
      return null;
    }

    String beaconDataHash = null;

    // The first matching hash in list order wins; an empty prefix matches the first entry.
    for (String beaconDataHashCandidate : trigger.getBtleDatas()) {
      if (beaconDataHashCandidate.startsWith(beaconDataHashMatchingPrefix)) {
        beaconDataHash = beaconDataHashCandidate;
        break;
      }
    }

    // An empty matching entry is treated the same as no match.
    if (TextUtils.isEmpty(beaconDataHash)) {
      return null;
    }

    return beaconDataHash;
  }

}
