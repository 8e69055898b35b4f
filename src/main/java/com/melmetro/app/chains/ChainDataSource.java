/*
 * Holds an in-memory map of ChainInfo built from offline data category 3 and keeps it current
 * through disk reads and syncs. Construction schedules a disk read on the handler, and each read
 * result replaces the whole map and then posts CHAINS_UPDATED_EVENT. A session start triggers a
 * sync with trigger 1, first waiting for a location fix if none is known. An account id change
 * clears the category and the map, then syncs with trigger 4. A finished sync that reports updates
 * rereads the category from disk, so the map follows the store.
 */
package com.melmetro.app.chains;

import android.location.Location;
import android.os.Handler;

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
import com.melmetro.app.fetchers.api.skapi.ChainInfo;
import com.melmetro.app.fetchers.api.skapi.OfflineDataEntity;

/**
 * ChainDataSource keeps the chain info read from the offline data store, keyed by chain id.
 */
public class ChainDataSource implements IOfflineDataCategorySyncCallback, IReadOfflineCategoryFromDiskCallback, INotificationObserver, ILocationCallback {
	
	/**
	 * Posted after every rebuild of the map from disk, including a read that yields no chains.
	 */
	public static final String CHAINS_UPDATED_EVENT = "chainsUpdatedEvent";
	
	private final OfflineDataStore offlineDataStore;
	private final NotificationCenter notificationCenter;
	private final Handler handler;
	/**
	 * This object registers itself as a listener here only while waiting for a first fix at
	 * session start.
	 */
	private LocationNotifier locationNotifier;
	
	/**
	 * Rebuilt from scratch on each disk read, so getChainInfo returns null for ids absent from the
	 * last read or after clear.
	 */
	private HashMap<String, ChainInfo> chainInfoByChainId;
	
	public ChainDataSource(OfflineDataStore offlineDataStore, NotificationCenter notificationCenter, LocationNotifier locationNotifier) {
		this.offlineDataStore = offlineDataStore;
		this.notificationCenter = notificationCenter;
		this.locationNotifier = locationNotifier;
		
		// Both events are handled in onNotification, which compares against these same strings.
		notificationCenter.addObserver(this, "AppActivityManagerSessionStartEvent");
		notificationCenter.addObserver(this, "UserAccountIdChangedEvent");
		
		chainInfoByChainId = new HashMap<String, ChainInfo>();
		
		// The no-argument Handler binds to the constructing thread's Looper, so the constructor
		// must run on a thread that has one, and startLoad later runs on that same thread.
		handler = new Handler();
		handler.postDelayed(new Runnable()
		{
	        public void run() {
	        	// kick off read from disk after the constructor returns
	        	// so that the caller isn't called back synchronously
	        	startLoad();
	        }
	   }, 0);
	}
	
	public void clear() {
		// Removes the category from the offline store as well as from memory, so getChainInfo
		// returns null until a sync and disk read fill it again.
		offlineDataStore.clearCategory(3);
		chainInfoByChainId.clear();
	}
	
	public ChainInfo getChainInfo(String chainId) {
		return chainInfoByChainId.get(chainId);
	}
	
	private void startLoad() {
		// The entities come back through onCategoryReadFromDisk, which this object implements.
		offlineDataStore.getEntitiesForOfflineDataCategory(3, this);
	}
	
	/**
	 * The store's sync call takes a list of categories, so the single category is wrapped, and the
	 * trigger is passed through unchanged.
	 */
	private void syncChains(Integer syncTrigger) {
		ArrayList<Integer> offlineCategories = new ArrayList<Integer>();
		offlineCategories.add(3);
		offlineDataStore.syncOfflineDataCategories(offlineCategories, this, syncTrigger);
	}

	@Override
	public void onSyncFinished(int category, boolean hasUpdates) {
		// Other categories are ignored, and a sync without updates leaves the map as it is;
		// otherwise rereading from disk rebuilds the map.
		if (category == 3) {
			if (hasUpdates) {
				offlineDataStore.getEntitiesForOfflineDataCategory(category, this);
			}
		}
	}

	/**
	 * On failure the map keeps whatever the last disk read produced.
	 */
	@Override
	public void onSyncFailed(int category) {
		// Do nothing
	}

	@Override
	public void onCategoryReadFromDisk(int category,
			ArrayList<OfflineDataEntity> entitiesInCategory) {
		// Clearing first drops entries missing from this read; entities without chain info are
		// skipped, and a later entity with the same chainId overwrites an earlier one.
		chainInfoByChainId.clear();
		for (OfflineDataEntity entity : entitiesInCategory) {
			ChainInfo chainInfo = entity.chainInfo;
			if (chainInfo != null) {
				chainInfoByChainId.put(chainInfo.chainId, chainInfo);
			}
		}
		
		notificationCenter.notifyEvent(CHAINS_UPDATED_EVENT);
	}

	@Override
	public void onNotification(String notificationId, HashMap<String, Object> args) {
		if ("AppActivityManagerSessionStartEvent".equals(notificationId)) {
			// With no known fix, the sync waits for onLocationReceived; with a fix, it starts at
			// once.
			Location lastLocation = locationNotifier.getLastLocation();
			if (lastLocation == null) {
				locationNotifier.registerListener(this);
			} else {
				syncChains(1);
			}
		} else if ("UserAccountIdChangedEvent".equals(notificationId)) {
			// Clearing before the sync drops chains cached for the previous account.
			clear();
			syncChains(4);
		}
	}

	/**
	 * A failed fix starts no sync, and the listener stays registered until a location arrives.
	 */
	@Override
	public void onLocationFailed(int failureType) {
	}

	@Override
	public Integer getLocationFailedErrorAlertMessageId(int failureType) {
		return null;
	}

	@Override
	public Integer getLocationFailedClientLogEventType(int failureType) {
		return null;
	}

	@Override
	public void onLocationReceived(Location location) {
		// Unregistering first ends the one-shot wait, so later fixes do not start repeated syncs.
		locationNotifier.unregisterListener(this);
		syncChains(1);
	}
}
