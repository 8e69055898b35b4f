package app.fetch;

import android.content.Context;

import com.melmetro.logging.Area;
import com.melmetro.logging.LoggerManager;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.melmetro.utilities.DefaultCacheLoggingProvider;
import net.toddm.cache.CachePriority;
import net.toddm.cache.MemoryCacheProvider;
import net.toddm.cache.CacheEntry;
import net.toddm.cache.CacheProvider;
import net.toddm.cache.android.DBCacheProvider;

/**
 * Cache provider that combines an in-memory cache and a database-backed disk cache.
 * Lookups check both stores and copy entries found only on disk into memory; writes go to both stores.
 */
public class CommCacheProvider implements CacheProvider {

    //================================================================================================================
    // Class Members

    /** The default name of this cache, "network_response_cache". */
    public static final String CACHE_NAME = "network_response_cache";
    /** The database name for the disk cache, "network_response_cache". */
    public static final String DISK_CACHE_NAME = "network_response_cache";
    /** The capacity passed to the memory cache. The default is 100. */
    public static final int MEMORY_CACHE_MAX_ENTRIES = 100;
    /** The capacity passed to the disk cache. The default is 800. */
    public static final int DISK_CACHE_MAX_ENTRIES = 800;
    /** The default version for the disk cache. The default is 2. */
    public static final int DISK_CACHE_VERSION = 2;

    //================================================================================================================
    // Instance Members

    /** The MemoryCacheProvider that we use for the in-memory portion of our cache implementation. */
    public final CacheProvider memoryCache;
    /** The DBCacheProvider that we use for the on-disk portion of our cache implementation. */
    public final CacheProvider diskCache;

    //================================================================================================================
    // Constructor

    /**
     * Creates a new instance; the disk cache is opened with the application context of the given {@link Context}.
     * @param appContext the context to use in initializing this instance.
     */
    public CommCacheProvider(final Context appContext) {

        // Create our memory and disk caches.
        this.memoryCache = new MemoryCacheProvider(CACHE_NAME, MEMORY_CACHE_MAX_ENTRIES, DefaultCacheLoggingProvider.getInstance());
        this.diskCache = DBCacheProvider.getInstance(appContext.getApplicationContext(), DISK_CACHE_NAME, DISK_CACHE_VERSION,
                DISK_CACHE_MAX_ENTRIES, DefaultCacheLoggingProvider.getInstance());
    }

    //================================================================================================================
    // Public Methods

    @Override
    public CacheEntry get(final String key, final boolean allowExpired) {

        // Both stores are queried on every lookup, so a memory hit still costs a disk read.
        final CacheEntry fromMemory = this.memoryCache.get(key, allowExpired);
        final CacheEntry fromDisk = this.diskCache.get(key, allowExpired);

        // If we didn't find it in memory but did find it on disk, then we need to put it into memory as well.
        if (null == fromMemory && null != fromDisk) {
            // A disk entry holds either a byte payload or a string payload, and the matching add
            // method is chosen so the memory copy keeps the same form and metadata.
            if (fromDisk.getBytesValue() != null) {
                this.memoryCache.add(fromDisk.getKey(), fromDisk.getBytesValue(), fromDisk.getTtl(), fromDisk.getMaxStale(), fromDisk.getEtag(),
                        fromDisk.getUri(), fromDisk.getPriority());
            }
            else {
                this.memoryCache.add(fromDisk.getKey(), fromDisk.getStringValue(), fromDisk.getTtl(), fromDisk.getMaxStale(), fromDisk.getEtag(),
                        fromDisk.getUri(), fromDisk.getPriority());
            }
        }

        // Memory wins when both stores hold the key.
        return fromMemory != null ? fromMemory : fromDisk;
    }
    
    @Override
    public boolean add(String key, byte[] value, long millisCreation, long millisExpiration, String contentType, URI location,
        CachePriority cachePriority)
    {
    		// Each store is written independently; a memory failure is only logged and the disk
    		// write still happens.
    		boolean woMem = this.memoryCache.add(key, value, millisCreation, millisExpiration, contentType, location, cachePriority);
          
        if (!woMem) { LoggerManager.getInstance().getHelper().log(Area.COMM.getValue(),
            "FetchersCommCacheProvider.add(bytes) failed to add to in-memory cache [key:%1$s]", 
            key); }

        boolean woDisk = this.diskCache.add(key, value, millisCreation, millisExpiration, contentType, location, cachePriority);
        
        if (!woDisk) { LoggerManager.getInstance().getHelper().log(Area.COMM.getValue(),
            "FetchersCommCacheProvider.add(bytes) failed to add to disk cache [key:%1$s]",
            key); }
        
        // True only when both stores accepted the entry, so false can mean one of them still holds
        // it.
        return woMem && woDisk;
    }

    @Override
    public boolean removeAll() {
        // Both are always called, but the disk result is only evaluated when memory returned true,
        // because of short-circuiting.
        return this.memoryCache.removeAll() && this.diskCache.removeAll();
    }

    @Override
    public void setLruCap(final int lruCap) {
        // The LRU caps are fixed by the constructor constants; this call only logs and changes
        // nothing.
        LoggerManager.getInstance().getHelper().log 
            (Area.COMM.getValue(), "FetchersCommCacheProvider.setLruCap() called, but not supported");
    }

    @Override
    public int getLruCap() {
        final int memoryLruCap = this.memoryCache.getLruCap();
        final int diskLruCap = this.diskCache.getLruCap();

        // Reports the larger of the two caps, for example 800 with the default memory 100 and disk
        // 800 settings.
        return memoryLruCap > diskLruCap ? memoryLruCap : diskLruCap;
    }
    
    @Override
    public boolean add(String key, String value, long millisCreation, long millisExpiration, String contentType, URI location,
        CachePriority cachePriority)
    {
        boolean woMem = this.memoryCache.add(key, value, millisCreation, millisExpiration, contentType, location, cachePriority);
        
        if (!woMem) { LoggerManager.getInstance().getHelper().log(Area.COMM.getValue(), 
            "FetchersCommCacheProvider.add(string) failed to add to in-memory cache [key:%1$s]",
            key); }

        boolean woDisk = this.diskCache.add(key, value, millisCreation, millisExpiration, contentType, location, cachePriority);
        
        if (!woDisk) { LoggerManager.getInstance().getHelper().log(Area.COMM.getValue(), 
            "FetchersCommCacheProvider.add(string) failed to add to disk cache [key:%1$s]", 
            key); }
        
        return woMem && woDisk;
    }

    @Override
    public boolean trimLru() {
        return this.memoryCache.trimLru() && this.diskCache.trimLru();
    }

    @Override
    public List<CacheEntry> getAll(final boolean includeExpired) {

        // Keyed by entry key so an entry held in both stores appears once, with the memory copy
        // kept because memory is read first.
        final Map<String,CacheEntry> entries = new HashMap<String,CacheEntry>();

        for (final CacheEntry nextCacheEntry : this.memoryCache.getAll(includeExpired)) {
            if (!entries.containsKey(nextCacheEntry.getKey())) {
                entries.put(nextCacheEntry.getKey(), nextCacheEntry);
            }
        }

        for (final CacheEntry nextCacheEntry : this.diskCache.getAll(includeExpired)) {
            if (!entries.containsKey(nextCacheEntry.getKey())) {
                entries.put(nextCacheEntry.getKey(), nextCacheEntry);
            }
        }

        return new ArrayList<CacheEntry>(entries.values());
    }

    @Override
    public int size(final boolean includeExpired) {
        final int memorySize = this.memoryCache.size(includeExpired);
        final int diskSize = this.diskCache.size(includeExpired);

        // The larger count approximates the number of distinct entries; it is not a sum, since
        // memory entries usually also exist on disk.
        return memorySize > diskSize ? memorySize : diskSize;
    }

    @Override
    public boolean containsKey(final String key, final boolean allowExpired) {
        return this.memoryCache.containsKey(key, allowExpired) || this.diskCache.containsKey(key, allowExpired);
    }

    @Override
    public boolean remove(final String key) {
        // Both removals are always performed; the result is true only when both stores reported
        // a removal.
        return this.memoryCache.remove(key) & this.diskCache.remove(key);
    }
}
