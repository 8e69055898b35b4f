/*
 * Remembers items together with the time they were added, in an LRU cache that grows instead of
 * dropping entries younger than expiryMillis. When GrowingLruCache evicts such an entry early, it
 * doubles its capacity and parks the entry in evictedEntry. add then puts that entry back right
 * after its own put. Capacity starts at 50 unless a size is given.
 */
package com.melmetro.app.util;

import androidx.collection.LruCache;
import androidx.core.util.Pair;


public class TimeCache<T> {

    public static class GrowingLruCache<K> extends LruCache<K, Long> {
        @androidx.annotation.Nullable
        public Pair<K, Long> evictedEntry;
        public final long expiryMillis;

        public GrowingLruCache(int maxSize, long expiryMillis) {
            super(maxSize);
            this.expiryMillis = expiryMillis;
        }

        // An entry evicted before it expired doubles the capacity and is kept for re-insertion
        @Override
        public void entryRemoved(boolean evicted, K key, Long oldValue, Long newValue) {
            if (evicted) {
                // This case is an entry evicted for capacity while still younger than
                // expiryMillis. Example: at capacity 50 with a 60 s expiry, evicting an entry
                // added 1 s ago raises capacity to 100.
                if (newValue == null && System.currentTimeMillis() - oldValue.longValue() < this.expiryMillis) {
                    resize(maxSize() * 2);
                    this.evictedEntry = new Pair<>(key, oldValue);
                }
            }
        }
    }

    public final GrowingLruCache<T> cache;
    public final long expiryMillis;

    public TimeCache(long expiryMillis) {
        this.expiryMillis = expiryMillis;
        this.cache = new GrowingLruCache<>(50, expiryMillis);
    }

    public boolean contains(T item) {
        // Presence alone decides the result, since the stored timestamp is not compared with
        // expiryMillis here.
        return this.cache.get(item) != null;
    }

    public void add(T item) {
        this.cache.put(item, System.currentTimeMillis());
        // The parked entry is re-inserted with its original timestamp, so its age keeps counting
        // from its first add.
        if (this.cache.evictedEntry != null) {
            Pair<T, Long> entry = this.cache.evictedEntry;
            this.cache.evictedEntry = null;
            this.cache.put(entry.first, entry.second);
        }
    }

    public TimeCache(long expiryMillis, int maxSize) {
        this.expiryMillis = expiryMillis;
        this.cache = new GrowingLruCache<>(maxSize, expiryMillis);
    }
}
