package com.melmetro.sdk.zone.ble;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.Log;

import com.melmetro.sdk.scanner.Beacon;
import com.melmetro.sdk.scanner.ShopBeaconInfo;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Records all of the beacons we have seen for quick reference.
 */
public class BeaconHistory implements Map<Beacon,ShopBeaconInfo> {
    private static final String TAG = BeaconHistory.class.getSimpleName();

    /**
     * Static, so every BeaconHistory instance shares one map, whatever filename each was given;
     * only the first constructor call reads its file.
     */
    private static ConcurrentHashMap<Beacon,ShopBeaconInfo> allSeenBeacons;

    private final ExecutorService executorService;
    private final Context context;
    private final String filename;

    @Nullable
    private Future<?> saveFuture;

    /**
     * This constructor accepts an {@link ExecutorService} to run file writes to, since this
     * collection should report {@code contains} information immediately, and writes to disk might
     * build a queue. We need a particular thread to run on to serialize writes to disk and make
     * sure they happen in sequence.
     * @param context the context to use to access the filesystem
     * @param filename the file we are reading/(writing to) our beacon history from
     * @param executorService the executor service to run writes on
     */
    public BeaconHistory(Context context, String filename, ExecutorService executorService) {
        this.context = context.getApplicationContext();
        this.filename = filename;
        this.executorService = executorService;
        loadMap();
    }

    /**
     * Unchecked cast of the deserialized object is suppressed here.
     */
    @SuppressWarnings("all")
    private void loadMap() {
        // ensure one staticly shared instance
        if (allSeenBeacons == null) {
            try (FileInputStream istream = context.openFileInput(filename);
                 ObjectInputStream oistream = new ObjectInputStream(istream)) {
                // Any failure, including a missing file, a corrupt stream or a cast error, leaves
                // history empty instead of failing construction.
                allSeenBeacons = (ConcurrentHashMap<Beacon, ShopBeaconInfo>) oistream.readObject();
            } catch (Exception e) {
                allSeenBeacons = new ConcurrentHashMap<>();
            }
        }
    }

    private void saveToDisk() {
        // At most one save is queued at a time; a save requested while one is still running is
        // skipped, so the newest changes reach disk only on the next mutation after it finishes.
        if(this.saveFuture == null || saveFuture.isDone()) {
            this.saveFuture = executorService.submit(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Saving beacon history to disk");
                    try (FileOutputStream ostream = context.openFileOutput(filename, Context.MODE_PRIVATE);
                         ObjectOutputStream ooStream = new ObjectOutputStream(ostream)) {
                        // Writes the live concurrent map, so entries added during the write may or
                        // may not be included.
                        ooStream.writeObject(allSeenBeacons);
                        ooStream.close();
                    } catch (IOException ex) {
                        Log.e(TAG, "Error saving beacon cache.", ex);
                    }
                }
            });
        }
    }

    @Override
    public boolean containsKey(Object key) {
        return allSeenBeacons.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return allSeenBeacons.containsValue(value);
    }

    @Override
    public @NonNull Set<Entry<Beacon, ShopBeaconInfo>> entrySet() {
        return allSeenBeacons.entrySet();
    }

    @Override
    public ShopBeaconInfo get(Object key) {
        return allSeenBeacons.get(key);
    }

    @Override
    public boolean isEmpty() {
        return allSeenBeacons.isEmpty();
    }

    @Override
    public @NonNull Set<Beacon> keySet() {
        // Read-only view, so removals cannot bypass saveToDisk; entrySet and values still expose
        // the live map.
        return Collections.unmodifiableSet(((AbstractMap<Beacon, ShopBeaconInfo>) allSeenBeacons).keySet());
    }

    @Override
    public int size() {
        return allSeenBeacons.size();
    }

    @Override
    public @NonNull Collection<ShopBeaconInfo> values() {
        return allSeenBeacons.values();
    }

    @Override
    public void clear() {
        allSeenBeacons.clear();
        saveToDisk();
    }

    @Override
    public ShopBeaconInfo put(Beacon key, ShopBeaconInfo value) {
        ShopBeaconInfo oldValue = allSeenBeacons.put(key, value);
        saveToDisk();
        return oldValue;
    }

    @Override
    public void putAll(Map<? extends Beacon, ? extends ShopBeaconInfo> map) {
        allSeenBeacons.putAll(map);
        saveToDisk();
    }

    @Override
    public ShopBeaconInfo remove(Object key) {
        ShopBeaconInfo oldValue = allSeenBeacons.remove(key);
        saveToDisk();
        return oldValue;
    }
}
