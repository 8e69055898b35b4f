package com.melmetro.app.products;

import android.content.Context;
import android.text.TextUtils;

import com.melmetro.app.account.UserAccount;
import com.melmetro.app.flags.SKFlags;
import com.melmetro.app.persistence.AsyncPersistentStringQueue;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.util.encoders.Base64;

/**
 * This class is used to read/write/prune the hidden scans tile state
 * (only need to read in the app when there is state modification)
 */
public class ScansHiddenTilesManager implements AsyncPersistentStringQueue.IAsyncPersistentQueueCallback,
		INotificationObserver {

	private static AsyncPersistentStringQueue queue;
	private static final String QUEUE_FILENAME_SUFFIX = "HiddenScansQueue.dat";

	// 31 days
	private static final long PRODUCTION_PRUNE_DELAY_MS = 2678400000L;
	private static final long DEBUG_PRUNE_DELAY_MS = 10000L;
	private HashMap<String, String> persistedMap;
	private static final String COACH_MARK_COUNT_KEY = "COACH_MARK_COUNT";

	private static ScansHiddenTilesManager instance;

	/**
	 * Both singletons are static: the queue is created once and its file is named from the user id
	 * at that time, so a later instance still writes to the first user's file until onEvent tears
	 * it down.
	 */
	protected ScansHiddenTilesManager(Context context, 
			UserAccount userAccount, NotificationCenter notificationCenter) {
		super();
		persistedMap = new HashMap<String, String>();

		if (queue == null) {
			queue = new AsyncPersistentStringQueue(context, userAccount.getUserId() + 
					QUEUE_FILENAME_SUFFIX, this);
		}

		notificationCenter.addObserver(this, "logout");
		notificationCenter.addObserver(this, "acctDeleted");
	}

	public static ScansHiddenTilesManager getInstance(Context context, 
			UserAccount userAccount, NotificationCenter notificationCenter) {

		if (instance == null) {
			instance = new ScansHiddenTilesManager(context, userAccount, notificationCenter);
		}

		return instance;

	}

	public void hideProductFamily(String productFamilyId) {
		// overwrite any value previously stored in map to update last viewed date
		persistedMap.put(productFamilyId, Long.toString(System.currentTimeMillis()));		

		writeMap();
	}

	public void unhideProductFamilies(List<String> productFamilyIds) {
		boolean didMutate = false;

		for (String productFamilyId : productFamilyIds) {
			// Ids that are not present are skipped, and the map is only rewritten if at least one
			// was removed.
			if (persistedMap.containsKey(productFamilyId)) {
				persistedMap.remove(productFamilyId);
				didMutate = true;
			}
		}

		if (didMutate) {
			writeMap();
		}
	}

	public Set<String> getHiddenProductFamilies() {
		// This is a copy of the key set of the map, without the coach mark counter key.
		Set<String> families = new HashSet<String>(persistedMap.keySet());
		families.remove(COACH_MARK_COUNT_KEY);
		return families;
	}

	@SuppressWarnings("unchecked")
	private void writeMap() {
		// prune before adding, this will persist the pruning too
		pruneMap();

		ByteArrayOutputStream boas;
		String serializedObject;

		// pop the old map
		String previouslyPersistedQueue = queue.popString();

		try{
			boas = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(boas);
			oos.writeObject(persistedMap);
			oos.flush();
			oos.close();

			serializedObject = new String(Base64.encode(boas.toByteArray()));

			// The map goes in as Java serialization encoded with Base64, the only form readMap can
			// decode.
			queue.addString(serializedObject);
		} catch (IOException e) {
			// add back the previous queue if the serialization failed
			if (previouslyPersistedQueue != null) {
				queue.addString(previouslyPersistedQueue);
			}
		}
	}

	public int numCoachMarkImpressions() {
		return persistedMap.containsKey(COACH_MARK_COUNT_KEY) ?
				Integer.valueOf(persistedMap.get(COACH_MARK_COUNT_KEY)) : 0;
	}

	public void addViewedScannedTileImpression() {
		if (persistedMap.containsKey(COACH_MARK_COUNT_KEY)) {
			// The count is kept as a decimal string beside the timestamps and is never pruned.
			Integer newCount = Integer.valueOf(persistedMap.get(COACH_MARK_COUNT_KEY)) + 1;
			persistedMap.put(COACH_MARK_COUNT_KEY, newCount.toString());
		} else {
			persistedMap.put(COACH_MARK_COUNT_KEY, String.valueOf(1));
		}

		writeMap();
	}

	@SuppressWarnings("unchecked")
	private void readMap() {
		ObjectInputStream stream;
		String serializedMap = queue.popString();

		if (TextUtils.isEmpty(serializedMap)) {
			// nothing persisted, set the persisted map ivar to be an empty hash map
			persistedMap = new HashMap<String, String>();
		} else {
			try{
				stream = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(serializedMap)));
				persistedMap = (HashMap<String, String>) stream.readObject();
			} catch (IOException e){
				persistedMap = new HashMap<String, String>();
			}catch (ClassNotFoundException e) {
				persistedMap = new HashMap<String, String>();
			}

			// write out the HashMap again - prune if necessary first
			writeMap();
		}
	}

	private void pruneMap() {
		Iterator<Map.Entry<String, String>> iterator;
		ArrayList<String> keysToRemove = new ArrayList<String>();

		final long PRUNE_DELAY_MS;
		if (SKFlags.getInstance().isFlagEnabled(
				"FEATURE_FLAG_SCANS_FOR_LOCATION_V2_SHORT_PRUNE_TIME")) {
			PRUNE_DELAY_MS = DEBUG_PRUNE_DELAY_MS;
		} else {
			PRUNE_DELAY_MS = PRODUCTION_PRUNE_DELAY_MS;
		}

		// The cutoff is now minus 2678400000 ms (31 days), or now minus 10 seconds when the flag
		// is on; entries viewed before it are dropped.
		long thirtyOneDaysAgoMillis = System.currentTimeMillis() - PRUNE_DELAY_MS;

		iterator = persistedMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			boolean isCoachMarkEntry = entry.getKey().equals(COACH_MARK_COUNT_KEY);
			if (!isCoachMarkEntry) {
				// Every key except the coach mark counter must hold a millisecond timestamp, or
				// Long.valueOf throws NumberFormatException.
				long persistedLongValue = Long.valueOf(entry.getValue());				
				if (persistedLongValue < thirtyOneDaysAgoMillis) {
					keysToRemove.add(entry.getKey());									
				}					
			}
		}

		// Keys are collected first and removed after the loop, so the map is never changed while
		// its entry set is being iterated.
		for (String key : keysToRemove) {
			persistedMap.remove(key);
		}		
	}

	/*
	 * IAsyncPersistentQueueCallback Methods
	 */
	@Override
	public void queueUpdatedFromDisk() {
		// read the map when there is any change to the queue
		readMap();
	}

	/*
	 * INotificationObserver Methods
	 */

	@Override
	public void onNotification(String eventName, HashMap<String, Object> args) {
		if (eventName.equals("logout") || eventName.equals("acctDeleted")) {
			if (queue != null) {
				queue.destroyQueue();
				// Clearing the instance and the queue lets the next getInstance build a fresh
				// manager with a queue for the current user.
				queue = null;
				instance = null;
			}
		}		      
	}
}
