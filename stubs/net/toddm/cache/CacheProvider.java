/*
 * Stand-in for the "cache" library of the comm framework (net.toddm), which no package registry
 * serves. Written from how this program calls it: only the members the callers use.
 */
package net.toddm.cache;

import java.net.URI;
import java.util.List;

/** A keyed cache with an LRU cap; entries carry a ttl, a max-stale allowance and a priority. */
public interface CacheProvider {

    boolean add(String key, String value, long ttl, long maxStale, String eTag, URI sourceUri, CachePriority priority);

    boolean add(String key, byte[] value, long ttl, long maxStale, String eTag, URI sourceUri, CachePriority priority);

    /** The entry, or null; an expired entry is returned only when allowExpired is true. */
    CacheEntry get(String key, boolean allowExpired);

    List<CacheEntry> getAll(boolean includeExpired);

    int size(boolean includeExpired);

    boolean containsKey(String key, boolean allowExpired);

    boolean remove(String key);

    boolean removeAll();

    void setLruCap(int lruCap);

    int getLruCap();

    /** Drops the least recently used entries (lowest priority first) until the cap holds. */
    boolean trimLru();
}
