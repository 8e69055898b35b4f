/*
 * Keeps an in-memory list of ultrasonic transmitters read from offline data category 4, plus an
 * index that groups them by masked transmitter id. The constructor subscribes to the session-start
 * event and posts the first disk read to a handler. Each disk read replaces the list, rebuilds the
 * index and posts TRANSMITTERS_UPDATED_EVENT. On session start, category 4 is synced at once if a
 * last location exists, or else after the first location fix; a sync that fetched data triggers
 * another disk read.
 */
package com.melmetro.app.presence;

import android.location.Location;
import android.os.Handler;

import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.location.ILocationCallback;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.offline.IOfflineDataCategorySyncCallback;
import com.melmetro.app.offline.IReadOfflineCategoryFromDiskCallback;
import com.melmetro.app.offline.OfflineDataStore;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.OfflineDataEntity;
import com.melmetro.app.fetchers.api.skapi.OfflineUltrasonicInfo;
import com.melmetro.app.fetchers.api.skapi.UltrasonicTransmitter;

public class UltrasonicTransmittersDataSource implements
    IReadOfflineCategoryFromDiskCallback, IOfflineDataCategorySyncCallback,
    INotificationObserver, ILocationCallback {
  private final LocationNotifier locationNotifier;
  private final OfflineDataStore offlineDataStore;
  private ArrayList<UltrasonicTransmitter> allTransmitters;
  private HashMap<Integer, ArrayList<UltrasonicTransmitter>> transmittersByPrefix;
  /**
   * Mask ANDed with each transmitterId to form index keys; it stays 0 without a flags manager, so
   * every transmitter shares key 0 until getTransmitters supplies another mask.
   */
  private int prefixMaskForIndex;
  private final NotificationCenter notificationCenter;

  // Cached set of transmitters has been updated.
  public static final String TRANSMITTERS_UPDATED_EVENT = "transmittersUpdatedEvent";

  private final Handler handler;

  public UltrasonicTransmittersDataSource(
      LocationNotifier locationNotifier,
      OfflineDataStore offlineDataStore,
      ClientFlagsManager clientFlagsManager,
      NotificationCenter notificationCenter) {
    this.locationNotifier = locationNotifier;
    this.offlineDataStore = offlineDataStore;
    this.notificationCenter = notificationCenter;
    if (this.notificationCenter != null) {
      this.notificationCenter.addObserver(this, "AppActivityManagerSessionStartEvent");
    }
    if(clientFlagsManager != null) {
      // For example, pdLocBitsToIgnore 8 gives mask 0xFFFFFF00, so ids 0x1234 and 0x12FF both fall
      // under key 0x1200.
      this.prefixMaskForIndex = -1 << clientFlagsManager.clientFlags.pdLocBitsToIgnore;
    }
    // kick off an asynchronous load of the offline data store
    this.handler = new Handler();
    // Posting with zero delay runs the read after the constructor has returned, on the handler's
    // looper.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        startLoad();
      }
    }, 0);
  }

  /**
   * The prefix should already be masked with prefixMask. The result is null before the first load,
   * after clear, or when no transmitter has that prefix. Alternating masks between calls rebuilds
   * the whole index on each call.
   */
  public ArrayList<UltrasonicTransmitter> getTransmitters(int prefix, int prefixMask) {
    // empty or not yet loaded.
    if(allTransmitters == null) {
      return null;
    }
    // build an index (or rebuild an existing index if the mask has changed)
    if((transmittersByPrefix == null) || (this.prefixMaskForIndex != prefixMask)) {
      this.prefixMaskForIndex = prefixMask;
      buildIndex();
    }
    // return value may be null.
    return transmittersByPrefix.get(prefix);
  }

  public ArrayList<UltrasonicTransmitter> getAllTransmitters() {
    return (allTransmitters);
  }

  /**
   * After clearing, getTransmitters returns null until the next disk read fills the list again.
   */
  public void clear() {
    this.allTransmitters = null;
    this.transmittersByPrefix = null;
  }

  @Override
  public void onNotification(String eventName, HashMap<String, Object> eventArgs) {
    if (eventName.equals("AppActivityManagerSessionStartEvent")) {
      Location lastLoc = locationNotifier.getLastLocation();
      if (lastLoc != null) {
        syncDataStore();
      } else {
        // Waits for a first fix before syncing; onLocationReceived removes this listener, so only
        // one fix triggers a sync.
        locationNotifier.registerListener(this);
      }
    }
  }

  @Override
  public void onLocationReceived(Location location) {
    // we got at least one location update, so now it makes sense
    // to sync.  then we can unregister ourselves.
    locationNotifier.unregisterListener(this);
    syncDataStore();
  }

  @Override
  public void onLocationFailed(int statusCode) {
    // do nothing
  }

  @Override
  public Integer getLocationFailedClientLogEventType(int reason) {
    return null;
  }

  @Override
  public Integer getLocationFailedErrorAlertMessageId(int reason) {
    return null;
  }

  private void startLoad() {
    offlineDataStore.getEntitiesForOfflineDataCategory(4, this);
  }

  private void syncDataStore() {
    ArrayList<Integer> categories = new ArrayList<Integer>();
    categories.add(4);
    offlineDataStore.syncOfflineDataCategories(categories, this, 1);
  }

  @Override
  public void onSyncFinished(int categoryId, boolean didFetch) {
    // A sync that fetched nothing leaves the cached list and index unchanged.
    if ((categoryId == 4) && didFetch) {
      offlineDataStore.getEntitiesForOfflineDataCategory(categoryId, this);
    }
  }

  @Override
  public void onSyncFailed(int categoryId) {
    // nothing to do
  }

  @Override
  public void onCategoryReadFromDisk(int categoryId,
      ArrayList<OfflineDataEntity> offlineEntities) {
    // Replaces the previous list rather than appending to it. Entities without ultrasonic info are
    // skipped, and the categoryId argument is not checked.
    this.allTransmitters = new ArrayList<UltrasonicTransmitter>();
    for (OfflineDataEntity ode : offlineEntities) {
      OfflineUltrasonicInfo uinfo = ode.ultrasonicInfo;
      if (uinfo == null || uinfo.ultrasonicTransmitters == null) {
        continue;
      }

      for (UltrasonicTransmitter transmitter : uinfo.ultrasonicTransmitters) {
        allTransmitters.add(transmitter);
      }
    }
    buildIndex();
    if (notificationCenter != null) {
      notificationCenter.notifyEvent(TRANSMITTERS_UPDATED_EVENT);
    }
  }

  /**
   * Needs allTransmitters to be non-null, and keys every entry with the current
   * prefixMaskForIndex. The map is rebuilt from scratch, so entries from an older mask never
   * linger.
   */
  private void buildIndex() {
    this.transmittersByPrefix = new HashMap<Integer, ArrayList<UltrasonicTransmitter>>();
    for (UltrasonicTransmitter transmitter : allTransmitters) {
      int prefix = (int) (prefixMaskForIndex & transmitter.transmitterId);
      ArrayList<UltrasonicTransmitter> ids = transmittersByPrefix.get(prefix);
      if (ids == null) {
        ids = new ArrayList<UltrasonicTransmitter>();
        transmittersByPrefix.put(prefix, ids);
      }
      ids.add(transmitter);
    }
  }

  public int getPrefixMaskForIndex() {
    return this.prefixMaskForIndex;
  }

  public HashMap<Integer, ArrayList<UltrasonicTransmitter>> getIndex() {
    return transmittersByPrefix;
  }

  /**
   * The supplied map is used as is, and prefixMaskForIndex is left unchanged. getTransmitters
   * answers from this map until it is called with a different mask.
   */
  public void setIndex(HashMap<Integer, ArrayList<UltrasonicTransmitter>> idx) {
    transmittersByPrefix = idx;
  }
}
