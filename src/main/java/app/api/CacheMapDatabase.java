/*
 * Keeps a SQLite table that maps a request class's canonical name and a numeric request id to the
 * time the pair was last written, capped at MAX_ENTRIES rows by evicting the oldest timestamps.
 * One process-wide helper is created by initialize and then fetched with getInstance. Writers go
 * through add3, which calls exists, then updates or inserts, and runs trimLeastRecent after an
 * insert; getIds, size and remove read or delete rows. The methods that touch the table, apart
 * from exists and count5, synchronize on the shared DB_LOCK, so add3's check-then-write and the
 * trim's count-then-delete don't interleave.
 */
package app.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import com.melmetro.app.fetchers.api.IAPIObject;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Instrumented
public class CacheMapDatabase extends SQLiteOpenHelper {
    /**
     * SQLite gives an INT column integer affinity and stores 64-bit values, so the long request id
     * from add3 fits; timestampUsed holds System.currentTimeMillis() values.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS cache_map (id INTEGER PRIMARY KEY AUTOINCREMENT, requestType TEXT NOT NULL, requestId INT NOT NULL, timestampUsed INTEGER NOT NULL);";
    public static final String DB_NAME = "REQUEST_TYPE_ID_MAP";
    public static final int DB_VERSION = 1;
    /**
     * Held around each table access; add3's exists check and the following update or insert run
     * under it as one step.
     */
    public static final Object DB_LOCK = new Object();
    public static final Object INSTANCE_LOCK = new Object();
    /**
     * volatile so the double-checked locking in initialize hands other threads a fully constructed
     * helper.
     */
    public static volatile CacheMapDatabase instance = null;
    /**
     * trimLeastRecent compares the row count against the literal 10000, which equals this value,
     * and uses this constant as the cursor index of the cut-off row.
     */
    public static final int MAX_ENTRIES = 10000;
    public static final String TABLE_NAME = "cache_map";
    public static final String[] TIMESTAMP_COLUMNS = {"timestampUsed"};
    public final net.toddm.cache.LoggingProvider logger;

    public static CacheMapDatabase getInstance() {
        if (instance == null) {
            throw new IllegalStateException("RequestTypeIDMapProvider.initialize() must be called before RequestTypeIDMapProvider.getInstance()");
        }
        return instance;
    }

    /**
     * Returns true only for the call that creates the helper; later calls return false and ignore
     * their arguments. A null logger turns off logging. A null context throws even when the
     * instance already exists.
     */
    public static boolean initialize(Context context, @Nullable net.toddm.cache.LoggingProvider logger) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null!");
        }
        if (instance == null) {
            synchronized (INSTANCE_LOCK) {
                if (instance == null) {
                    // Passes the literal version 1, equal to DB_VERSION; a higher version would
                    // run onUpgrade, which drops all rows.
                    instance = new CacheMapDatabase(context, DB_NAME, null, 1, logger);
                    return true;
                }
            }
        }
        return false;
    }

    public CacheMapDatabase(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion, net.toddm.cache.LoggingProvider logger) {
        super(context, databaseName, factory, databaseVersion);
        this.logger = logger;
    }

    /**
     * Records or refreshes a (type, id) pair and returns whether the write took effect. An
     * existing pair gets timestampUsed moved to now, which keeps recently used entries from
     * eviction; a new pair is inserted and may trigger a trim. SQLiteException during the check or
     * write is logged and yields false, but trimLeastRecent runs outside that try, so its
     * exceptions reach the caller.
     */
    public boolean add3(Class<? extends IAPIObject> requestType, long requestId) {
        String type = requestType.getCanonicalName();
        long timestamp = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("requestType", type);
        values.put("requestId", Long.valueOf(requestId));
        values.put("timestampUsed", Long.valueOf(timestamp));
        boolean alreadyExists;
        boolean succeeded;
        try {
            synchronized (DB_LOCK) {
                // exists takes no lock of its own; calling it inside DB_LOCK stops another thread
                // from inserting the same pair between the check and the insert.
                alreadyExists = exists(type, requestId);
                succeeded = true;
                if (alreadyExists) {
                    if (this.logger != null) {
                        this.logger.debug("Updating cache entry '%1$s' -> '%2$s'", type, Long.valueOf(requestId));
                    }
                    SQLiteDatabase writableDatabase = getWritableDatabase();
                    String[] whereArgs = {type, Long.toString(requestId)};
                    long rowsUpdated = !(writableDatabase instanceof SQLiteDatabase) ? writableDatabase.update(TABLE_NAME, values, "requestType = ? and requestId = ?", whereArgs) : SQLiteInstrumentation.update(writableDatabase, TABLE_NAME, values, "requestType = ? and requestId = ?", whereArgs);
                    if (rowsUpdated <= 0) {
                        succeeded = false;
                    }
                } else {
                    if (this.logger != null) {
                        this.logger.debug("Inserting cache entry '%1$s' -> '%2$s'", type, Long.valueOf(requestId));
                    }
                    SQLiteDatabase writableDatabase = getWritableDatabase();
                    long rowId = !(writableDatabase instanceof SQLiteDatabase) ? writableDatabase.insert(TABLE_NAME, null, values) : SQLiteInstrumentation.insert(writableDatabase, TABLE_NAME, null, values);
                    // SQLiteDatabase.insert reports failure by returning -1 rather than throwing,
                    // so this check is the only error signal on this path.
                    if (rowId == -1) {
                        succeeded = false;
                    }
                }
            }
        } catch (SQLiteException e) {
            if (this.logger != null) {
                this.logger.error(e, "add() failed");
            }
            return false;
        }
        // Only inserts grow the table, so updates skip the trim; the trim takes DB_LOCK again by
        // itself.
        if (!alreadyExists) {
            trimLeastRecent();
        }
        return succeeded;
    }

    /**
     * Counts matching rows with a compiled statement bound by position (1 is the type, 2 the id)
     * and reports whether the count is above zero. The statement is closed on every path and close
     * failures are only logged. SQLiteDoneException yields false, and any other error is rethrown
     * after closing.
     */
    public final boolean exists(String requestType, long requestId) {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        String selectSql = String.format(Locale.US, "SELECT count(*) FROM %1$s WHERE requestType = ? AND requestId = ?", TABLE_NAME);
        SQLiteStatement statement = readableDatabase.compileStatement(selectSql);
        try {
            statement.bindString(1, requestType);
            statement.bindLong(2, requestId);
            long recordCount = statement.simpleQueryForLong();
            boolean found = recordCount > 0;
            try {
                statement.close();
            } catch (Exception e) {
                if (this.logger != null) {
                    this.logger.error(e, "SQLiteStatement.close() failed");
                }
            }
            return found;
        } catch (SQLiteDoneException e2) {
            try {
                statement.close();
            } catch (Exception e3) {
                if (this.logger != null) {
                    this.logger.error(e3, "SQLiteStatement.close() failed");
                }
            }
            return false;
        } catch (Throwable error) {
            try {
                statement.close();
            } catch (Exception e3) {
                if (this.logger != null) {
                    this.logger.error(e3, "SQLiteStatement.close() failed");
                }
            }
            throw error;
        }
    }

    /**
     * Returns each requestId stored for the class in the order SQLite yields them, or an empty
     * list when none match. Ids are read with getInt into Integer values, although add3 stores a
     * long. The cursor is closed on success and on failure, ignoring close errors, before any
     * error is rethrown.
     */
    public List<Integer> getIds(Class<? extends IAPIObject> requestType) {
        Cursor lookup = null;
        String type = requestType.getCanonicalName();
        List<Integer> ids = new ArrayList<>();
        synchronized (DB_LOCK) {
            try {
                SQLiteDatabase readableDatabase = getReadableDatabase();
                String[] columns = {"requestId"};
                String[] selectionArgs = {type};
                lookup = !(readableDatabase instanceof SQLiteDatabase) ? readableDatabase.query(TABLE_NAME, columns, "requestType = ?", selectionArgs, null, null, null) : SQLiteInstrumentation.query(readableDatabase, TABLE_NAME, columns, "requestType = ?", selectionArgs, null, null, null);
                while (lookup.moveToNext()) {
                    ids.add(Integer.valueOf(lookup.getInt(0)));
                }
                try {
                    lookup.close();
                } catch (Exception e) {
                }
            } catch (Throwable error) {
                if (lookup != null) {
                    try {
                        lookup.close();
                    } catch (Exception e2) {
                    }
                }
                throw error;
            }
        }
        return ids;
    }

    /**
     * Takes no lock; size wraps it in DB_LOCK, and trimLeastRecent calls it while already holding
     * the lock. The statement is closed even when the query throws.
     */
    public final long count5() {
        String selectSql = String.format(Locale.US, "SELECT count(*) FROM %1$s", TABLE_NAME);
        SQLiteDatabase readableDatabase = getReadableDatabase();
        SQLiteStatement statement = readableDatabase.compileStatement(selectSql);
        try {
            long recordCount = statement.simpleQueryForLong();
            return recordCount;
        } finally {
            statement.close();
        }
    }

    public long size() {
        synchronized (DB_LOCK) {
            return count5();
        }
    }

    /**
     * Deletes every row for the class, whatever its requestId, and returns true when at least one
     * row went.
     */
    public boolean remove(Class<? extends IAPIObject> requestType) {
        String type = requestType.getCanonicalName();
        synchronized (DB_LOCK) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            String[] whereArgs = {type};
            long rowsDeleted = !(writableDatabase instanceof SQLiteDatabase) ? writableDatabase.delete(TABLE_NAME, "requestType = ?", whereArgs) : SQLiteInstrumentation.delete(writableDatabase, TABLE_NAME, "requestType = ?", whereArgs);
            return rowsDeleted > 0;
        }
    }

    /**
     * Once the table holds more than 10000 rows, reads only timestampUsed, newest first, takes the
     * timestamp at cursor index MAX_ENTRIES (the 10001st newest) and deletes every row with that
     * timestamp or older. With 10003 rows, indexes 10000 to 10002 go and 10000 remain; newer rows
     * sharing the cut-off timestamp are deleted too, so the table can end below the cap.
     */
    public final void trimLeastRecent() {
        synchronized (DB_LOCK) {
            if (count5() <= 10000) {
                return;
            }
            Cursor lookup = null;
            try {
                SQLiteDatabase readableDatabase = getReadableDatabase();
                String[] columns = TIMESTAMP_COLUMNS;
                lookup = !(readableDatabase instanceof SQLiteDatabase) ? readableDatabase.query(TABLE_NAME, columns, null, null, null, null, "timestampUsed DESC") : SQLiteInstrumentation.query(readableDatabase, TABLE_NAME, columns, null, null, null, null, "timestampUsed DESC");
                // Everything at or older than the entry past the limit is evicted.
                if (lookup.moveToPosition(MAX_ENTRIES)) {
                    // Bound as a string; the value has no affinity, so SQLite compares it
                    // numerically against the integer-affinity column.
                    String maxTimestamp = Long.toString(lookup.getLong(0));
                    SQLiteDatabase writableDatabase = getWritableDatabase();
                    String[] whereArgs = {maxTimestamp};
                    long count = !(writableDatabase instanceof SQLiteDatabase) ? writableDatabase.delete(TABLE_NAME, "timestampUsed <= ?", whereArgs) : SQLiteInstrumentation.delete(writableDatabase, TABLE_NAME, "timestampUsed <= ?", whereArgs);
                    if (this.logger != null) {
                        this.logger.debug("%1$d LRU entries deleted from type to id map", Long.valueOf(count));
                    }
                }
                try {
                    lookup.close();
                } catch (Exception e) {
                }
            } catch (Throwable error) {
                if (lookup != null) {
                    try {
                        lookup.close();
                    } catch (Exception e2) {
                    }
                }
                throw error;
            }
        }
    }

    /**
     * Runs when the helper opens a database file with no schema yet; the SQL also carries IF NOT
     * EXISTS.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        synchronized (DB_LOCK) {
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(CREATE_TABLE_SQL);
            } else {
                SQLiteInstrumentation.execSQL(db, CREATE_TABLE_SQL);
            }
        }
    }

    /**
     * Every version change drops cache_map and recreates it empty, losing all stored mappings; the
     * two version numbers only feed the log message.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        synchronized (DB_LOCK) {
            if (this.logger != null) {
                this.logger.debug("Upgrading database from version %1$d to %2$d (dropping all data)", Integer.valueOf(oldVersion), Integer.valueOf(newVersion));
            }
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("DROP TABLE IF EXISTS cache_map");
            } else {
                SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS cache_map");
            }
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(CREATE_TABLE_SQL);
            } else {
                SQLiteInstrumentation.execSQL(db, CREATE_TABLE_SQL);
            }
        }
    }
}
