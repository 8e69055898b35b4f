/*
 * Keeps a HashMap in memory and persists it to a single file with Java serialization. The
 * constructor starts loading at once, either on a single-thread executor or wrapped in SyncFuture
 * when synchronous. The first accessor then blocks in loadMap until that load finishes and caches
 * the result. Each mutation calls scheduleSave, which either writes immediately or posts one
 * delayed write to a Handler. writeToDisk snapshots the map into a MapWriter, which replaces the
 * file through AtomicFile. shutdown flushes any pending save, drains the executor and then
 * installs a new one; containsKey, containsValue, isEmpty and putAll throw
 * UnsupportedOperationException.
 */
package com.melmetro.app.persistence;

import android.os.Handler;
import android.util.Log;

import androidx.core.util.AtomicFile;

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
 * A minimal map implementation backed by a file stored on disk.
 * 
 */
public class FileBackedMap<K extends Serializable, V extends Serializable> implements Map<K, V> {
    
    /**
     * Delay before a posted save runs. Changes made within this window share one write, because
     * savePending stays true until the posted runnable has run.
     */
    public static final int SAVE_DELAY_MS = 1000;
    /**
     * Applies to each of the two awaitTermination calls in shutdown, so shutdown can block for up
     * to 120 seconds.
     */
    public static final int SHUTDOWN_TIMEOUT_SECONDS = 60;
    
    public final String path;
    /**
     * When true, loads and writes run on the caller's thread, and scheduleSave writes immediately
     * instead of posting a delayed save.
     */
    public final boolean synchronous;
    /**
     * Bound to the Looper of the constructing thread, so delayed saves run on that thread.
     */
    public final Handler handler;
    
    /**
     * Null until loadMap obtains a map, and null again after invalidate; once set, loadMap returns
     * it without blocking.
     */
    public HashMap<K, V> map;
    /**
     * Cleared by loadMap's finally after get, whether the load succeeded or threw, so a failed
     * load is retried only by a new loadAsync call.
     */
    public Future<HashMap<K, V>> loadFuture;
    /**
     * True from posting a delayed save until that save has run; while true, further scheduleSave
     * calls do nothing.
     */
    public boolean savePending;
    /**
     * A single thread, so loads and writes finish in the order they were submitted and later
     * writes overwrite earlier ones on disk.
     */
    public ExecutorService executor;
    
    public FileBackedMap(String path) {
        this(path, false);
    }
    
    public FileBackedMap(String path, boolean synchronous) {
        this.path = path;
        this.synchronous = synchronous;
        // The no-argument Handler constructor uses the calling thread's Looper, so the constructor
        // must run on a thread that has one.
        this.handler = new Handler();
        
        executor = Executors.newSingleThreadExecutor();
        // Starting the load here lets the first accessor wait only for whatever remains of the
        // read.
        loadAsync();
    }
    
    @Override
    public V get(Object key) {
        // A null result means either that the key is absent or that no map could be loaded.
        HashMap<K, V> map = loadMap();
        
        if (map != null) {
            return map.get(key);
        }
        
        return null;
    }
    
    @Override
    public void clear() {
        HashMap<K, V> map = loadMap();
        
        if (map != null) {
            map.clear();
            
            scheduleSave();
        }
    }
    
    @Override
    public boolean containsKey(Object key) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean containsValue(Object object) {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Returns the cached map if there is one; otherwise it blocks on the pending load and caches
     * the result. It returns null when no load is pending, for example after invalidate, or when
     * get throws. For example, the first call after construction waits for MapReader; if the file
     * held three entries, every later call returns that same three-entry instance.
     */
    public final HashMap<K, V> loadMap() {
        if (map != null) {
            return map;
        }

        if (loadFuture != null) {
            try {
                map = loadFuture.get();
                if (map == null) {
                    // We failed to get data from disk - create a new map, and
                    // schedule a write
                    map = new HashMap<K, V>();
                    scheduleSave();
                }

                return map;

            } catch (InterruptedException e) {
                // Both failures fall through to return null, and the finally block still clears
                // loadFuture.
                Log.w(getClass().getName(), e.toString());
            } catch (ExecutionException e) {
                Log.w(getClass().getName(), e.toString());
            } finally {
                // The future is no longer needed once map is set; on failure, clearing it allows
                // loadAsync to start a fresh read.
                loadFuture = null;
            }
        }

        return null;
    }
    
    /**
     * Does not block or trigger a load.
     */
    public boolean isLoaded() {
        return map != null;
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        HashMap<K, V> map = loadMap();
        
        if (map != null) {
            // A live view of the backing map. Changes made through it do not call scheduleSave, so
            // they reach disk only with a later save.
            return map.entrySet();
        }
        
        // A fresh empty set when nothing is loaded; changes to it do not affect any map.
        return new HashSet<Entry<K, V>>();
    }

    @Override
    public boolean equals(Object o) {
        HashMap<K, V> map = loadMap();
        
        if (map != null) {
            // HashMap.equals compares entries with any Map, so this equals any Map holding the
            // same entries.
            return map.equals(o);
        }
        
        // Falls back to identity equality when no map could be loaded, and hashCode falls back the
        // same way.
        return super.equals(o);
    }

    @Override
    public V put(K key, V value) {
        HashMap<K, V> map = loadMap();
        
        V ret = null;
        if (map != null) {
            // Schedules a save even when the new value equals the old one.
            ret = map.put(key, value);
            scheduleSave();
        }
        
        return ret;
    }

    @Override
    public V remove(Object key) {
        HashMap<K, V> map = loadMap();
        
        V ret = null;
        if (map != null) {
            // A key mapped to a null value also yields null here, so removing it does not schedule
            // a save.
            ret = map.remove(key);
            // No point saving if nothing changed
            if (ret != null) {
                scheduleSave();
            }
        }
        
        return ret;
    }
    
    /**
     * Has three paths. If a save is already pending, nothing happens, because that save clones the
     * map when it runs and so picks up this change. If synchronous, it writes now. Otherwise it
     * posts a delayed save. For example, puts at 0 ms and 300 ms produce one write at about 1000
     * ms that contains both.
     */
    public final void scheduleSave() {
        if (savePending) {
            return;
        }
        
        if (synchronous) {
            writeToDisk();
            return;
        }
        
        savePending = true;
        handler.postDelayed(new Runnable() {
            public void run() {
                writeToDisk();
                // Cleared after the write is submitted, so any change after this point posts a new
                // save.
                savePending = false;
            }
        }, SAVE_DELAY_MS);
    }
    
    @Override
    public int hashCode() {
        HashMap<K, V> map = loadMap();
        
        if (map != null) {
            return map.hashCode();
        }
        
        return super.hashCode();
    }

    @Override
    public boolean isEmpty() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Set<K> keySet() {
        HashMap<K, V> map = loadMap();
        
        if (map != null) {
            // A live view; removing keys through it does not schedule a save.
            return map.keySet();
        }
        
        return new HashSet<K>();
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Writes a pending save before shutting the executor down, so the write is queued while
     * submissions are still accepted. The posted Handler runnable is not removed, so it still runs
     * later and writes again through the replacement executor.
     */
    public void shutdown() {
        if (savePending) {
            writeToDisk();
        }
        
        // Queued tasks still run, but new submissions are refused; writeToDisk returns early until
        // the executor is replaced.
        executor.shutdown();
        try {
            // Wait for writes to end, up to some limit
            if (!executor.awaitTermination(SHUTDOWN_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                // If we fail to wait on the writes, forcefully cancel them
                executor.shutdownNow();
                // Second wait after shutdownNow has interrupted the running tasks.
                if (!executor.awaitTermination(SHUTDOWN_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                    Log.e(getClass().getName(), "Thread pool did not terminate");
                }
            }
        } catch (InterruptedException e) {
            // (Re-)Cancel if current thread also interrupted
            executor.shutdownNow();
        } finally {
            // Runs on every exit path, so the instance can load and save again after shutdown.
            executor = Executors.newSingleThreadExecutor();
        }
    }
    
    /**
     * Drops the cached map and any pending load without saving. Until loadAsync is called, get
     * returns null and size returns 0, and a pending delayed save finds map null and writes
     * nothing.
     */
    public void invalidate() {
        map = null;
        // A load already submitted still runs on the executor, but its result is discarded.
        loadFuture = null;
    }
    
    public final void loadAsync() {
        if (map != null || loadFuture != null) {
            // Either we already loaded the map, or we are in the process of
            // doing so
            return;
        }
        
        MapReader reader = new MapReader(path);
        if (synchronous) {
            // Not submitted to the executor; loadMap reads the result through the same Future
            // interface in both modes.
            loadFuture = new SyncFuture<HashMap<K, V>>(reader);
        } else {
            loadFuture = executor.submit(reader);
        }
    }
    
    public final void writeToDisk() {
        // Writes are dropped while the executor is shut down.
        if (executor.isShutdown()) {
            return;
        }
        
        if (map == null) {
            return;
        }
        
        // MapWriter clones the map on this thread, so changes made afterwards do not affect this
        // write. The clone is shallow, so keys and values are shared with the live map.
        Runnable writer = new MapWriter(path, map);
        if (synchronous) {
            writer.run();
        } else {
            executor.submit(writer);
        }
    }

    @Override
    public int size() {
        HashMap<K, V> map = loadMap();
        // A failed load reports 0, the same as an empty map.
        return map == null ? 0 : map.size();
    }

    @Override
    public Collection<V> values() {
        HashMap<K, V> map = loadMap();
        
        if (map != null) {
            return map.values();
        }
        return new HashSet<V>();
    }
    
    /**
     * Serializes one snapshot through AtomicFile. Bytes go to a new file; finishWrite commits it
     * in place of the old one, and failWrite discards it and keeps the previous contents.
     */
    public class MapWriter implements Runnable {

        public final String path;
        public final HashMap<K, V> snapshot;

        public MapWriter(String path, HashMap<K, V> map) {
            this.path = path;
            // HashMap.clone copies the table but not the keys and values.
            this.snapshot = (HashMap<K, V>) map.clone();
        }

        @Override
        public void run() {
            File file = new File(path);
            File directory = file.getParentFile();
            
            // If mkdirs fails, startWrite throws an IOException, which the catch below logs.
            if (!directory.exists()) {
                directory.mkdirs();
            }
            
            // Use AtomicFile so writing is atomic
            AtomicFile aFile = new AtomicFile(file);
            FileOutputStream outStream = null;
            
            try {
                outStream = aFile.startWrite();
                
                ObjectOutputStream out = null;
                // The object stream is flushed but never closed, because closing it would close
                // outStream before finishWrite can sync and commit it.
                try {
                    out = new ObjectOutputStream(outStream);
                    out.writeObject(snapshot);
                    out.flush();
                } finally {
                    if (out != null) {
                        // finishWrite/failWrite close the underlying stream after syncing it.
                        out.flush();
                    }
                }
                
                // Syncs and closes the stream, then makes the new file the current one.
                aFile.finishWrite(outStream);
                
            } catch (IOException e) {
                Log.w(getClass().getName(), e.toString());
                if (outStream != null) {
                    // Deletes the partial new file and keeps the previous contents.
                    aFile.failWrite(outStream);
                }
            }
        }
    }
    
    /**
     * Returns null when the directory is missing, the file is missing or unreadable, or a class
     * cannot be found. loadMap turns null into an empty map and schedules a save.
     */
    public class MapReader implements Callable<HashMap<K, V>> {
        
        public final String path;
        
        public MapReader(String path) {
            this.path = path;
        }
        
        @SuppressWarnings("unchecked")
        @Override
        public HashMap<K, V> call() {
            File file = new File(path);
            File directory = file.getParentFile();
            
            // A missing directory means no file can exist yet, so it creates the directory and
            // returns null without trying to read.
            if (!directory.exists()) {
                directory.mkdirs();
                return null;
            }
            
            // Use AtomicFile so reading is atomic
            AtomicFile aFile = new AtomicFile(file);
            FileInputStream inStream = null;
            HashMap<K, V> map = null;

            try {
                inStream = aFile.openRead();
                
                ObjectInputStream in = null;
                try {
                    in = new ObjectInputStream(inStream);
                    // Only the HashMap type is checked; K and V are erased, so a mismatch surfaces
                    // later, where entries are used. A stored object that is not a HashMap throws
                    // ClassCastException, which is not caught here; through the executor, loadMap
                    // sees it as an ExecutionException.
                    map = (HashMap<K, V>) in.readObject();
                } finally {
                    // Closing the ObjectInputStream also closes inStream. If its constructor
                    // threw, for example on an empty or corrupt header, inStream is closed
                    // directly.
                    if (in != null) {
                        in.close();
                    } else {
                        inStream.close();
                    }
                }

            } catch (IOException e) {
                Log.w(getClass().getName(), e.toString());
            } catch (ClassNotFoundException e) {
                Log.w(getClass().getName(), e.toString());
            }
            
            // Still null after any caught failure.
            return map;
        }
        
    }
    
}
