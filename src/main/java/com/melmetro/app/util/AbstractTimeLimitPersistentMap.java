/*
 * Keeps a string map in which each value is stored behind the time it was written, and persists
 * the whole map as the Base64 text of a Java-serialized HashMap in a per-user
 * AsyncPersistentStringQueue. Subclasses supply a cutoff time through getExpirationMillis and a
 * queue name suffix. Entries stamped before the cutoff are dropped on every save and read back as
 * null by getValue. Each mutating method changes entries first and then calls save, which prunes
 * and rewrites the stored state. The queue signals readiness through onQueueReady, which loads the
 * stored map, and a user account id change flushes the queue.
 */
package com.melmetro.app.util;

import android.content.Context;
import android.text.TextUtils;

import org.bouncycastle.util.encoders.Base64;

import com.melmetro.app.account.UserAccount;
import com.melmetro.app.persistence.AsyncPersistentStringQueue;

import androidx.annotation.CallSuper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractTimeLimitPersistentMap
        implements AsyncPersistentStringQueue.Listener,
                INotificationObserver {
    public static final String SEPARATOR = "--";
    /**
     * Values have the form "<millis>" or "<millis>--<value>", as built by withTimestamp.
     */
    public HashMap<String, String> entries = new HashMap<>();
    public AsyncPersistentStringQueue queue;

    public AbstractTimeLimitPersistentMap(
            Context context, UserAccount userAccount, NotificationCenter notificationCenter
    ) {
        // getNameSuffix is called here, during construction and before subclass fields are
        // assigned, so overrides must return a value that does not depend on them. The queue name
        // is the user id followed by that suffix.
        if (queue == null) {
            queue = new AsyncPersistentStringQueue(context.getApplicationContext(),
                    userAccount.getUserId() + getNameSuffix(), this);
        }
        notificationCenter.addObserver(this, "UserAccountIdChangedEvent", true);
    }

    @Override
    public void onQueueReady() {
        load();
    }

    public String withTimestamp(String value) {
        // Example: at 1000 ms, "abc" becomes "1000--abc" and null becomes "1000", which
        // extractValue later reads back as null.
        return System.currentTimeMillis() + (value != null ? SEPARATOR + value : "");
    }

    @CallSuper
    public void flushQueue() {
        if (queue != null) {
            queue.flush();
        }
    }

    public abstract long getExpirationMillis();

    public abstract String getNameSuffix();

    public Set<String> keys() {
        return new HashSet<>(entries.keySet());
    }

    public int size() {
        return entries.size();
    }

    public long parseTimestamp(String value) {
        // Reads the millis before the first separator; a value without a parseable number there
        // throws NumberFormatException.
        return Long.valueOf(value.split(SEPARATOR)[0]);
    }

    @Override
    public void onNotification(String eventName, HashMap<String, Object> info) {
        if (eventName.equals("UserAccountIdChangedEvent")) {
            flushQueue();
        }
    }

    public String getValue(String key) {
        // Returns null for a missing key, an expired key and a key stored without a value, so the
        // result alone can't tell these apart.
        return isFresh(key) ? extractValue(entries.get(key)) : null;
    }

    public String extractValue(String value) {
        String[] pieces = value.split(SEPARATOR);
        // Example: "1000--abc" splits into two pieces and yields "abc"; "1000" splits into one
        // piece and yields null.
        return pieces.length > 1 ? pieces[1] : null;
    }

    public boolean isFresh(String key) {
        // An entry is fresh only when its timestamp is later than the cutoff, so
        // getExpirationMillis must return a point in time, not a duration.
        return entries.containsKey(key) && parseTimestamp(entries.get(key)) > getExpirationMillis();
    }

    public final void removeExpired() {
        // Expired keys are collected first and removed after the loop, because removing them while
        // iterating entrySet would throw ConcurrentModificationException.
        ArrayList<String> recentlyChecked = new ArrayList<>();
        long expirationTimeInMillis = getExpirationMillis();
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            if (parseTimestamp(entry.getValue()) < expirationTimeInMillis) {
                recentlyChecked.add(entry.getKey());
            }
        }
        for (String day : recentlyChecked) {
            entries.remove(day);
        }
    }

    public void putEmpty(String key) {
        put(key, null);
    }

    public void put(String key, String value) {
        entries.put(key, withTimestamp(value));
        save();
    }

    public void putAll(HashMap<String, String> map) {
        Set<String> keys = map.keySet();
        boolean dirty = false;
        for (String key : keys) {
            // Null or empty keys are skipped, and save runs once after the loop, only if at least
            // one entry was written.
            if (!StringUtils.isNullOrEmpty(key)) {
                entries.put(key, withTimestamp(map.get(key)));
                dirty = true;
            }
        }
        if (dirty) {
            save();
        }
    }

    public void putKeys(List<String> keys) {
        boolean dirty = false;
        for (String key : keys) {
            if (!StringUtils.isNullOrEmpty(key)) {
                entries.put(key, withTimestamp(null));
                dirty = true;
            }
        }
        if (dirty) {
            save();
        }
    }

    public final void load() {
        if (queue == null) {
            return;
        }
        String existingDataString = queue.read();
        // An empty stored string leaves an empty map and returns without saving.
        if (TextUtils.isEmpty(existingDataString)) {
            entries = new HashMap<>();
            return;
        } else {
            try {
                ObjectInputStream ois = new ObjectInputStream(
                        new ByteArrayInputStream(Base64.decode(existingDataString)));
                entries = (HashMap<String, String>) ois.readObject();
            } catch (IOException | ClassNotFoundException e) {
                // Unreadable stored data is replaced by an empty map, and the save below then
                // overwrites the stored string with it.
                entries = new HashMap<>();
            }
        }
        // Saving after a load prunes entries that expired while stored and writes the pruned map
        // back.
        save();
    }

    /** Drops every entry and writes the empty map. */
    public void clear() {
        entries.clear();
        save();
    }

    public void remove(String key) {
        if (entries.remove(key) != null) {
            save();
        }
    }

    public void removeAll(List<String> keys) {
        boolean dirty = false;
        for (String key : keys) {
            // Save runs once at the end, and only if at least one key was present.
            if (entries.containsKey(key)) {
                entries.remove(key);
                dirty = true;
            }
        }
        if (dirty) {
            save();
        }
    }

    public void save() {
        // Pruning happens before the queue check, so expired entries leave memory even when
        // nothing can be written.
        removeExpired();
        if (queue == null) {
            return;
        }
        // The prior stored string is kept so that a serialization failure writes it back instead
        // of leaving partial state.
        String previousState = queue.read();
        ObjectOutputStream oos = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            oos.writeObject(entries);
            oos.flush();
            oos.close();
            String newState = new String(Base64.encode(bos.toByteArray()));
            queue.write(newState);
        } catch (IOException e) {
            if (previousState != null) {
                queue.write(previousState);
            }
        }
    }

}
