package com.melmetro.app.persistence;

import android.os.Handler;
import androidx.core.util.AtomicFile;
import android.util.Log;

import com.melmetro.app.util.SyncFuture;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Stores a map in the filesystem. Map operations are performed synchronously in-memory,
 * so this map will behave exactly like a map that is in memory for longer-than-process lifetime.
 * Saving to disk is performed asynchronously on a background thread.
 */
public class PersistentMap<K extends Serializable, V extends Serializable> implements Map<K, V> {
    /** The delay between a modification to the map and data being serialized to disk. */
    private static final int WRITE_DELAY_MS = 1000;

    /** The maximum time to give any active threads to terminate during shutdown. */
    private static final int SHUTDOWN_WAIT_SECS = 60;

    /** The internal representation of the map being stored in the filesystem. */
    private HashMap<K, V> internalMap;

    /** The future used to load from disk. */
    private Future<HashMap<K, V>> loadFuture;

    /** The executor that will handle load and save operations. A single-thread executor ensures
     * that no save operations can complete out-of-order. */
    private ExecutorService executor;
    /**
     * The Handler binds to the Looper of the thread that runs the constructor. Delayed saves run
     * on that thread, so construct this map on a thread that has a Looper.
     */
    private final Handler handler;

    private final String filePath;

    /** forceSynchronousFileAccess setting, used for testing. */
    private final boolean forceSynchronousFileAccess;

    /** A flag set to true when a save is scheduled, and set to false after it has been started. */
    private boolean scheduledSave;

    public PersistentMap(String filePath) {
        this(filePath, false);
    }

    /** Creates a persistent map that stores data in the specified file. The persistent map will
     * load all data from that file immediately and save on changes. Any thread that calls a
     * map method before the initial load completes will be blocked until the load is
     * complete.
     *
     * @param filePath The filesystem location to store the data in
     * @param forceSynchronousFileAccess Only set true for unit testing
     */
    public PersistentMap(String filePath, boolean forceSynchronousFileAccess) {
        this.filePath = filePath;
        this.forceSynchronousFileAccess = forceSynchronousFileAccess;
        handler = new Handler();
        executor = Executors.newSingleThreadExecutor();
        // The load is queued first on the single-thread executor, so every later save runs after
        // it.
        startLoad();
    }

    ////////////////////////
    // Map interface

    /** Unimplemented.
     * @throws UnsupportedOperationException always */
    @Override
    public boolean isEmpty() { throw new UnsupportedOperationException(); }

    /** Returns the number of items stored by the map. Blocks if the initial load hasn't completed.
     * @return The number of K/V pairs in the map. */
    @Override
    public int size() {
        HashMap<K, V> map = getMapOrBlock();
        // If the load failed, the map reports zero entries, and put, remove and clear do nothing.
        return (map == null) ? 0 : map.size();
    }

    /** Unimplemented.
     * @throws UnsupportedOperationException always */
    @Override
    public boolean containsKey(Object key) { throw new UnsupportedOperationException(); }

    /** Unimplemented.
     * @throws UnsupportedOperationException always */
    @Override
    public boolean containsValue(Object value) { throw new UnsupportedOperationException(); }

    /** Returns the value for the specified key
     * @param key
     * @return The value for the key */
    @Override
    public V get(Object key) {
        HashMap<K, V> map = getMapOrBlock();
        // Returns null when the load failed, the same result as a missing key.
        return (map != null) ? map.get(key) : null;
    }

    /** Returns the keyset for the map
     * @return The set of keys */
    @Override
    public Set<K> keySet() {
        HashMap<K, V> map = getMapOrBlock();
        // On a failed load this is a new empty set that is not linked to anything. Changes made
        // through any view, even on success, do not schedule a save.
        return (map != null) ? map.keySet() : new HashSet<K>();
    }

    /** Returns values for the map
     * @return The set of values */
    @Override
    public Collection<V> values() {
        HashMap<K, V> map = getMapOrBlock();
        return (map != null) ? map.values() : new HashSet<V>();
    }

    /** Returns the entry set for the map
     * @return The set of key/value pairs */
    @Override
    public Set<Entry<K, V>> entrySet() {
        HashMap<K, V> map = getMapOrBlock();
        return (map != null) ? map.entrySet() : new HashSet<Map.Entry<K, V>>();
    }

    /** Updates the specified key\value pair
     * @param key The key to update. Must be the same type as K
     * @param value The value to set. Must be the same type as V
     * @return The previous value for key, or null if it was not set */
    @Override
    public V put(K key, V value) {
        V result = null;
        HashMap<K, V> map = getMapOrBlock();
        if (null != map) {
            // Only put, remove and clear schedule a save. Changes made through the keySet, values
            // or entrySet views are written only when one of these runs later.
            result = map.put(key, value);
            scheduleFlush();
        }
        return result;
    }

    /** Unimplemented. Does not add maps in bulk
     * @param map  */
    @Override
    public void putAll(Map<? extends K, ? extends V> map) { throw new UnsupportedOperationException(); }

    /** Removes the specified key from the map
     * @param key The key to remove.
     * @return The previous value for key, or null if it was not set */
    @Override
    public V remove(Object key) {
    	V result = null;
        HashMap<K, V> map = getMapOrBlock();
        if (null != map) {
        	result = map.remove(key);
            // Removing an absent key, or a key mapped to null, does not trigger a write.
            if (null != result) {
                scheduleFlush();
            }
        }
        return result;
    }

    /** Clears the map */
    @Override
    public void clear() {
        HashMap<K, V> map = getMapOrBlock();
        if (null != map) {
            map.clear();
            // A save is scheduled even when the map was already empty.
            scheduleFlush();
        }
    }

    /** Performs equals comparison for the map
     * @param obj The object to compare with
     * @return True if objects are equal */
    @Override
    public boolean equals(Object obj) {
        HashMap<K, V> map = getMapOrBlock();
        // Before a successful load, this falls back to identity comparison.
        return (map != null) ? map.equals(obj) : super.equals(obj);
    }

    /** Generates hashcode for the map
     * @return The hashcode */
    @Override
    public int hashCode() {
        HashMap<K, V> map = getMapOrBlock();
        return (null != map) ? map.hashCode() : super.hashCode();
    }

    //////////////////////
    // Public methods

    /** Returns true if the map is loaded, false otherwise
     * @return Load status */
    public boolean isLoaded() {
        // Do not call getMapOrBlock here, because it blocks until load completes
        return internalMap != null;
    }

    /** Stop executor and wait for active tasks to complete */
    public void shutdown() {
        // A pending delayed save is queued now so that it is written before the executor stops.
        if (scheduledSave) {
            startSaveToDisk();
        }

        executor.shutdown();
        try {
            // Waits up to 60 s, then interrupts the tasks and waits up to 60 s more. The caller
            // can block for up to 120 s in total.
            if (!executor.awaitTermination(SHUTDOWN_WAIT_SECS, TimeUnit.SECONDS)) {
                // Tasks did not complete in the allotted time, cancel them
                executor.shutdownNow();

                if (!executor.awaitTermination(SHUTDOWN_WAIT_SECS, TimeUnit.SECONDS)) {
                    Log.e(getClass().getName(), "Thread pool did not terminate");
                }
            }
        } catch (InterruptedException e) {
            // (Re-cancel if this thread itself is interrupted)
            executor.shutdownNow();
        } finally {
            // A fresh executor lets the map keep saving after shutdown returns.
            executor = Executors.newSingleThreadExecutor();
        }
    }

    //////////////////////
    // Internal methods

    /** Returns the internal map, blocking until the initial load has completed.
     * Clears loadFuture once it has been consumed.
     * @return The internal map that stores data, or null if the load failed
     */
    private synchronized HashMap<K, V> getMapOrBlock() {
        if (internalMap != null) {
            return internalMap;
        } else if (loadFuture != null) {
            try {
                // Blocks the calling thread until the load task finishes.
                internalMap = loadFuture.get();
                if (internalMap == null) {
                    // If the data wasn't previously saved, then flush it to disk
                    internalMap = new HashMap<>();
                    // A missing or unreadable file gives an empty map, and the save creates or
                    // overwrites the file.
                    scheduleFlush();
                }
            } catch (InterruptedException | ExecutionException ex) {
                Log.w(getClass().getName(), ex.toString());
                // loadFuture is cleared in finally, so after a failure every later call returns
                // null and the load is not retried.
                internalMap = null;
            } finally {
                loadFuture = null;
            }
        }
        return internalMap;
    }

    private void startLoad() {
        // Ensures the load runs at most once.
        if (internalMap != null || loadFuture != null) {
            return;
        }
        Callable task = new LoadFromDiskCallable(filePath);
        if (forceSynchronousFileAccess) {
            // In test mode the load does not go through the executor.
            loadFuture = new SyncFuture<>(task);
        } else {
            loadFuture = executor.submit(task);
        }
    }

    private void scheduleFlush() {
        // Changes made within WRITE_DELAY_MS share one save. The snapshot is taken when the delay
        // ends, so it includes all of those changes.
        if (!scheduledSave) {
            if (forceSynchronousFileAccess) {
                // In test mode every change is written at once, on the calling thread.
                startSaveToDisk();
            } else {
                scheduledSave = true;
                handler.postDelayed(new Runnable() {
                    public void run() {
                        startSaveToDisk();
                        scheduledSave = false;
                    }
                }, WRITE_DELAY_MS);
            }
        }
    }

    private void startSaveToDisk() {
        // Skips saving while the executor is stopped.
        if (executor.isShutdown()) {
            return;
        }

        HashMap<K, V> map = internalMap;

        // Nothing has been loaded; if so, don't save
        if (map == null) {
            return;
        }

        // The constructor clones the map here, on the calling thread, so the background write sees
        // no later changes.
        Runnable task = new SaveToDiskRunnable(filePath, map);
        if (forceSynchronousFileAccess) {
            task.run();
        } else {
            executor.submit(task);
        }
    }

    /** For testing only. */
    public void simulateFailedLoad() {
        internalMap = null;
        loadFuture = null;
    }

    ////////////////////////////////////////////////////////////////////
    // Simple helper classes
    private class LoadFromDiskCallable implements Callable<HashMap<String, Serializable>> {
        private final String filePath;
        public LoadFromDiskCallable(String filePath) {
            this.filePath = filePath;
        }

        @SuppressWarnings("unchecked")
		@Override
        public HashMap<String, Serializable> call() {
            HashMap<String, Serializable> map = null;

            File f = new File(filePath);
            File parent = f.getParentFile();
            // Without a parent directory there can be no saved file. The directory is created and
            // null is returned, which the caller treats as a new empty map.
            if (!parent.exists()) {
                parent.mkdirs();

            } else {
                // AtomicFile.openRead falls back to the backup left by an unfinished write.
                AtomicFile file = new AtomicFile(f);
                FileInputStream inputStream = null;

                try {
                    inputStream = file.openRead();
                    ObjectInputStream oistream = null;
                    try {
                        oistream = new ObjectInputStream(inputStream);
                        map = (HashMap<String, Serializable>) oistream.readObject();
                    } finally {
                        if (oistream != null) {
                            oistream.close();
                        } else {
                            inputStream.close();
                        }
                    }
                } catch (IOException | ClassNotFoundException ex) {
                    // A read failure is only logged. The resulting null leads to a new empty map,
                    // which overwrites this file on the next save.
                    Log.w(getClass().getName(), ex.toString());

                }
            }

            // Null if nothing could be loaded
            return map;
        }
    }

    /** Saves the specified map to disk. The map is cloned on construction,
     * so future updates to the map will not be reflected in the saved version */
    private class SaveToDiskRunnable implements Runnable {
        private final String filePath;
        private final HashMap<K, V> data;
        public SaveToDiskRunnable(String filePath, HashMap<K, V> data) {
            this.filePath = filePath;
            // This is a shallow clone, so keys and values are shared with the live map.
            this.data = (HashMap<K, V>) data.clone();
        }

        @SuppressWarnings("unchecked")
		@Override
        public void run() {
            //first create the folder for the file if it doesn't exist
            File f = new File(filePath);
            File parent = f.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }

            AtomicFile file = new AtomicFile(f);
            FileOutputStream fos = null;

            try {
                fos = file.startWrite();
                ObjectOutputStream oostream = null;
                try {
                    oostream = new ObjectOutputStream(fos);
                    oostream.writeObject(data);
                    oostream.flush();
                    // The target file is replaced only after the whole object has been written.
                    // failWrite keeps the previous version.
                    file.finishWrite(fos);
                } finally {
                    if (oostream != null) {
                        oostream.close();
                    }
                }
            } catch (IOException ex) {
                Log.w(getClass().getName(), ex.toString());
                if (null != fos) {
                    file.failWrite(fos);
                }
            }
        }
    }
}
