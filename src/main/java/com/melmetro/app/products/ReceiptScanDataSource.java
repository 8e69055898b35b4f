/*
 * Keeps the set of product family ids the user has hidden, each with the time it was hidden, and
 * stores it as one Base64 string of a Java-serialized HashMap in an AsyncPersistentStringQueue
 * named after the user id. writeMap drops entries older than 31 days, then swaps the stored string
 * for the new one. When the queue reports it has loaded from disk, readMap decodes the stored
 * string, falling back to an empty map, and writes it back. One instance is created lazily, and
 * logout or account deletion destroys the queue and clears that instance.
 */
package com.melmetro.app.products;

import android.content.Context;

import com.melmetro.app.account.UserAccount;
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
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.util.encoders.Base64;

public class ReceiptScanDataSource implements AsyncPersistentStringQueue.IAsyncPersistentQueueCallback, INotificationObserver {
	/**
	 * Used as a single-slot store: every write pops the current string before adding its
	 * replacement.
	 */
	private static AsyncPersistentStringQueue queue;
	private static final String QUEUE_FILENAME_SUFFIX = "ReceiptScansQueue.dat";
	/**
	 * Maps product family id to the hide time in epoch milliseconds, kept as a decimal string that
	 * pruneMap parses with Long.valueOf.
	 */
	private HashMap<String, String> persistedMap = new HashMap<String, String>();
    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile ReceiptScanDataSource instance = null;
    private static final Object InstanceLock = new Object();
    /**
     * The cast comes first so the product is computed in long: 1000*60*60*24*31 is 2,678,400,000,
     * which is more than the int maximum of 2,147,483,647.
     */
    private static final long PRODUCTION_PRUNE_DELAY_MS = (long) 1000*60*60*24*31;// 31 days

    private ReceiptScanDataSource(Context context, UserAccount userAccount, NotificationCenter notificationCenter) {
		// The queue is static, so it is built only once per user: logout clears it, and the next
		// construction names its file after the current user id.
		if (queue == null) {
	        queue = new AsyncPersistentStringQueue(context, (userAccount.getUserId() + QUEUE_FILENAME_SUFFIX), this);
		}

        // Both events lead to onNotification, which tears down the queue and the singleton.
        notificationCenter.addObserver(this, "logout");
        notificationCenter.addObserver(this, "acctDeleted");
	}
	
	/**
	 * Arguments are used only by the call that creates the instance; later calls ignore them until
	 * a logout clears it.
	 */
	public static ReceiptScanDataSource getInstance(Context context, UserAccount userAccount, NotificationCenter notificationCenter) {
	    if (instance == null) {
	        synchronized (InstanceLock) {
	            if (instance == null) {
	                instance = new ReceiptScanDataSource(context, userAccount, notificationCenter);
	            }
	        }
	    }
	    return instance;
	}
		
	public void hideProduct(String productFamilyId) {
		// Hiding an id that is already hidden overwrites its timestamp, which restarts its 31-day
		// window.
		persistedMap.put(productFamilyId, Long.toString(System.currentTimeMillis()));
		writeMap();
	}
	
	/**
	 * Ids that are not hidden are skipped, so an empty list or unknown ids cause no disk write.
	 */
	public void unhideProducts(List<String> productFamilyIds) {
		boolean didMutate = false;
		for (String productFamilyId : productFamilyIds) {
			if (persistedMap.containsKey(productFamilyId)) {
				persistedMap.remove(productFamilyId);
				didMutate = true;
			}
		}
		if (didMutate) {
			writeMap();
		}
	}

	public Set<String> getHiddenProducts() {
		// This is the map's live key view, not a copy, so later hides and unhides show through it.
		return persistedMap.keySet();
	}
	
	private void writeMap() {
		// Pruning before serializing keeps expired entries out of the stored string.
		pruneMap();
		// The old string is held so that it can be pushed back if serialization fails, leaving the
		// queue as it was.
		String previouslyPersistedQueue = queue.popString();
		try {
			ByteArrayOutputStream boas = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(boas); 	
			oos.writeObject(persistedMap);
			oos.flush();
			oos.close();
			// Base64 turns the serialized bytes into text, because the queue stores only strings.
			String serializedObject = new String(Base64.encode(boas.toByteArray()));
			queue.addString(serializedObject);
		} catch (IOException e) {
			if (previouslyPersistedQueue != null) {
				queue.addString(previouslyPersistedQueue);
			}
		}
	}
	
	private void readMap() {
		String serializedMap = queue.popString();
		if (serializedMap == null) {
			persistedMap = new HashMap<String, String>();
			return;
		}
		try {
			ObjectInputStream s = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(serializedMap)));
			// Unchecked cast; the stored string is only ever written by writeMap from a
			// HashMap<String, String>.
			persistedMap = (HashMap<String, String>)s.readObject();
		} catch (IOException e) {
			// Unreadable or corrupt data resets to an empty map, so every hidden product shows
			// again.
			persistedMap = new HashMap<String, String>();
		} catch (ClassNotFoundException e) {
			persistedMap = new HashMap<String, String>();
		}
		// popString removed the stored string, so writing back restores it, pruned, as the queue's
		// only entry.
		writeMap();
	}
	
	private void pruneMap() {
		ArrayList<String> keysToRemove = new ArrayList<String>(); 
		long currentTimeMs = System.currentTimeMillis();
        long DESIRED_PRUNE_DELAY = PRODUCTION_PRUNE_DELAY_MS;
        
        // With the strict comparison below, an entry hidden 32 days ago is removed, one hidden 30
        // days ago is kept, and one exactly 31 days old is kept.
        long thirtyOneDaysAgoMillis = currentTimeMs - DESIRED_PRUNE_DELAY;
		for (Map.Entry<String, String> entry : persistedMap.entrySet()) {
			if (Long.valueOf(entry.getValue()) < thirtyOneDaysAgoMillis) {
				keysToRemove.add(entry.getKey());
			}
		}
		// Keys are collected first and removed afterwards, because removing inside the entrySet
		// loop would throw ConcurrentModificationException.
		for (String key : keysToRemove) {
			persistedMap.remove(key);
		}
	}

	@Override
	public void queueUpdatedFromDisk() {
		readMap();
	}

	@Override
	public void onNotification(String event, HashMap<String, Object> eventInfo) {
        if (event.equals("logout") || event.equals("acctDeleted")) {
            if (queue != null) {
                // Clearing both statics makes the next getInstance build a new queue file named
                // after whichever user is then signed in.
                queue.destroyQueue();
                queue = null;
                instance = null;
            }
        }		
    }

}
