/*
 * Stand-in for the "cache" library of the comm framework (net.toddm), which no package registry
 * serves. Written from how this program calls it: only the members the callers use.
 */
package net.toddm.cache;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** An in-memory CacheProvider: entries in access order, trimmed to the LRU cap on every add. */
public class MemoryCacheProvider implements CacheProvider {

    private final String name;
    private final LoggingProvider logger;
    private final LinkedHashMap<String, CacheEntry> entries = new LinkedHashMap<String, CacheEntry>(16, 0.75f, true);
    private int lruCap;

    public MemoryCacheProvider(String name, int lruCap, LoggingProvider loggingProvider) {
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("'name' can not be NULL or empty");
        }
        if (lruCap < 0) {
            throw new IllegalArgumentException("'lruCap' can not be negative");
        }
        this.name = name;
        this.lruCap = lruCap;
        this.logger = loggingProvider;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean add(String key, String value, long ttl, long maxStale, String eTag, URI sourceUri, CachePriority priority) {
        return put(new CacheEntry(key, null, value, ttl, maxStale, eTag, sourceUri, System.currentTimeMillis(), priority));
    }

    @Override
    public boolean add(String key, byte[] value, long ttl, long maxStale, String eTag, URI sourceUri, CachePriority priority) {
        return put(new CacheEntry(key, value, null, ttl, maxStale, eTag, sourceUri, System.currentTimeMillis(), priority));
    }

    private boolean put(CacheEntry entry) {
        synchronized (entries) {
            entries.put(entry.getKey(), entry);
        }
        trimLru();
        return true;
    }

    @Override
    public CacheEntry get(String key, boolean allowExpired) {
        synchronized (entries) {
            CacheEntry entry = entries.get(key);
            if (entry == null || (!allowExpired && entry.hasExpired())) {
                return null;
            }
            return entry;
        }
    }

    @Override
    public List<CacheEntry> getAll(boolean includeExpired) {
        List<CacheEntry> result = new ArrayList<CacheEntry>();
        synchronized (entries) {
            for (CacheEntry entry : entries.values()) {
                if (includeExpired || !entry.hasExpired()) {
                    result.add(entry);
                }
            }
        }
        return result;
    }

    @Override
    public int size(boolean includeExpired) {
        return getAll(includeExpired).size();
    }

    @Override
    public boolean containsKey(String key, boolean allowExpired) {
        return get(key, allowExpired) != null;
    }

    @Override
    public boolean remove(String key) {
        synchronized (entries) {
            entries.remove(key);
        }
        return true;
    }

    @Override
    public boolean removeAll() {
        synchronized (entries) {
            entries.clear();
        }
        return true;
    }

    @Override
    public void setLruCap(int lruCap) {
        if (lruCap < 0) {
            throw new IllegalArgumentException("'lruCap' can not be negative");
        }
        this.lruCap = lruCap;
        trimLru();
    }

    @Override
    public int getLruCap() {
        return lruCap;
    }

    @Override
    public boolean trimLru() {
        int removed = 0;
        synchronized (entries) {
            // Least recently used first, and within that the lowest priority first.
            for (CachePriority priority : CachePriority.values()) {
                Iterator<Map.Entry<String, CacheEntry>> it = entries.entrySet().iterator();
                while (entries.size() > lruCap && it.hasNext()) {
                    if (it.next().getValue().getPriority() == priority) {
                        it.remove();
                        removed++;
                    }
                }
            }
        }
        if (removed > 0 && logger != null) {
            logger.debug("[%1$s] dropped %2$d entries to keep the cap of %3$d", name, removed, lruCap);
        }
        return true;
    }
}
