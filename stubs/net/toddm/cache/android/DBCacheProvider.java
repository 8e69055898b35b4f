/*
 * Stand-in for the Android part of the "cache" library of the comm framework (net.toddm), which no
 * package registry serves. Written from how this program calls it: only the members the callers use.
 */
package net.toddm.cache.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.toddm.cache.CacheEntry;
import net.toddm.cache.CachePriority;
import net.toddm.cache.CacheProvider;
import net.toddm.cache.LoggingProvider;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A CacheProvider kept in an SQLite database of the given name: one row per key, trimmed to the
 * LRU cap (least recently used, lowest priority first) on every add. One instance per database name.
 */
public class DBCacheProvider extends SQLiteOpenHelper implements CacheProvider {

    private static final String TABLE = "cache_entries";
    private static final String[] COLUMNS = {"key", "bytes_value", "string_value", "ttl", "max_stale", "etag", "uri",
            "timestamp", "priority"};
    private static final Map<String, DBCacheProvider> INSTANCES = new HashMap<String, DBCacheProvider>();

    private final String name;
    private final LoggingProvider logger;
    private int lruCap;

    public static DBCacheProvider getInstance(Context context, String databaseName, int databaseVersion, int lruCap,
                                              LoggingProvider loggingProvider) {
        if (context == null) {
            throw new IllegalArgumentException("'context' can not be NULL");
        }
        if (databaseName == null || databaseName.length() == 0) {
            throw new IllegalArgumentException("'databaseName' can not be NULL or empty");
        }
        synchronized (INSTANCES) {
            DBCacheProvider instance = INSTANCES.get(databaseName);
            if (instance == null) {
                instance = new DBCacheProvider(context.getApplicationContext(), databaseName, databaseVersion, lruCap,
                        loggingProvider);
                INSTANCES.put(databaseName, instance);
            }
            return instance;
        }
    }

    private DBCacheProvider(Context context, String databaseName, int databaseVersion, int lruCap,
                            LoggingProvider loggingProvider) {
        super(context, databaseName, null, databaseVersion);
        this.name = databaseName;
        this.lruCap = lruCap;
        this.logger = loggingProvider;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (key TEXT PRIMARY KEY NOT NULL, bytes_value BLOB, string_value TEXT, "
                + "ttl INTEGER NOT NULL, max_stale INTEGER NOT NULL, etag TEXT, uri TEXT, timestamp INTEGER NOT NULL, "
                + "priority INTEGER NOT NULL, last_access INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Cached responses can always be fetched again: a new schema starts empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    @Override
    public boolean add(String key, String value, long ttl, long maxStale, String eTag, URI sourceUri, CachePriority priority) {
        return put(key, null, value, ttl, maxStale, eTag, sourceUri, priority);
    }

    @Override
    public boolean add(String key, byte[] value, long ttl, long maxStale, String eTag, URI sourceUri, CachePriority priority) {
        return put(key, value, null, ttl, maxStale, eTag, sourceUri, priority);
    }

    private boolean put(String key, byte[] bytes, String string, long ttl, long maxStale, String eTag, URI uri,
                        CachePriority priority) {
        if (key == null || key.length() == 0) {
            throw new IllegalArgumentException("'key' can not be NULL or empty");
        }
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("bytes_value", bytes);
        values.put("string_value", string);
        values.put("ttl", ttl);
        values.put("max_stale", maxStale);
        values.put("etag", eTag);
        values.put("uri", uri == null ? null : uri.toString());
        values.put("timestamp", now);
        values.put("priority", (priority == null ? CachePriority.NORMAL : priority).ordinal());
        values.put("last_access", now);
        try {
            boolean added = getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
            trimLru();
            return added;
        } catch (RuntimeException e) {
            if (logger != null) {
                logger.error(e, "[%1$s] add failed [key:%2$s]", name, key);
            }
            return false;
        }
    }

    @Override
    public CacheEntry get(String key, boolean allowExpired) {
        if (key == null) {
            return null;
        }
        CacheEntry entry = null;
        Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, "key = ?", new String[]{key}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                entry = read(cursor);
            }
        } finally {
            cursor.close();
        }
        if (entry == null || (!allowExpired && entry.hasExpired())) {
            return null;
        }
        ContentValues touch = new ContentValues();
        touch.put("last_access", System.currentTimeMillis());
        getWritableDatabase().update(TABLE, touch, "key = ?", new String[]{key});
        return entry;
    }

    private static CacheEntry read(Cursor cursor) {
        String uri = cursor.isNull(6) ? null : cursor.getString(6);
        int priority = cursor.getInt(8);
        CachePriority[] priorities = CachePriority.values();
        return new CacheEntry(cursor.getString(0), cursor.isNull(1) ? null : cursor.getBlob(1),
                cursor.isNull(2) ? null : cursor.getString(2), cursor.getLong(3), cursor.getLong(4),
                cursor.isNull(5) ? null : cursor.getString(5), uri == null ? null : URI.create(uri), cursor.getLong(7),
                priority >= 0 && priority < priorities.length ? priorities[priority] : CachePriority.NORMAL);
    }

    @Override
    public List<CacheEntry> getAll(boolean includeExpired) {
        List<CacheEntry> result = new ArrayList<CacheEntry>();
        Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, "last_access DESC");
        try {
            while (cursor.moveToNext()) {
                CacheEntry entry = read(cursor);
                if (includeExpired || !entry.hasExpired()) {
                    result.add(entry);
                }
            }
        } finally {
            cursor.close();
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
        getWritableDatabase().delete(TABLE, "key = ?", new String[]{key});
        return true;
    }

    @Override
    public boolean removeAll() {
        getWritableDatabase().delete(TABLE, null, null);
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
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(TABLE, new String[]{"key"}, null, null, null, null, "priority ASC, last_access ASC");
        try {
            int excess = cursor.getCount() - lruCap;
            while (excess > 0 && cursor.moveToNext()) {
                db.delete(TABLE, "key = ?", new String[]{cursor.getString(0)});
                excess--;
            }
        } finally {
            cursor.close();
        }
        return true;
    }
}
