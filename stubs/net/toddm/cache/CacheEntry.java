/*
 * Stand-in for the "cache" library of the comm framework (net.toddm), which no package registry
 * serves. Written from how this program calls it: only the members the callers use.
 */
package net.toddm.cache;

import java.net.URI;

/**
 * One cached value (bytes or a string) with its lifetime: it is fresh for ttl milliseconds after it
 * was added, and may still be served as stale for maxStale milliseconds after that.
 */
public class CacheEntry {

    private final String key;
    private final byte[] bytesValue;
    private final String stringValue;
    private final long ttl;
    private final long maxStale;
    private final String etag;
    private final URI uri;
    private final long timestamp;
    private final CachePriority priority;

    public CacheEntry(String key, byte[] bytesValue, String stringValue, long ttl, long maxStale, String etag,
                      URI uri, long timestamp, CachePriority priority) {
        if (key == null || key.length() == 0) {
            throw new IllegalArgumentException("'key' can not be NULL or empty");
        }
        this.key = key;
        this.bytesValue = bytesValue;
        this.stringValue = stringValue;
        this.ttl = ttl;
        this.maxStale = maxStale;
        this.etag = etag;
        this.uri = uri;
        this.timestamp = timestamp;
        this.priority = (priority == null) ? CachePriority.NORMAL : priority;
    }

    public String getKey() {
        return key;
    }

    public byte[] getBytesValue() {
        return bytesValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    public long getTtl() {
        return ttl;
    }

    public long getMaxStale() {
        return maxStale;
    }

    public String getEtag() {
        return etag;
    }

    public URI getUri() {
        return uri;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public CachePriority getPriority() {
        return priority;
    }

    /** Past its ttl (it may still be within maxStale). */
    public boolean hasExpired() {
        return System.currentTimeMillis() > timestamp + ttl;
    }

    /** Past its ttl and its maxStale allowance: of no use any more. */
    public boolean hasExceededStaleness() {
        return System.currentTimeMillis() > timestamp + ttl + maxStale;
    }
}
